/*
 * Holds a category's id and three alternative texts, and picks the one to show from the static
 * flags in DisplayFlags.
 */
package app.model;

import display.DisplayFlags;

public class Category {

    private Long id;

    private String primaryText;

    private String secondaryText;

    private String tertiaryText;

    public Category(Long id, String primaryText, String secondaryText,
            String tertiaryText) {
        this.id = id;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }

    public Category() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getTertiaryText() {
        return tertiaryText;
    }

    public void setTertiaryText(String tertiaryText) {
        this.tertiaryText = tertiaryText;
    }

    /**
     * When secondary text is off, primary is shown whatever tertiaryEnabled says; otherwise
     * tertiary wins over secondary. For example, both flags true gives tertiaryText. A null text
     * field is returned as null.
     */
    public String getDisplayText() {
        if(!DisplayFlags.secondaryEnabled){
            return primaryText;
        }
        if(DisplayFlags.tertiaryEnabled){
            return tertiaryText;
        }
        return secondaryText;
    }

}
