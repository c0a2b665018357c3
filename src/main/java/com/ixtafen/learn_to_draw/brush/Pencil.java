package com.ixtafen.learn_to_draw.brush;

import android.content.Context;

import com.ixtafen.learn_to_draw.R;

/**
 * 铅笔: the pencil texture stamped small and close together, for a thin grainy line.
 */
public class Pencil extends BaseImgBrush {
    public Pencil(Context context) {
        super(context);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.brush_pencil;
    }

    @Override
    protected float getPointDistance() {
        return .5f;
    }

    @Override
    protected float getScale() {
        return .25f;
    }
}
