/*
 * Shows a single bitmap. The bitmap is either handed in or rebuilt from an image file and scaled
 * to the size recorded by setSize. setSize only stores the size, and setPainting(String) must come
 * after it because it creates a bitmap of that size.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

public class PaintingTrackView extends View {

    private Bitmap bitmap;
    private int width;
    private int height;
    public PaintingTrackView(Context context) {
        super(context);

    }

    /**
     * Only records the size; no bitmap is made until setPainting(String).
     */
    public void setSize(int width,int height){
        this.width = width;
        this.height = height;
    }

    /**
     * Recycles whatever bitmap is held, including one passed in through setBitmap or
     * setPainting(Bitmap).
     */
    public void release(){
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap != null){
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }



    /**
     * Unlike setPainting(Bitmap), this does not schedule a redraw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPainting( String imagePath){
        // If decoding fails, a blank transparent bitmap of the recorded size replaces the current
        // one, so the view shows nothing.
        Bitmap overlay = BitmapFactory.decodeFile(imagePath);
        if(overlay != null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect src = new Rect(0,
                    0,
                    overlay.getWidth(),
                    overlay.getHeight());
            // The file image is stretched to fill the new bitmap; for example, 400x300 into
            // 800x600 doubles both sides.
            Rect dest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(overlay, src, dest, paint);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The redraw is posted to the message queue rather than called here directly.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Adopts the given bitmap at its own size, ignoring setSize, and posts a redraw.
     */
    public void setPainting( Bitmap bitmap){
        this.bitmap = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
