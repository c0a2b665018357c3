/*
 * Image view that keeps its bitmap's aspect ratio at whatever width it is given. After the usual
 * measure it sets the height to bitmap height × width ÷ bitmap width, and FIT_XY stretches the
 * image to fill exactly that box. An optional filter attribute turns bitmap filtering on for that
 * scaling. Drawables that are not BitmapDrawable keep the size the superclass measured.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtafen.learn_to_draw.R;

public class FitImageView extends AppCompatImageView {
    private boolean filterEnabled;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filterEnabled = false;
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitImageView, defStyleAttr, 0);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.FitImageView_filter) {
                    filterEnabled = a.getBoolean(attr, false);
                }
            }
            a.recycle();
        }
        // This runs after the superclass constructor has read its attributes, so it overrides any
        // scaleType set in XML.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The filter flag is reapplied on every measure, so it also covers drawables set after
            // construction.
            drawable.setFilterBitmap(filterEnabled);
            // Multiplying before dividing keeps integer precision. Example: width 1080 with a
            // 400×300 bitmap gives 300*1080/400 = 810.
            setMeasuredDimension(width, (bitmap.getHeight() * width) / bitmap.getWidth());
        }
    }
}
