/*
 * Draws a saturation/value square for one hue into an offscreen bitmap and lets the user pick from
 * it by touch. setColor repaints the square for a given HSV: white-to-black vertically multiplied
 * by white-to-pure-hue horizontally, so x is saturation and y is inverted value. Each touch or
 * recolor samples the bitmap pixel under touchPoint and reports it through colorListener. An
 * indicator is drawn over the sampled spot: either a teardrop pointer above the finger or a plain
 * circle. A prerendered shadow bitmap is built to match whichever indicator is chosen. The
 * spectrum bitmap only exists after onSizeChanged with a nonzero size, and both drawing and
 * sampling depend on it.
 */
package com.ixtafen.learn_to_draw.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.media.GraphicsUtil;

public class ColorSpectrumView extends View {
    static final int HALO_COLOR = Color.parseColor("#88ffffff");
    /**
     * Indicator radii in pixels: 32 and 40 dp scaled by the system display density.
     */
    static final float RADIUS_SMALL = 32 * Resources.getSystem().getDisplayMetrics().density;
    static final float RADIUS_LARGE = 40 * Resources.getSystem().getDisplayMetrics().density;
    /**
     * Template for the horizontal gradient's end color; only the hue is overwritten, and
     * saturation and value stay at 1.
     */
    final float[] baseHsv = { 1.0f, 1.0f, 1.0f };
    float[] hsv = new float[3];
    Bitmap spectrumBitmap;
    Bitmap shadowBitmap;
    /**
     * Color under the indicator, sampled from spectrumBitmap; it fills the indicator and is what
     * listeners receive.
     */
    int pickColor;
    PointF touchPoint = new PointF();
    Path path = new Path();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Matrix matrix = new Matrix();
    /**
     * Reused canvas bound to spectrumBitmap in onSizeChanged; setColor paints through it.
     */
    Canvas canvas = new Canvas();
    Paint gradientPaint = new Paint();
    ColorChangeListener colorListener;
    private boolean indicatorCircleOnly;

