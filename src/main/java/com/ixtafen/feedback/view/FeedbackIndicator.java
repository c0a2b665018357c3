/*
 * Draws two dots side by side, each centred in its half of the width, and redraws after
 * setCurrentState.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;

/**
 * Two dots for the steps of the main page (1: choose, 2: describe); the current one is filled.
 */
public class FeedbackIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentState = 1;

    public FeedbackIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(FeedbackUtils.getThemeInt(context, R.attr.feedbackPrimaryColor, 0xFF2E7D32));
        paint.setStrokeWidth(FeedbackUtils.dpToPx(context, 1));
    }

    public void setCurrentState(int state) {
        currentState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets at most a quarter of the width across; for 200 by 40 with a 3 px stroke, r
        // = min(40, 50) / 2 - 3 = 17, with centres at x 50 and 150.
        float r = Math.min(getHeight(), getWidth() / 4F) / 2F - paint.getStrokeWidth();
        for (int step = 1; step <= 2; step++) {
            // A value other than 1 or 2 leaves both dots outlined.
            paint.setStyle(step == currentState ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(getWidth() * (step * 2 - 1) / 4F, getHeight() / 2F, r, paint);
        }
    }
}
