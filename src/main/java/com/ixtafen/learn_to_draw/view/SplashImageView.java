/*
 * Plays a left-to-right reveal of the splash title bitmap. initCanvas prepares an offscreen copy
 * and a paint whose SRC_IN mode recolors the title's opaque pixels dark grey. Each onDraw redraws
 * the title and paints that grey over clipRect. startAnimation slides clipRect's left edge from 0
 * to the full width over 1500 ms, so the title's own colors appear from the left. When the
 * animation ends, the AnimationEndListener is notified if one is set.
 */
package com.ixtafen.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.teldarix.learn_to_draw.res.R;

public class SplashImageView extends AppCompatImageView {

    private Bitmap splashBitmap;

    private Bitmap drawnBitmap;
    private Canvas drawCanvas;
    private Paint paint;
    /**
     * Area still covered in grey; it starts as the whole bitmap, so before startAnimation the
     * title is entirely grey.
     */
    private RectF clipRect;
    private AnimationEndListener endListener;

    public SplashImageView(Context context) {
        this(context, null);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvas();
    }

    private void initCanvas() {
        splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_title);
        drawnBitmap = Bitmap.createBitmap(splashBitmap.getWidth(), splashBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawnBitmap);
        clipRect = new RectF(0, 0, drawnBitmap.getWidth(), drawnBitmap.getHeight());
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xff333333);
        // SRC_IN paints only where the title already has pixels and keeps their alpha, so the
        // background stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // At value 0.5 on a 400-pixel-wide title the grey starts at x 200.
            clipRect.left = drawnBitmap.getWidth() * value;
            invalidate();
        });
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared and recomposed every frame, because the grey pass overwrites title pixels.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(splashBitmap, 0, 0, null);
        drawCanvas.drawRect(clipRect, paint);
        // The superclass draw is not called, so any drawable set on this ImageView is not shown.
        canvas.drawBitmap(drawnBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed to the title bitmap, whatever the parent allows.
        setMeasuredDimension(splashBitmap.getWidth(), splashBitmap.getHeight());
    }

    public interface AnimationEndListener{
        void onAnimationEnd();
    }

    public void setListener(AnimationEndListener listener) {
        this.endListener = listener;
    }
}
