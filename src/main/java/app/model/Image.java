/*
 * Plain record for a saved artwork: the picture it was drawn on, its layer files and saved PNG,
 * and when it was last updated. ArtworkRepository looks images up by svgId and sorts them by
 * updateTime, newest first.
 */
package app.model;

public class Image {

    /**
     * Boxed, so unlike svgId it can hold null.
     */
    private Long id;

    /**
     * Id of the Svg2 picture this artwork belongs to; several images may share one, and the lookup
     * by svgId then returns the most recently updated.
     */
    private long svgId;

    /** File of the painting (first) layer. */
    private String name;

    /** The saved picture (PNG). */
    private String path;

    /** File of the track (second) layer. */
    private String thumbnail;

    /** File of the chartlet (stamp) layer. */
    private String data;

    /**
     * Sort key for ArtworkRepository's lists, where larger values come first.
     */
    private long updateTime;

    public Image(Long id, long svgId, String name, String path, String thumbnail, String data,
            long updateTime) {
        this.id = id;
        this.svgId = svgId;
        this.name = name;
        this.path = path;
        this.thumbnail = thumbnail;
        this.data = data;
        this.updateTime = updateTime;
    }

    public Image() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSvgId() {
        return svgId;
    }

    public void setSvgId(long svgId) {
        this.svgId = svgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
