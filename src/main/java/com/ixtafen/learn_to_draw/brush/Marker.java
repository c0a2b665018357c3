/*
 * Supplies the image brush base with its drawable, a point spacing of 0.2 and a scale of 0.4,
 * overriding nothing else.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;

import com.ixtafen.learn_to_draw.R;

/**
 * 马克笔
 */
public class Marker extends BaseImgBrush {
    public Marker(Context context) {
        super(context);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.maobi;

    }

    @Override
    protected float getPointDistance() {
        return .2f;
    }

    @Override
    protected float getScale() {
        return .4f;
    }
}
