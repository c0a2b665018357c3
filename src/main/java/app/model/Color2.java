/*
 * Plain record for a stored color: ColorRepository puts the color value itself into colorIndex and
 * groups the rows by colorType, while id is the row key.
 */
package app.model;

public class Color2 {

    private Long id;

    private int colorIndex;

    private int colorType;

    public Color2(Long id, int colorIndex, int colorType) {
        this.id = id;
        this.colorIndex = colorIndex;
        this.colorType = colorType;
    }

    public Color2() {
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
