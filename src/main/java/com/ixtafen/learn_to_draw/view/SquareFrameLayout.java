/*
 * Forces a FrameLayout into a square whose side is the width spec size. It measures its children
 * against that exact square, so they fit the same side; a 320-pixel width spec yields 320 by 320.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY mode makes match_parent children fill the full side in both directions.
        int squareSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
        // The height spec is ignored, so children are measured against the square size.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
