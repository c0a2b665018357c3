/*
 * Stamps a single sticker image at the first point of each action. Once the action holds exactly
 * one point, draw computes a square destination around that point, with a half-size from a Random
 * seeded by the position. It rotates the canvas by a random angle from -60 to 59 degrees about the
 * square's centre, draws one of five decoded images there and restores the canvas. It also records
 * a spacing and the point in pointDistance and lastPoint for isDrawNextPoint, which compares
 * squared distances so no square root is needed.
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

public class Heart extends BaseBrush<BaseAction> {

    private static final String TAG = "Car";
    private Paint bitmapPaint;
    private Bitmap[] bitmaps;
    private Rect srcRect;
    private Rect dstRect;
    private int size;
    private int range;
    private float pointDistance;

    public Heart(Context context) {
        super(context);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

        int[] drs = {R.drawable.ic_heart_draw_1, R.drawable.ic_heart_draw_2, R.drawable.ic_heart_draw_3, R.drawable.ic_heart_draw_4, R.drawable.ic_heart_draw_5};
        bitmaps = new Bitmap[drs.length];
        for (int i = 0; i < drs.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), drs[i]);
        }
        // All five images are drawn through this one source rectangle, sized from the first.
        srcRect = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        dstRect = new Rect();
        // Eight times 2dp, falling back to 16 px if that rounds to 0.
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
            // size falls from range to 2*range - 1, so with range 32 a sticker spans 64 to 126 px;
            // seeding with the position makes the same spot always give the same size, and an int
            // overflow in x*y<<3 just wraps to another seed.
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

            // save and restore keep the rotation from affecting anything drawn later on this
            // canvas.
            canvas.save();
            float angle = new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(120) - 60;
            canvas.rotate(angle, (dstRect.left + dstRect.right) / 2f, (dstRect.top + dstRect.bottom) / 2f);

            canvas.drawBitmap(bitmaps[new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(bitmaps.length)], srcRect, dstRect, bitmapPaint);

            canvas.restore();

            try {
                // size() is 1 in this branch, so the seed is always 1024 and the spacing is one
                // fixed value per range; range 32 gives a value from 16 to 111.
                pointDistance = new Random(size() << 10).nextInt(range * 3) + range / 2;
            } catch (IllegalArgumentException e) {
                pointDistance = new Random(size() + 1).nextInt(range * 3) + range / 2;
            }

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
