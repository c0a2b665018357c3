/*
 * Keeps two offscreen ARGB bitmaps of the size from setSize. The display bitmap is what onDraw
 * shows. The overlay bitmap is created the first time it is needed and collects tiles and a loaded
 * painting. redraw rebuilds the display by clearing it and copying the overlay onto it.
 * drawOverlay stamps a bitmap straight onto the display, or cuts its shape out in eraser mode.
 * setSize must come first, because every bitmap is created from width and height.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.ixtafen.learn_to_draw.bean.ImageTile;

public class PaintingChartletView extends View {

    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private Canvas canvas;
    private int width;
    private int height;
    /**
     * Chooses whether drawOverlay adds its bitmap or removes pixels where that bitmap is opaque.
     */
    private boolean eraserMode = false;
    public PaintingChartletView(Context context) {
        super(context);

    }

    /**
     * Replaces only the display bitmap; an overlay that already exists keeps its earlier size.
     */
    public void setSize(int width,int height){
        this.width = width;
        this.height = height;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void drawPiece(ImageTile tile) {
        if(overlayCanvas == null){
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        }
        // An eraser tile cuts its pixels out, as in the painting view's redraw.
        Paint paint = null;
        if(tile.isSelected()){
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        // getRowIndex is used as the left pixel and getColIndex as the top pixel. Nothing is
        // invalidated here, so a tile only appears after redraw and the next draw.
        overlayCanvas.drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), paint);

    }

    public void redraw(){
        // Clears the display to transparent before copying the overlay. This method does not
        // invalidate, so the result shows on the view's next draw.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if(overlayBitmap != null){
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

    }

    public void drawOverlay(Bitmap bitmap){
        // A recycled bitmap is skipped silently and nothing is redrawn.
        if(!bitmap.isRecycled()){
            if(eraserMode){
                Paint paint= new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(bitmap, 0, 0,paint);

            }else{
                canvas.drawBitmap(bitmap, 0, 0,null);
            }
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap != null){
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /**
     * If the file can't be decoded, nothing changes. Otherwise the image is drawn unscaled at the
     * origin into both the overlay and the display, so a later redraw keeps it.
     */
    public void setPainting( String imagePath){
        Bitmap overlay = BitmapFactory.decodeFile(imagePath);
        if(overlay == null){ return; }
        if(overlayCanvas == null){
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        }
        overlayCanvas.drawBitmap(overlay, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0,null);
    }
}
