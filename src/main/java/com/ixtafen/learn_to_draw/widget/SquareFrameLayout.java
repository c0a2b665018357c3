/*
 * FrameLayout that always measures itself square, taking the side from the width spec or, when
 * biasHeight is set, from the height spec. With autoBias, biasHeight is recomputed on each measure
 * to use the smaller dimension.
 */
package com.ixtafen.learn_to_draw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtafen.learn_to_draw.R;

public class SquareFrameLayout extends FrameLayout {
    private boolean biasHeight;
    private boolean autoBias;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SquareFrameLayout, 0, 0);

        try {
            biasHeight = a.getBoolean(R.styleable.SquareFrameLayout_biasHeight, false);
            autoBias = a.getBoolean(R.styleable.SquareFrameLayout_autoBias, false);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if an attribute read
            // throws.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoBias) {
            // Choosing the height when width is larger keeps the square inside both bounds, e.g. a
            // 1080 x 600 spec gives 600 x 600.
            biasHeight = MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec);
        }

        if (biasHeight) {
            widthMeasureSpec = heightMeasureSpec;
        }
        // Passing the same spec twice gives both dimensions identical size and mode.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
