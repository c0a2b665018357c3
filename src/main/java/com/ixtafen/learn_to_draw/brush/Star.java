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

/**
 * Magic pen: stamps one randomly rotated star image per stroke, like Bubble, Music and Heart.
 */
public class Star extends BaseBrush<BaseAction> {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dstRect = new Rect();
    private final Bitmap[] bitmaps;
    private final Rect srcRect;
    private final int range;

    public Star(Context context) {
        super(context);
        int[] resIds = getDrawableIds();
        bitmaps = new Bitmap[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resIds[i]);
        }
        srcRect = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        // Eight times 2dp, falling back to 16 px if that rounds to 0.
        int r = (int) (mContext.getResources().getDimension(R.dimen.dimen_2dp) * 8);
        range = r > 0 ? r : 16;
    }

    protected int[] getDrawableIds() {
        return new int[]{R.drawable.ic_star_draw_1, R.drawable.ic_star_draw_2, R.drawable.ic_star_draw_3, R.drawable.ic_star_draw_4, R.drawable.ic_star_draw_5};
    }

    /**
     * Only the first point of a stroke stamps an image: half-size range..2*range-1 seeded from the
     * position, turned by -60 to 59 degrees about its centre.
     */
    @Override
    public void draw(Canvas canvas) {
        if (size() != 1) {
            return;
        }
        int x = (int) getPosPointFromEnd(0).getX();
        int y = (int) getPosPointFromEnd(0).getY();
        int size = new Random(x * y << 3).nextInt(range) + range;
        dstRect.set(x - size, y - size, x + size, y + size);
        updateBoundary(x, y, size);

        Random random = new Random(System.currentTimeMillis() + dstRect.left * dstRect.top);
        canvas.save();
        canvas.rotate(random.nextInt(120) - 60, x, y);
        canvas.drawBitmap(bitmaps[random.nextInt(bitmaps.length)], srcRect, dstRect, bitmapPaint);
        canvas.restore();
    }

    @Override
    public boolean isChartlet() {
        return true;
    }
}