    public ColorSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    /**
     * Prerenders the indicator's drop shadow at 0x35 alpha with an 11 px blur offset 2 px down.
     * The bitmap is padded by that blur on each side, e.g. (RADIUS_SMALL + 11) * 2 wide. Circle
     * mode makes a square bitmap. Pointer mode makes it 1.28 times taller and adds a tangent
     * triangle for the teardrop tip. It runs from the constructor in pointer mode and again
     * whenever the mode flips.
     */
    private void initBitmap() {
        if (indicatorCircleOnly) {
            int width = (int) ((RADIUS_LARGE + 11) * 2);

            shadowBitmap = GraphicsUtil.createBitmapSafely(width, width, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(0x35);

            setLayerType(LAYER_TYPE_SOFTWARE, paint);
            paint.setShadowLayer(11, 0, 2, 0xff000000);

            Canvas canvas = new Canvas(shadowBitmap);
            float radius = shadowBitmap.getWidth() / 2.2f;
            float centerX = width / 2.0f;
            float centerY = centerX;
            canvas.drawCircle(centerX, centerY, radius, paint);

            paint.setAlpha(255);
            paint.setXfermode(null);
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        } else {
            int width = (int) ((RADIUS_SMALL + 11) * 2);

            shadowBitmap = GraphicsUtil.createBitmapSafely(width, (int) (width * 1.28f), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(0x35);

            setLayerType(LAYER_TYPE_SOFTWARE, paint);
            paint.setShadowLayer(11, 0, 2, 0xff000000);

            Canvas canvas = new Canvas(shadowBitmap);
            float radius = shadowBitmap.getWidth() / 2.2f;
            float centerX = width / 2.0f;
            float centerY = centerX;
            canvas.drawCircle(centerX, centerY, radius, paint);

            Path path = new Path();
            // The tip lies 1.4 radii from the circle center; the triangle's base corners are the
            // circle's tangent points seen from that tip.
            float radiusMirror = 1.4f * radius;
            // Center of the pointer circle measured from the bottom of the bitmap
            float tipCenterY = shadowBitmap.getHeight() - 1.2f * radiusMirror;
            path.moveTo(centerX, tipCenterY + radiusMirror);
            // Tangent length from the tip is sqrt(d^2 - r^2); the tangent point sits tmpR * r / d
            // off the axis and sqrt(r^2 - tmpX^2) below the center.
            float tmpR = (float) Math.sqrt(radiusMirror * radiusMirror - radius * radius);
            float tmpX = tmpR * radius / radiusMirror;
            float tmpY = (float) Math.sqrt(radius * radius - tmpX * tmpX) + tipCenterY;
            path.lineTo(width / 2 + tmpX, tmpY);
            path.lineTo(width / 2 - tmpX, tmpY);
            path.close();

            // SRC mode overwrites the already-drawn circle's pixels where the triangle overlaps,
            // instead of doubling the shadow alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawPath(path, paint);

            paint.setAlpha(255);
            paint.setXfermode(null);

            setLayerType(LAYER_TYPE_HARDWARE, paint);
        }


    }

    /**
     * The head center is 1.68 radii above the touch point and the tip 1.4 radii below that, so the
     * tip ends 0.28 radii above the finger. Near an edge the whole pointer rotates about the touch
     * point so the head stays inside. For example, near the left edge it turns 90 degrees,
     * pointing right, and near the top it turns 180, pointing down.
     */
    private void drawPointer(Canvas canvas) {
        float radius = RADIUS_SMALL;
        float centerX;
        float centerY = touchPoint.y - 1.2f * (1.4f * radius);
        float radiusMirror = 1.4f * radius;

        boolean left = touchPoint.x < radius;
        boolean top = centerY < radius / 2;
        boolean right = getWidth() - touchPoint.x < radius;
        boolean bottom = getHeight() - touchPoint.y < radius;
        float rotate = 0;
        if (left) {
            if (top) {
                rotate = 135f;
            } else if (bottom) {
                rotate = 45f;
            } else {
                rotate = 90f;
            }
        } else if (right) {
            if (top) {
                rotate = -135f;
            } else if (bottom) {
                rotate = -45f;
            } else {
                rotate = -90f;
            }
        } else {
            if (top) {
                rotate = 180f;
            }
        }
        if (rotate != 0) {
            matrix.reset();
            matrix.preTranslate(-touchPoint.x, -touchPoint.y);
            matrix.postRotate(rotate);
            matrix.postTranslate(touchPoint.x, touchPoint.y);
            canvas.save();
            canvas.concat(matrix);
        }

        centerX = touchPoint.x - shadowBitmap.getWidth() / 2.0f;
        // Offsetting by half the bitmap width aligns the shadow circle's center, which sits
        // width/2 from the bitmap top, with the pointer head.
        canvas.drawBitmap(shadowBitmap, centerX, centerY - shadowBitmap.getWidth() / 2.0f, null);

        path.reset();
        paint.setColor(HALO_COLOR);
        path.addCircle(touchPoint.x, centerY, radius, Path.Direction.CCW);
        path.moveTo(touchPoint.x, centerY + radiusMirror);
        float tmpR = (float) Math.sqrt(radiusMirror * radiusMirror - radius * radius);
        float tmpX = tmpR * radius / radiusMirror;
        float tmpY = (float) Math.sqrt(radius * radius - tmpX * tmpX) + centerY;
        path.lineTo(touchPoint.x + tmpX, tmpY);
        path.lineTo(touchPoint.x - tmpX, tmpY);
        path.close();

        // White teardrop outline with the picked color filling the inner 0.9 radius disc.
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
        paint.setColor(pickColor);
        canvas.drawCircle(touchPoint.x, centerY, radius * 0.9f, paint);
        if (rotate != 0) {
            canvas.restore();
        }
    }

    private void drawCircleIndicator(Canvas canvas) {
        float centerX;
        float centerY;
        centerX = touchPoint.x - shadowBitmap.getWidth() / 2.0f;
        centerY = touchPoint.y - shadowBitmap.getHeight() / 2.0f;
        canvas.drawBitmap(shadowBitmap, centerX, centerY, null);

        paint.setColor(Color.WHITE);
        canvas.drawCircle(touchPoint.x, touchPoint.y, RADIUS_LARGE, paint);
        paint.setColor(pickColor);
        canvas.drawCircle(touchPoint.x, touchPoint.y, RADIUS_LARGE * 0.9f, paint);
    }

    /**
     * Rounds the touch point and clamps it into the bitmap, so drags beyond the edges pick the
     * edge pixel; e.g. x = -12 becomes 0 and x = w + 5 becomes w - 1.
     */
    private void updatePickColor() {
        int touchX = Math.round(touchPoint.x);
        int touchY = Math.round(touchPoint.y);
        touchX = GraphicsUtil.clamp(touchX, 0, spectrumBitmap.getWidth() - 1);
        touchY = GraphicsUtil.clamp(touchY, 0, spectrumBitmap.getHeight() - 1);
        pickColor = spectrumBitmap.getPixel(touchX, touchY);
        if (colorListener != null) {
            colorListener.onColorChanged(pickColor);
        }
        invalidate();
    }

    public int getPickColor() {
        return pickColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(spectrumBitmap, 0, 0, null);
        if (indicatorCircleOnly) {
            drawCircleIndicator(canvas);
        } else {
            drawPointer(canvas);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == 0 || h == 0) {
            return;
        }

        if (spectrumBitmap != null && spectrumBitmap.getWidth() == w && spectrumBitmap.getHeight() == h) {
            spectrumBitmap.eraseColor(0);
        } else {
            spectrumBitmap = GraphicsUtil.createBitmapSafely(w, h, Bitmap.Config.ARGB_8888);
        }

        canvas.setBitmap(spectrumBitmap);

        // The indicator is placed from the stored HSV: x = s * w and y = h - v * h, e.g. s 0.5, v
        // 0.25 on 400 x 200 gives (200, 150).
        touchPoint.set((float) GraphicsUtil.linearInterpolate(hsv[1], 0.0, 1.0, 0.0, w),
                (float) GraphicsUtil.linearInterpolate(hsv[2], 0.0, 1.0, h, 0.0));

        setColor(hsv);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            touchPoint.set(event.getX(), event.getY());
            updatePickColor();
        }
        // Returning true for every event keeps the gesture delivered here, so MOVE events keep
        // arriving after DOWN.
        return true;
    }

    /**
     * The HSV is stored even before measurement so onSizeChanged can replay it. pickColor is first
     * set from the HSV, then replaced by the sampled pixel in updatePickColor, which also notifies
     * the listener.
     */
    void setColor(float[] hsv) {
        System.arraycopy(hsv, 0, this.hsv, 0, this.hsv.length);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w == 0 || h == 0) {
            return; //Wait for size changed.
        }

        pickColor = Color.HSVToColor(hsv);
        baseHsv[0] = hsv[0];

        Shader shaderV = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader shaderH = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(baseHsv), Shader.TileMode.CLAMP);
        Shader composed = new ComposeShader(shaderV, shaderH, PorterDuff.Mode.MULTIPLY);

        gradientPaint.setShader(composed);
        canvas.drawPaint(gradientPaint);

        if (spectrumBitmap != null) {
            updatePickColor();
        }
    }

    /**
     * The shadow bitmap is rebuilt only when the mode actually changes.
     */
    public void setIndicatorCircleOnly(boolean indicatorCircleOnly) {
        if (this.indicatorCircleOnly != indicatorCircleOnly) {
            this.indicatorCircleOnly = indicatorCircleOnly;
            initBitmap();
        }
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        colorListener = listener;
    }
}
