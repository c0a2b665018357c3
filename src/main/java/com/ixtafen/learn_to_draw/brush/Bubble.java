/*
 * Stamps a randomly chosen, randomly rotated bubble bitmap instead of a stroke. draw is replaced
 * entirely: a bubble appears only while the action holds exactly one point, and any other point
 * count draws nothing here.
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

public class Bubble extends BaseBrush<BaseAction> {
	private static final String TAG = "Car";
	private Rect srcRect, dstRect;
	private int range;
	private Bitmap[] bitmaps;
	private Paint bitmapPaint;
	private int size;
	private float pointDistance;//随机出来的距离

	public Bubble(Context context) {
		super(context);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
		bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
		int[] resIds = new int[]{R.drawable.ic_bubble_draw_1, R.drawable.ic_bubble_draw_2, R.drawable.ic_bubble_draw_3, R.drawable.ic_bubble_draw_4, R.drawable.ic_bubble_draw_5};
		bitmaps = new Bitmap[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resIds[i]);
		}
		srcRect = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
		dstRect = new Rect();

		// Base half-size in pixels, eight times the 2dp dimension; bubble half-sizes fall in
		// [range, 2*range), and a non-positive result falls back to 16.
		range = (int) (mContext.getResources().getDimension(R.dimen.dimen_2dp) * 8);

		if (range <= 0)
			range = 16;
	}

	private boolean isDrawNextPoint() {
		float dx = getPosPointFromEnd(0).getX() - lastPoint.getX();
		float dy = getPosPointFromEnd(0).getY() - lastPoint.getY();
		return dx * dx + dy * dy > pointDistance * pointDistance;
	}

	//更新dstrect并且更新边界
	private void updateDstRect() {
		int x = (int) getPosPointFromEnd(0).getX();
		int y = (int) getPosPointFromEnd(0).getY();
		try {
			// The seed is x*y shifted left by three, so one position always gives the same size;
			// with range 16 it lies between 16 and 31.
			size = new Random((x * y << 3)).nextInt(range) + range;
		} catch (IllegalArgumentException e) {
			long random = x * y << 3;
			if (random <= 0)
				random = -random;
			size = new Random(random).nextInt(range) + range;
		}
		// The stamp spans size pixels on each side of the point, and the bounds grow by the same
		// amount.
		dstRect.set(x - size, y - size, x + size, y + size);
		updateBoundary(x, y, size);
	}

	@Override
	public void draw(Canvas canvas) {
		if (size() == 1) {
			updateDstRect();
			//旋转图片
			canvas.save();
			// The angle and the bitmap index share one seed, current time plus left*top, which
			// gives a rotation of -60 to 59 degrees about the rectangle's centre.
			float degree = new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(120) - 60;
			canvas.rotate(degree, (dstRect.left + dstRect.right) / 2f, (dstRect.top + dstRect.bottom) / 2f);
			canvas.drawBitmap(bitmaps[new Random(System.currentTimeMillis() + dstRect.left * dstRect.top).nextInt(bitmaps.length)], srcRect, dstRect, bitmapPaint);
			canvas.restore();
			try {
				pointDistance = new Random(size() << 10).nextInt(range * 3) + range / 2;
			} catch (IllegalArgumentException e) {
				pointDistance = new Random((size() + 1)).nextInt(range * 3) + range / 2;
			}
			// lastPoint now refers to the stored point object itself, not to the separate copy
			// that BaseBrush made.
			lastPoint = getPosPointFromEnd(0);
		}
	}

	@Override
	public boolean isChartlet() {
		return true;
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
	}

}
