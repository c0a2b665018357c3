/*
 * Reveal-and-conceal overlay that shows a bitmap only inside an animated black rectangle. Callers
 * first supply the bitmap with setBitmap and a starting rectangle in bitmap pixels with setRect.
 * Then show or hide runs animateVisibility. show grows the rectangle from that rectangle out to
 * the full bitmap and then makes the view invisible. hide shrinks it from the full bitmap back to
 * that rectangle and then fades the view's alpha to zero. The AnimatorStateListener hears when
 * each transition starts and ends.
 */
package com.ixtafen.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimatorView extends View {
    /**
     * Edges of the visible rectangle in bitmap pixel space, because the bitmap is drawn at 0,0.
     * The update listener rewrites them on every animation frame.
     */
    private float left, top, right, bottom;
    private Bitmap bitmap;
    private AnimatorStateListener listener;
    private Paint bitmapPaint;
    private Paint rectPaint;

    public AnimatorView(Context context) {
        this(context, null);
    }

    public AnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        // With SRC_IN, bitmap pixels survive only where the destination already has alpha. The
        // opaque rectangle drawn first therefore acts as a mask for the bitmap.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setBitmap has been called.
        if (bitmap != null) {
            canvas.drawRect(left, top, right, bottom, rectPaint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    public void fadeOut() {
        // Called only at the end of a hide. onTransitionEnd(false) fires once the 200ms fade
        // completes; cancel and repeat are ignored.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onTransitionEnd(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeAnimator.setDuration(200);
        fadeAnimator.start();
    }

    /**
     * Requires a non-null bitmap, since its size is read right away. The start and end listener
     * callbacks are driven by the visible argument.
     */
    public void animateVisibility(final boolean visible) {
        // Distances of the rect edges from the bitmap bounds at animation start
        final float currLeft = left;
        final float currTop = top;
        final float currRight = bitmap.getWidth() - right;
        final float currBottom = bitmap.getHeight() - bottom;

        // A value of 1 means the saved rectangle and 0 means the whole bitmap. Showing runs 1→0
        // and hiding runs 0→1.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(visible ? 1f : 0f, visible ? 0f : 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each edge is interpolated from the saved distances. Example: bitmap 100 wide
                // with left=20 and right=80 gives currLeft=20 and currRight=20. At value 0.5 this
                // yields left=10 and right=90; at 0 it yields 0 and 100, the full width.
                left = value * currLeft;
                top = value * currTop;
                right = bitmap.getWidth() - value * currRight;
                bottom = bitmap.getHeight() - value * currBottom;
                invalidate();
            }
        });

        if (visible) {
            valueAnimator.setInterpolator(new DecelerateInterpolator(2));
        } else {
            valueAnimator.setInterpolator(new AccelerateInterpolator());
        }

        valueAnimator.setDuration(300);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onTransitionStart(visible);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a show the view is set INVISIBLE right away and the listener is told at
                // once. A hide instead chains into the fade and reports only after it.
                if (visible) {
                    setVisibility(INVISIBLE);
                    if (listener != null) {
                        listener.onTransitionEnd(visible);
                    }
                } else {
                    fadeOut();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        valueAnimator.start();
    }

    public void show() {
        animateVisibility(true);
    }

    public void hide() {
        animateVisibility(false);
    }

    public void setListener(AnimatorStateListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Values are in bitmap pixels, and right and bottom are absolute edges rather than widths. Set
     * them before show or hide, because animateVisibility captures them when the animation starts.
     */
    public void setRect(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public interface AnimatorStateListener {
        void onTransitionStart(boolean visible);
        void onTransitionEnd(boolean visible);
    }
}
