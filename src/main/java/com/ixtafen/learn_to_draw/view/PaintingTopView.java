/*
 * Shows one offscreen bitmap that callers draw into through getCanvas; both step callbacks are
 * ignored. When updateWithoutStop is on, each onDraw asks for another draw, so the view repaints
 * every frame and shows canvas changes without separate invalidate calls. setSize must come before
 * clearCanvas or any use of getCanvas.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.List;

public class PaintingTopView extends View implements SvgView.StepListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private boolean updateWithoutStop;
    private Paint clearPaint, strokePaint;

    public PaintingTopView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        updateWithoutStop = false;

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        strokePaint = new Paint();
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(10);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onStepChanged(List s, int b) {

    }

    @Override
    public void onStateChanged(boolean b) {

    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void clearCanvas(){
        // Clears to fully transparent and asks for a redraw at once.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }



    public void setSize(int w, int h){
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // Every later draw through getCanvas gets anti-aliasing and bitmap filtering, even if the
        // caller's paint lacks those flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    protected void onDraw(Canvas can) {
        // Draws nothing before setSize or after release.
        if(bitmap == null)
            return;

        can.drawBitmap(bitmap, 0, 0, null);
        // Invalidating from inside onDraw starts the continuous redraw loop.
        if(updateWithoutStop){
            invalidate();
        }
    }

    public void setUpdateWithoutStop(boolean updateWithoutStop) {
        this.updateWithoutStop = updateWithoutStop;
        // Turning the flag off does not invalidate; the loop stops after the frame already
        // scheduled.
        if(updateWithoutStop){
           invalidate();
        }
    }

}
