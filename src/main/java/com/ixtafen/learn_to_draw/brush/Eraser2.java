/*
 * Erases by drawing with a paint whose shader is a background bitmap, so dragging reveals that
 * bitmap under the finger. draw does nothing until at least two points exist. While the gesture is
 * in progress, it fills a circle at the newest point and draws a line as wide as that circle from
 * the previous point to it. After the gesture ends nothing is drawn: with fewer than four points
 * only a single dot would be, and isDrawCirclePoint switches that off. The setBackground overloads
 * build the bitmap and install it on mPaint, and setRadiusScale must supply a nonzero scale before
 * drawing.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;
import com.ixtafen.learn_to_draw.bean.Point;

import java.util.List;

import app.drawing.ThumbnailLoader;

/**
 * 橡皮擦
 */
public class Eraser2 extends BaseBrush<BaseAction> {

    private static final String TAG = "Eraser";
    private BitmapShader bitmapShader;
    /**
     * Divisor for the 16dp radius; 0 until setRadiusScale runs.
     */
    private float radiusScale;

    public Eraser2(Context context) {
        super(context);
    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }

    private float getDis(Point p1, Point p2) {
        return (float) Math.sqrt((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) + (p1.getY() - p2.getY()) * (p1.getY() - p2.getY()));
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) return;
        // A segment needs two points, so earlier calls draw nothing.
        if (size() < 2) {
            return;
        }
        // Short ended gestures are treated as taps; that branch stays off here because
        // isDrawCirclePoint returns false.
        if (size() < 4 && isEnd()) {
            if (isDrawCirclePoint()) {
                mPaint.setStrokeWidth(0);
                canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);
                updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
            }
        } else if (!isEnd()) {
            mPaint.setStrokeWidth(0);
            canvas.drawCircle(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius(), mPaint);
            drawLine(canvas);
        }
    }

    @Override
    protected void drawLine(Canvas canvas) {
        // A width of twice the radius, with the round cap from initPaint, makes each segment a
        // capsule as wide as the circle drawn at its end.
        mPaint.setStrokeWidth(getRadius() * 2);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawLine(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), mPaint);
        // Both ends are widened by the radius so the boundary covers the full thickness of the
        // segment.
        updateBoundary(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getRadius());
        updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
    }

    @Override
    public float getRadius() {
        return mContext.getResources().getDimension(R.dimen.dimen_16dp) / radiusScale;
    }

    @Override
    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setColor(int color) {
        // 橡皮擦无需设置颜色
    }

    public void setBackground(List<ThumbnailLoader.PathGroup> strokes, int lineSize, int width, int height) {
        Log.i(TAG, "setBackground: svg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.svg_line_color));
        paint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Draws groups 0 through lineSize, e.g. three groups for lineSize 2; strokes needs more
        // than lineSize entries or get throws IndexOutOfBoundsException.
        for (int i = 0; i < lineSize + 1; i++) {
            ThumbnailLoader.PathGroup stroke = strokes.get(i);
            for (int j = 0; j < stroke.getSegmentCount(); j++) {
                ThumbnailLoader.PathSegment pathWithColor = stroke.getSegment(j);
                canvas.drawPath(pathWithColor.path, paint);
            }
        }
        // CLAMP repeats edge pixels past the bitmap, and the shader is anchored at the canvas
        // origin, so the background lines up only if it was laid out from that origin.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // From here on, every circle and line in draw shows bitmap pixels instead of a flat color.
        mPaint.setShader(bitmapShader);
    }

    public void setRadiusScale(float scale) {
        radiusScale = scale;
    }

    public void setBackground(Bitmap bitmap) {
        Log.i(TAG, "setBackground:bitmap ");
        Bitmap bitmapBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapBackground);
        // The opaque fill goes first so transparent pixels of the source come out as canvas color
        // in the copy.
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));

        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmapShader = new BitmapShader(bitmapBackground, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Installed at once, so the next draw call already reveals this bitmap.
        mPaint.setShader(bitmapShader);
    }

    public void setBackground() {
        Log.i(TAG, "setBackground: ");
        // A shader on the paint replaces the color's RGB, so this flat color shows only while no
        // background bitmap is installed.
        mPaint.setColor(mContext.getResources().getColor(R.color.canvas_color));
    }
}
