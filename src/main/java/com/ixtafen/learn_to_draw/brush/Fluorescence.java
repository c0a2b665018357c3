/*
 * Draws a glowing pen: each point gets a small opaque white core and, behind it, a soft halo in
 * the selected color. The halo is a radial gradient at partial alpha drawn with DST_OVER. It
 * therefore lands beneath pixels already on the canvas and never covers the white cores. The num
 * counter cycles through six values. drawLinePoint paints a halo only on points where num times
 * the scale is at most 1, so strokes with a larger scale get fewer halos.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;

/**
 * 荧光笔
 */
public class Fluorescence extends BaseBrush<BaseAction> {
    /**
     * Cycles 0, 1, 2, 3, 4, 5 and back to 0, one step per drawn point.
     */
    private int num = 0;
    private float radius = mContext.getResources().getDimension(R.dimen.dimen_1dp) * 1.2f;
    private float radius2 = mContext.getResources().getDimension(R.dimen.dimen_10dp);
    private Paint boardPaint;
    private Paint shaderPaint;

    public Fluorescence(Context context) {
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
        // Masking with 0x00FFFFFF keeps the RGB and OR-ing 0x66000000 sets alpha to 0x66, about
        // 40%; stops 0, .2 and 1 hold that alpha over the inner fifth of the radius and fade it to
        // zero at the rim.
        Shader shader = new RadialGradient(x, y, radius2, new int[] {getColor() & 0x00FFFFFF | 0x66000000, getColor() & 0x00FFFFFF | 0x66000000, getColor() & 0x00FFFFFF}, new float[] {0f, .2f, 1f}, Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        // Three passes stack the translucent halo into a denser glow.
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(x, y, radius2, shaderPaint);
        }
        canvas.drawCircle(x, y, radius, mPaint);
        updateBoundary(x, y, radius2);
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // E.g. with scale 1 only num 0 and 1 pass, two of every six points; with scale 0.2 all six
        // pass.
        if (num * scale <= 1) {
            float radius = radius2 * scale;
            // RadialGradient rejects a radius of zero or less, so tiny scales are clamped.
            if (radius < 0.01f) radius = 0.01f;
            // Same shape as the tap halo but with alpha 0x22, about 13%.
            Shader shader = new RadialGradient(x, y, radius, new int[] {getColor() & 0x00FFFFFF | 0x22000000, getColor() & 0x00FFFFFF | 0x22000000, getColor() & 0x00FFFFFF}, new float[] {0f, .2f, 1f}, Shader.TileMode.CLAMP);
            shaderPaint.setShader(shader);
            canvas.drawCircle(x, y, radius2 * scale, shaderPaint);
        }
        // The core is drawn in normal mode after the halo, so it sits on top.
        canvas.drawCircle(x, y, radius * scale, mPaint);
        if (num > 4) {
            num = 0;
        } else {
            num++;
        }
        // The boundary uses the halo radius, the larger of the two.
        updateBoundary(x, y, radius2 * scale);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        boardPaint = new Paint();
        boardPaint.setAntiAlias(true);
        boardPaint.setStrokeJoin(Paint.Join.ROUND);
        boardPaint.setDither(true);

        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setColor(Color.RED);
        // DST_OVER paints only where the canvas is still transparent or translucent, putting the
        // halo behind existing content.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        boardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    @Override
    public void setColor(int color) {
        baseAction.setColor(color);
        boardPaint.setColor(getColor());
    }

    @Override
    protected boolean hasScaleByVelocity() {
        return true;
    }
}
