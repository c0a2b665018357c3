/*
 * Only swaps Star's images for five paw prints; Star still stamps one at random, sized from the
 * first image.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;

import com.ixtafen.learn_to_draw.R;

/**
 * Magic pen: as Star, with paw prints.
 */
public class Paw extends Star {
    public Paw(Context context) {
        super(context);
    }

    @Override
    protected int[] getDrawableIds() {
        return new int[]{R.drawable.ic_paw_draw_1, R.drawable.ic_paw_draw_2, R.drawable.ic_paw_draw_3, R.drawable.ic_paw_draw_4, R.drawable.ic_paw_draw_5};
    }
}
