/*
 * Describes a named group of Svg entries with three name variants. It can turn itself into a
 * Category for the model layer, and it picks one display name from the DisplayFlags switches.
 */
package com.ixtafen.learn_to_draw.bean;

import app.model.Category;
import display.DisplayFlags;

import java.util.List;

public class Group {
    private String name;
    private String name_CN;
    private String name_HK;
    private List<Svg> svgs;

    public Category getCategory() {
        Category category = new Category();
        category.setPrimaryText(name);
        category.setSecondaryText(name_CN);
        category.setTertiaryText(name_HK);
        return category;
    }

    public String getName() {
        return name;
    }

    public String getName_CN() {
        return name_CN;
    }

    public String getName_HK() {
        return name_HK;
    }

    /**
     * The primary name wins whenever secondaryEnabled is off, even if tertiaryEnabled is on. With
     * both on, name_HK is shown, and with only secondary on, name_CN is shown.
     */
    public String getShowName() {
        if (!DisplayFlags.secondaryEnabled)return name;
        if (DisplayFlags.tertiaryEnabled) {
            return name_HK;
        }
        return name_CN;
    }

    public List<Svg> getSvgs() {
        return svgs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_CN(String name_CN) {
        this.name_CN = name_CN;
    }

    public void setName_HK(String name_HK) {
        this.name_HK = name_HK;
    }

    public void setSvgs(List<Svg> svgs) {
        this.svgs = svgs;
    }
}
