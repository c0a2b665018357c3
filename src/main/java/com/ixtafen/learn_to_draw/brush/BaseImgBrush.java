/*
 * Base for brushes that stamp a resource bitmap instead of circles. Each dot from BaseBrush
 * becomes a square copy of the bitmap centred on the point, sized from half the bitmap width times
 * getScale and the velocity factor.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.BaseAction;

import app.media.ColorPalette;

public abstract class BaseImgBrush extends BaseBrush<BaseAction> {
    private static final String TAG = "BaseImgBrush";

    protected Bitmap mBitmap;//给用户使用的素材图
    protected Rect srcRect;
    protected RectF dstRect;
    protected int radius;
    protected float dimen_1dp;

	public BaseImgBrush(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), getDrawableId());
		srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        dstRect = new RectF();
        // This class's own radius field, taken from the bitmap width, separate from the action
        // radius that getRadius returns.
        radius = mBitmap.getWidth() / 2;
        dimen_1dp = mContext.getResources().getDimension(R.dimen.dimen_1dp);
	}

    protected abstract int getDrawableId();

    protected float getScale() {
		return 0.75f;
	}

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    @Override
    protected void drawCirclePoint(Canvas canvas) {
        drawLinePoint(canvas, getPosPoint(0).getX(), getPosPoint(0).getY());
    }

	@Override
	public void drawLinePoint(Canvas canvas, float x, float y, float s) {
        // For a 40-pixel-wide bitmap, radius 20 times 0.75 gives a half-size of 15 at s=1, so the
        // stamp is 30 by 30.
        float scale = radius * getScale() * s;
        dstRect.set(x - scale, y - scale, x + scale, y + scale);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        updateBoundary(x, y, scale);
	}

    @Override
    protected float getPointDistance() {
        return 2;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // The tinted bitmap replaces the source, so later stamps use the new color.
        mBitmap = ColorPalette.tint(mBitmap, color);
    }
}
