/*
 * Mutable state for one tile of an image grid: its bitmap, its row and column position, and two
 * flags for done and selected.
 */
package com.ixtafen.learn_to_draw.bean;

import android.graphics.Bitmap;

public class ImageTile {
    private Bitmap bitmap;
    private int rowIndex;
    private int colIndex;
    /**
     * Like selected, done starts false by Java default; nothing here ties the two flags together,
     * so callers set each one.
     */
    private boolean done;
    private boolean selected = false;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }
}
