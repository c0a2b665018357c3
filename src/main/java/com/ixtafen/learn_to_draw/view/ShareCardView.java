/*
 * Measures a CardView as a square whose side is the smaller of the two spec sizes, after the
 * superclass has measured the children with the original specs; a 300 by 500 space yields 300 by
 * 300.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class ShareCardView extends CardView {

    public ShareCardView(Context context) {
        this(context, null);
    }

    public ShareCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        int d = Math.min(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(d, d);
    }
}
