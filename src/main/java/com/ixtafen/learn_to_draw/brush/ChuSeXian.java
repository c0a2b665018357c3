/*
 * Plain circle brush whose dot radius is half a line-width dimension resource instead of the
 * action radius. Dots are spaced one pixel apart, and short strokes never become a lone dot.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.teldarix.learn_to_draw.res.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;

public class ChuSeXian extends BaseBrush<BaseAction> {

    private float lineRadius;

    public ChuSeXian(Context context) {
        super(context);
        lineRadius = mContext.getResources().getDimensionPixelSize(R.dimen.svg_lines_width) / 2f;
    }

    @Override
    protected void drawLine(Canvas canvas) {
        super.drawLine(canvas);
    }

    @Override
    public float getRadius() {
        return lineRadius;
    }

    @Override
    protected float getPointDistance() {
        return 1.0f;
    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }
}
