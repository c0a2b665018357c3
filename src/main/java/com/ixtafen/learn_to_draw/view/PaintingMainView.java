/*
 * Displays a drawing bitmap, with guide strokes from the SvgView step callbacks drawn beneath it
 * when allowed. The view draws nothing until onStateChanged, onStepChanged or setPainting clears
 * hidden. The flags animated and showAll decide whether guides are drawn. The flags finished and
 * eraserMode decide whether drawBitmapLayer adds pixels or cuts them out. setSize must come before
 * drawing, because it creates the bitmap and canvas and also the guide paint used in onDraw.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import app.drawing.ThumbnailLoader;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.ImageTile;

import java.util.List;

public class PaintingMainView extends View implements SvgView.StepListener {

    private boolean hidden = true;
    /**
     * Set by the first beginStroke and by setPainting, cleared by endStroke. While it is true,
     * drawBitmapLayer never erases.
     */
    private boolean finished = false;
    private boolean animated = false;
    private boolean eraserMode = false;
    private boolean showAll = false;
    private Bitmap  bitmap;
    private Canvas  canvas;
    private Paint   paint;
    /**
     * Expected to hold ThumbnailLoader.PathGroup elements, one per step; onDraw casts each one.
     */
    private List strokes;
    /**
     * Index of the current step; the guides cover steps 0 through this index.
     */
    private int visibleCount;

    public PaintingMainView(Context context) {
        super(context);

    }

    @Override
    public void onStateChanged(boolean show) {
        // Passing true shows the guides even when animated is set; passing false hides them once
        // animated is set.
        this.showAll = show;
        hidden = false;
        animated = true;
        invalidate();
    }

    @Override
    public void onStepChanged(List strokes, int visibleCount) {
        hidden = false;
        this.strokes = strokes;
        this.visibleCount = visibleCount;
        invalidate();
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void endStroke() {
        finished = false;
    }

    public void clear() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }


    public void setSize(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.svg_line_color));
        // The stroke width comes from a resource class in another package.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(com.teldarix.learn_to_draw.res.R.dimen.svg_lines_width));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Always turns guides off. After setPainting, when finished and animated are both true, it
     * only redraws. A fresh view skips the redraw here and just sets finished.
     */
    public void beginStroke() {
        showAll = false;
        if (finished && animated) {
            invalidate();
            return;
        }
        finished = true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void drawBitmapLayer(Bitmap overlay) {
        if (!overlay.isRecycled()) {
            // Cuts out the overlay's opaque pixels only between endStroke and the next
            // beginStroke.
            if (eraserMode && !finished) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(overlay, 0, 0, paint);
            } else {
                canvas.drawBitmap(overlay, 0, 0, null);
            }
            invalidate();
        }
    }

    public void drawPiece(ImageTile tile) {
        if (tile == null) {
            return;
        }
        if (tile.getBitmap().isRecycled()) {
            return;
        }
        // getRowIndex is the left pixel and getColIndex the top pixel; a null or recycled tile is
        // ignored.
        canvas.drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas can) {
        if (!hidden) {
            // Guides are drawn only if the view has never been animated or showAll is on.
            if (!animated || showAll) {
                // guide paths of every step up to and including the current one
                if (strokes != null && strokes.size() > visibleCount) {
                    // The size check above makes index visibleCount valid. For example,
                    // visibleCount 2 draws steps 0, 1 and 2 and needs at least 3 groups.
                    for (int i = 0; i < visibleCount + 1; i++) {
                        ThumbnailLoader.PathGroup group = (ThumbnailLoader.PathGroup) strokes.get(i);
                        for (int j = 0; j < group.getSegmentCount(); j++) {
                            can.drawPath(group.getSegment(j).path, paint);
                        }
                    }
                }
            }
            // The bitmap is drawn after the guides, so its content covers them.
            can.drawBitmap(bitmap, 0, 0, null);
        }
    }


    /**
     * The new Canvas wraps the caller's bitmap, which must be mutable. The guide paint is still
     * the one from setSize.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(this.bitmap);
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /**
     * Marks the view shown, finished and animated, then clears the canvas. An image decoded from
     * the file is stretched over the whole canvas; for example, 500x500 onto 1000x800 scales x by
     * 2 and y by 1.6. The draw filter stays on this canvas for all later draws.
     */
    public void setPainting(String imagePath) {
        hidden = false;
        finished = true;
        animated = true;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (imagePath != null) {
            Bitmap overlay = BitmapFactory.decodeFile(imagePath);
            if(overlay != null) {
                Rect src = new Rect(0,
                        0,
                        overlay.getWidth(),
                        overlay.getHeight());
                Rect dest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(overlay, src, dest, paint);
            }
        }
        // The redraw is posted to the view's message queue rather than called here directly.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
