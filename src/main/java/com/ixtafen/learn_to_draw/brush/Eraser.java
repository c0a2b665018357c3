/*
 * Paints soft round dabs that cover strokes with the canvas color or, once a background has been
 * set, with that background. initPaint derives an opaque canvas color and a fully transparent copy
 * of it. drawLinePoint builds a radial gradient between the two at each point, so each dab is
 * solid at its centre and fades to nothing at its rim. Either setBackground overload renders a
 * bitmap and wraps it in bitmapShader, which drawLinePoint then masks with the gradient.
 * setRadiusScale must run with a nonzero scale before drawing, because getRadius and the point
 * spacing both divide by it.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;

import java.util.List;

import app.drawing.ThumbnailLoader;

/**
 * 橡皮擦
 */
public class Eraser extends BaseBrush<BaseAction> {

    private static final String TAG = "Eraser";
    private BitmapShader bitmapShader;
    private int shaderColor1;
    private int shaderColor2;
    /**
     * Divisor applied to 16dp; it stays 0 until setRadiusScale runs, and float division by 0 gives
     * an infinite radius.
     */
    private float radiusScale;
    /**
     * Spacing returned by getPointDistance, refreshed only in setRadiusScale as a third of the
     * radius.
     */
    private float pointDistance;

    public Eraser(Context context) {
        super(context);
    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }

    @Override
    protected void drawCirclePoint(Canvas canvas) {
        float x = getPosPoint(0).getX();
        float y = getPosPoint(0).getY();
        // Null positions spread the two colors evenly from centre to rim.
        Shader shader = new RadialGradient(x, y, getRadius(), new int[] {shaderColor1, shaderColor2}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        canvas.drawCircle(x, y, getRadius(), mPaint);

        updateBoundary(x, y, getRadius());
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // Stops 0 and 1 run the fade across the full radius, from the opaque canvas color at the
        // centre to its transparent copy at the rim.
        Shader shader = new RadialGradient(x, y, getRadius(), new int[] {shaderColor1, shaderColor2}, new float[] {0, 1}, Shader.TileMode.CLAMP);
        if (bitmapShader != null) {
            // Limit the eraser circle to the background bitmap
            ComposeShader composeShader = new ComposeShader(bitmapShader, shader, PorterDuff.Mode.DST_IN);
            mPaint.setShader(composeShader);
        } else {
            mPaint.setShader(shader);
        }
        canvas.drawCircle(x, y, getRadius(), mPaint);

        updateBoundary(x, y, getRadius());
    }

    @Override
    protected float getPointDistance() {
        return pointDistance;
    }

    @Override
    public float getRadius() {
        // With 16dp resolving to 32 px and a scale of 2, the radius is 16 px.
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
        shaderColor1 = mContext.getResources().getColor(R.color.canvas_color);
        // Keeps the RGB and clears alpha, e.g. 0xFFAABBCC becomes 0x00AABBCC, giving the
        // transparent end of the gradient.
        shaderColor2 = shaderColor1 & 0x00FFFFFF;
    }

    @Override
    public void setColor(int color) {
        // 橡皮擦无需设置颜色
    }

    /**
     * Renders path groups 0 through lineSize, so lineSize 2 draws three groups; strokes must hold
     * more than lineSize entries or get throws, and width and height must be positive for
     * createBitmap.
     */
    public void setBackground(List<ThumbnailLoader.PathGroup> strokes, int lineSize, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with the canvas color first makes the areas between the paths match an empty
        // canvas.
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.svg_line_color));
        paint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(com.teldarix.learn_to_draw.res.R.dimen.svg_lines_width));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < lineSize + 1; i++) {
            ThumbnailLoader.PathGroup stroke = strokes.get(i);
            for (int j = 0; j < stroke.getSegmentCount(); j++) {
                ThumbnailLoader.PathSegment pathWithColor = stroke.getSegment(j);
                canvas.drawPath(pathWithColor.path, paint);
            }
        }
        // CLAMP stretches edge pixels beyond the bitmap, and the shader is anchored at the canvas
        // origin, so the bitmap lines up with the drawing only if both share that origin.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // This plain shader is replaced by a gradient-masked one on the next drawLinePoint call.
        mPaint.setShader(bitmapShader);
    }

    public void setRadiusScale(float scale) {
        radiusScale = scale;
        // E.g. a 16 px radius gives dabs about 5.3 px apart.
        pointDistance = getRadius() / 3;
    }

    public void setBackground(Bitmap bitmap) {
        Bitmap bitmapBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapBackground);
        // Drawing the copy over an opaque fill turns any transparent pixels of the source into
        // canvas color.
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));

        canvas.drawBitmap(bitmap, 0, 0, null);

        // mPaint is not given this shader here; drawLinePoint picks it up on its next call.
        bitmapShader = new BitmapShader(bitmapBackground, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public void setBackground() {
        // Only the paint color is set; drawLinePoint assigns a shader on every call, and a shader
        // replaces the paint color's RGB.
        mPaint.setColor(shaderColor1);
    }
}
