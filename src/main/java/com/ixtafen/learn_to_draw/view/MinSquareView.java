/*
 * A plain View measured as a square whose side is the smaller of the width and height offered by
 * its parent.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 取宽高最小值为高度或者宽度的View
 *
 */
public class MinSquareView extends View {

    public MinSquareView(Context context) {
        this(context, null);
    }

    public MinSquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the spec sizes count, whatever the mode. An offer of 720x480 gives 480x480.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
