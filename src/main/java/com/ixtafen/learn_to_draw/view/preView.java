/*
 * Shows an image and draws over it a border in the primary color plus a small corner patch from a
 * prepared mask bitmap. The paint is configured once, used to build the mask, then reset to a
 * stroke for drawing the border.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtafen.learn_to_draw.R;

public class preView extends AppCompatImageView {

    private int strokeWidth;
    private Paint paint;
    private Bitmap maskBitmap;
    private Rect clipRect;

    public preView(Context context) {
        this(context, null);
    }

    public preView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public preView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(com.teldarix.learn_to_draw.res.R.color.color_primary));
        // Square mask of twice the 1 dp width, filled with the primary color; a circle of radius
        // strokeWidth centred on its top-left corner is cleared, leaving a transparent quarter
        // circle there.
        maskBitmap = Bitmap.createBitmap(strokeWidth * 2, strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawColor(getResources().getColor(com.teldarix.learn_to_draw.res.R.color.color_primary));
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(0, 0, strokeWidth, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the view edge, so half of its 2 dp width is clipped and a 1 dp
        // border remains visible.
        paint.setStrokeWidth(strokeWidth * 2);
        paint.setXfermode(null);
        clipRect = new Rect();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        clipRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(clipRect, paint);
        if (maskBitmap != null) {
            // Places the mask flush in the bottom-right corner of the canvas.
            canvas.drawBitmap(maskBitmap, canvas.getWidth() - maskBitmap.getWidth(),
                    canvas.getHeight() - maskBitmap.getHeight(), null);
        }
    }
}
