/*
 * Draws one of four marks into its own bounds with a single stroked paint, using the theme's
 * primary colour. A show method sets the state and invalidates. While loading, each onDraw
 * schedules the next frame, so the arc keeps turning until another state is chosen.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;

/**
 * Status mark of the feedback pages: nothing while idle, a turning arc while loading, a tick on
 * success and a cross on failure.
 */
public class FeedbackAnimView extends View {
    private static final int IDLE = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = IDLE;
    private float angle;

    public FeedbackAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(FeedbackUtils.dpToPx(context, 3));
        paint.setColor(FeedbackUtils.getThemeInt(context, R.attr.feedbackPrimaryColor, 0xFF2E7D32));
    }

    public void showIdle() {
        setState(IDLE);
    }

    public void showLoading() {
        setState(LOADING);
    }

    public void showSuccess() {
        setState(SUCCESS);
    }

    public void showFailure() {
        setState(FAILURE);
    }

    private void setState(int newState) {
        state = newState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by the stroke width keeps the arc inside
        // the view; in a 60 by 60 view with a 6 px stroke the arc spans 6 to 54.
        float w = getWidth(), h = getHeight(), pad = paint.getStrokeWidth();
        bounds.set(pad, pad, w - pad, h - pad);
        if (state == LOADING) {
            canvas.drawArc(bounds, angle, 270F, false, paint);
            // The start angle advances 12 degrees a frame, wrapping at 360 so it stays small; it
            // is not reset on a state change, so a new loading spin resumes where the last one
            // stopped.
            angle = (angle + 12F) % 360F;
            postInvalidateOnAnimation();
        } else if (state == SUCCESS) {
            // Coordinates are fractions of the size: in a 100 by 100 view the tick runs (20,50) to
            // (42,72) to (80,30).
            canvas.drawLine(w * 0.2F, h * 0.5F, w * 0.42F, h * 0.72F, paint);
            canvas.drawLine(w * 0.42F, h * 0.72F, w * 0.8F, h * 0.3F, paint);
        } else if (state == FAILURE) {
            canvas.drawLine(w * 0.25F, h * 0.25F, w * 0.75F, h * 0.75F, paint);
            canvas.drawLine(w * 0.75F, h * 0.25F, w * 0.25F, h * 0.75F, paint);
        }
    }
}
