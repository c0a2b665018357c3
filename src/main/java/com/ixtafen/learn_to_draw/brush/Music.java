/*
 * Stamps one sticker image at the first point of each action, since draw acts only while the
 * action holds exactly one point. It sizes a square around that point from a position-seeded
 * Random and rotates the canvas about the square's centre by a random angle from -60 to 59
 * degrees. It then draws one of five images into the square and restores the canvas. Finally it
 * stores a spacing and the point for isDrawNextPoint, which compares squared distances.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;

import java.util.Random;

public class Music extends BaseBrush<BaseAction> {

    private static final String TAG = "Car";
    private Paint bitmapPaint;
    private Bitmap[] bitmaps;
    private Rect srcRect;
    private Rect dstRect;
    private int size;
    private int range;
    private float pointDistance;

    public Music(Context context) {
        super(context);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

        int[] drs = {R.drawable.ic_music_draw_1, R.drawable.ic_music_draw_2, R.drawable.ic_music_draw_3, R.drawable.ic_music_draw_4, R.drawable.ic_music_draw_5};
        bitmaps = new Bitmap[drs.length];
        for (int i = 0; i < drs.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), drs[i]);
        }
        // One source rectangle, sized from the first image, serves all five.
        srcRect = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        dstRect = new Rect();
        // Eight times 2dp; if that truncates to 0 it becomes 16, so nextInt always gets a positive
        // bound.
        range = (int) (mContext.getResources().getDimension(R.dimen.dimen_2dp) * 8);
        if (range <= 0) range = 16;
    }

    private boolean isDrawNextPoint() {
        float dx = getPosPointFromEnd(0).getX() - lastPoint.getX();
        float dy = getPosPointFromEnd(0).getY() - lastPoint.getY();
        return dx * dx + dy * dy > pointDistance * pointDistance;
    }

    private void updateDstRect() {
        int x = (int) getPosPointFromEnd(0).getX();
        int y = (int) getPosPointFromEnd(0).getY();
        try {
            // nextInt(range) + range puts size between range and 2*range - 1; e.g. range 32 gives
            // squares 64 to 126 px wide, and the same position always yields the same size.
            size = new Random(x * y << 3).nextInt(range) + range;
        } catch (IllegalArgumentException e) {
            long seed = x * y << 3;
            if (seed <= 0) seed = -seed;
            size = new Random(seed).nextInt(range) + range;
        }
        dstRect.set(x - size, y - size, x + size, y + size);

        updateBoundary(x, y, size);
    }

    @Override
    public void draw(Canvas canvas) {
        if (size() == 1) {
            updateDstRect();

            canvas.save();
            // Same seed expression as the image choice below, so the angle and the image both
            // depend on the time and the square's corner.
            float angle = new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(120) - 60;
            canvas.rotate(angle, (dstRect.left + dstRect.right) / 2f, (dstRect.top + dstRect.bottom) / 2f);

            canvas.drawBitmap(bitmaps[new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(bitmaps.length)], srcRect, dstRect, bitmapPaint);

            canvas.restore();

            try {
                // Because size() is 1 here the seed is always 1024, giving one fixed spacing
                // between range/2 and range*3 + range/2 - 1.
                pointDistance = new Random(size() << 10).nextInt(range * 3) + range / 2;
            } catch (IllegalArgumentException e) {
                pointDistance = new Random(size() + 1).nextInt(range * 3) + range / 2;
            }

            // Anchors the distance check in isDrawNextPoint at this stamp.
            lastPoint = getPosPointFromEnd(0);
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }

    @Override
    public boolean isChartlet() {
        return true;
    }
}
