/*
 * Swatch view that draws a color chip from three drawable layers composed into one offscreen
 * bitmap. The layers are a bottom image, a middle shape tinted with the chosen color, and a top
 * image. setColor rebuilds the composition and onDraw copies it to the screen. The view's size is
 * fixed by the bottom drawable.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.learn_to_draw.R;

public class ColorView extends View {
    private Bitmap bottomBitmap;
    private Bitmap colorBitmap;
    private Bitmap topBitmap;
    private Bitmap composedBitmap;
    private Canvas composedCanvas;
    private Canvas colorCanvas;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }

    private void loadBitmaps() {
        bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_bottom);
        // The composed bitmap takes the bottom image's size. Until setColor runs, it holds only
        // the bottom layer.
        composedBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        composedCanvas = new Canvas(composedBitmap);
        composedCanvas.drawBitmap(bottomBitmap, 0, 0, null);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_color);
        // The shape is copied into a new ARGB_8888 bitmap because a Canvas needs a mutable bitmap,
        // which BitmapFactory.decodeResource does not return by default.
        colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        colorCanvas = new Canvas(colorBitmap);
        colorCanvas.drawBitmap(bitmap, 0, 0, null);

        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(composedBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored and the bitmap size always wins.
        setMeasuredDimension(composedBitmap.getWidth(), composedBitmap.getHeight());
    }

    public void setColor(int color) {
        // Clearing first keeps an earlier color from showing through the new one.
        composedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        composedCanvas.drawBitmap(bottomBitmap, 0, 0, null);

        // SRC_IN repaints only the shape's existing pixels with the color. For an opaque color,
        // the shape's alpha outline is unchanged.
        colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        composedCanvas.drawBitmap(colorBitmap, 0, 0, null);
        composedCanvas.drawBitmap(topBitmap, 0, 0, null);
        invalidate();
    }
}
