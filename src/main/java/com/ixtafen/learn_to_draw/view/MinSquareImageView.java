/*
 * A square ImageView whose side is the smaller of the two sizes offered by the parent's measure
 * specs.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 *
 * 取宽高最小值为高度或者宽度的ImageView
 *
 */
public class MinSquareImageView extends AppCompatImageView {

    public MinSquareImageView(Context context) {
        this(context, null);
    }

    public MinSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used whatever the spec mode, so the drawable's own size computed by
        // super is replaced. An offer of 300x500 gives 300x300.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
