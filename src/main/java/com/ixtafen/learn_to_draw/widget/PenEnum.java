/*
 * Catalogue of drawing tools, each with a numeric id, a brush class name, four drawable resources
 * and an umengId string. Entries are found by numeric id or by constant name, and both lookups
 * return null when nothing matches. Bucket has no brush class, and Eraser has only a bottom
 * drawable, with the other three left at 0. Magic_Pen starts on the Bubble brush, but setClsName
 * can replace the class name at runtime.
 */
package com.ixtafen.learn_to_draw.widget;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.brush.Bubble;
import com.ixtafen.learn_to_draw.brush.ChuSeXian;
import com.ixtafen.learn_to_draw.brush.Crayon;
import com.ixtafen.learn_to_draw.brush.Eraser;
import com.ixtafen.learn_to_draw.brush.Fluorescence;
import com.ixtafen.learn_to_draw.brush.Marker;
import com.ixtafen.learn_to_draw.brush.Pencil;

public enum PenEnum {
    Pencil_Line(1, ChuSeXian.class.getName(), R.drawable.pencil_bottom, R.drawable.pencil_color, R.drawable.pencil_top, R.drawable.pencil, "pen_pencil"),
    Pencil(2, Pencil.class.getName(), R.drawable.pencil_bottom, R.drawable.pencil_color, R.drawable.pencil_top, R.drawable.pencil, "pencil_color"),
    Fluorescence(3, Fluorescence.class.getName(), R.drawable.fluorescence_bottom, R.drawable.fluorescence_color, R.drawable.fluorescence_top, R.drawable.pencil, "fluorescence"),
    Marker(4, Marker.class.getName(), R.drawable.marker_bottom, R.drawable.marker_color, R.drawable.marker_top, R.drawable.marker, "marker"),
    Crayon(5, Crayon.class.getName(), R.drawable.crayon_bottom, R.drawable.crayon_color, R.drawable.crayon_top, R.drawable.crayon, "crayon"),
    Bucket(6, null, R.drawable.bucket_bottom, R.drawable.bucket_color, R.drawable.bucket_top, R.drawable.bucket, "bucket"),
    Eraser(7, Eraser.class.getName(), R.drawable.eraser, 0, 0, 0, "eraser"),
    Magic_Pen(8, Bubble.class.getName(), R.drawable.magicpen_bottom, R.drawable.magicpen_color, R.drawable.magicpen_top, R.drawable.magicpen, "magic_pen");

    private int id;
    private String clsName;
    private int bottomResId;
    private int colorResId;
    private int topResId;
    private int colorfulResId;
    private String umengId;

    PenEnum(int id, String clsName, int bottomResId, int colorResId, int topResId, int colorfulResId, String umengId) {
        this.id = id;
        this.clsName = clsName;
        this.bottomResId = bottomResId;
        this.colorResId = colorResId;
        this.topResId = topResId;
        this.colorfulResId = colorfulResId;
        this.umengId = umengId;
    }

    /**
     * Linear scan over the declared entries; the ids 1 to 8 are unique here, so the first match is
     * the only match.
     */
    public static PenEnum getPenEnum(int id) {
        for (int i = 0; i < PenEnum.values().length; i++) {
            if (id == PenEnum.values()[i].getId()) {
                return PenEnum.values()[i];
            }
        }
        return null;
    }

    public int getBottomResId() {
        return bottomResId;
    }

    public String getClsName() {
        return clsName;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getColorfulResId() {
        return colorfulResId;
    }

    public int getId() {
        return id;
    }

    public int getTopResId() {
        return topResId;
    }

    public String getUmengId() {
        return umengId;
    }

    /**
     * Enum constants are process-wide singletons, so this change is seen by every caller of
     * getClsName for that entry.
     */
    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    /**
     * Matches the constant name exactly and case-sensitively, e.g. "Marker" but not "marker";
     * unknown names yield null, while a null name still makes valueOf throw NullPointerException.
     */
    public static PenEnum getPenEnum(String name) {
        try {
            return PenEnum.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
