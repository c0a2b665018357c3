/*
 * Image brush that stamps a small copy of its bitmap at a jittered position and a random angle for
 * each dot, spaced one dp apart.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.ixtafen.learn_to_draw.R;

import java.util.Random;

public class Crayon extends BaseImgBrush {

	public Crayon(Context context) {
		super(context);
	}

	@Override
	protected int getDrawableId() {
        return R.drawable.labi;
	}

	@Override
	public void drawLinePoint(Canvas canvas, float x, float y, float s) {
		float scale = radius * getScale() * s;
		// The jitter half-width is 0.7dp rounded, at least 1 pixel. Seeds come from the integer
		// coordinates, so each shift repeats per position and ranges from -offset to offset-1.
		int offset = (int) (dimen_1dp * 0.7f + 0.5f);
		if (offset <= 0)
			offset = 1;
        float newX = x + new Random((int) x << 10).nextInt(offset * 2) - offset;
        float newY = y + new Random((int) y << 10).nextInt(offset * 2) - offset;
        //随机生成方向
		canvas.save();
		canvas.rotate(new Random().nextInt(360), x, y);
        int left = (int) (newX - scale);
        int right = (int) (newX + scale);
        int top = (int) (newY - scale);
        int bottom = (int) (newY + scale);
        dstRect.set(left, top, right, bottom);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
		canvas.restore();
        // The bounds use the point before jitter, padded by the jitter width.
        updateBoundary(x, y, (int) (scale + offset));
	}

	@Override
	protected float getPointDistance() {
		return dimen_1dp;
	}

	@Override
	protected float getScale() {
		return 0.3f;
	}

}
