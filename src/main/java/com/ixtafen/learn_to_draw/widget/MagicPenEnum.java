/*
 * Catalogue of magic-pen variants, each pairing a normal and a disabled/clicked icon resource with
 * a brush class name and an umengId string. getClsName returns a fully qualified brush class name,
 * presumably loaded elsewhere by name.
 */
package com.ixtafen.learn_to_draw.widget;

import com.ixtafen.learn_to_draw.R;

public enum MagicPenEnum {
    Bubble(R.drawable.ic_bubble_draw, R.drawable.ic_bubble_draw_click, com.ixtafen.learn_to_draw.brush.Bubble.class.getName(), "magic_bubble"),
    Music(R.drawable.ic_music_draw, R.drawable.ic_music_draw_click, com.ixtafen.learn_to_draw.brush.Music.class.getName(), "magic_music"),
    Star(R.drawable.ic_star_draw, R.drawable.ic_star_draw_click, com.ixtafen.learn_to_draw.brush.Star.class.getName(), "magic_star"),
    Paw(R.drawable.ic_paw_draw, R.drawable.ic_paw_draw_click, com.ixtafen.learn_to_draw.brush.Paw.class.getName(), "magic_flower"),
    Heart(R.drawable.ic_heart_draw, R.drawable.ic_heart_draw_click, com.ixtafen.learn_to_draw.brush.Heart.class.getName(), "magic_heart");

    private int resId;
    private int disableResId;
    private String clsName;

    private String umengId;

    MagicPenEnum(int resId, int disableResId, String clsName, String umengId) {
        this.resId = resId;
        this.disableResId = disableResId;
        this.clsName = clsName;
        this.umengId = umengId;
    }

    public String getClsName() {
        return clsName;
    }

    public int getDisableResId() {
        return disableResId;
    }

    public int getResId() {
        return resId;
    }

    /**
     * This returns the platform attribute constant android.R.attr.id, the same value for every
     * entry, not a per-variant number.
     */
    public int getId() {
        return android.R.attr.id;
    }

    public String getUmengId() {
        return umengId;
    }
}
