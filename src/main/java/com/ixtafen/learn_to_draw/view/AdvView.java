/*
 * Placeholder view whose height tracks the ad banner. AdvView reads a hideWhenNoAd flag from XML
 * once, at construction. Each measure pass then checks that flag against three AppState fields to
 * pick either a 1px height or the banner height from AdBannerLoader. Width always comes straight
 * from the parent's spec.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.learn_to_draw.R;

import state.AppState;

import com.ixtafen.ad.base.AdBannerLoader;

/**
 * Placeholder view that takes the height of the ad banner, or collapses to 1px
 * when ads are off and the hideWhenNoAd attribute allows it.
 */
public class AdvView extends View {
    /**
     * Defaults to true, so a layout that omits the attribute can still collapse when the AppState
     * conditions hold.
     */
    private boolean hideWhenNoAd = true;

    public AdvView(Context context) {
        this(context, null);
    }

    public AdvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);

    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only attributes actually set in XML or by the style appear in the index loop below. An
        // absent hideWhenNoAd keeps the field's default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvView, defStyleAttr, 0);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.AdvView_hideWhenNoAd) {
                    hideWhenNoAd = a.getBoolean(attr, true);
                }
            }
            // The TypedArray is returned to the shared pool. It must not be read after this call.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Collapse needs all three at once: ads off (noAd or vip), this view allowing it, and the
        // global collapseAdView switch. For example, with vip true but collapseAdView false, the
        // view keeps the full banner height.
        if ((AppState.noAd || AppState.vip) && hideWhenNoAd && AppState.collapseAdView) {
            // The height is 1 rather than 0, so the view still takes part in layout.
            setMeasuredDimension(width, 1);
        } else {
            setMeasuredDimension(width, AdBannerLoader.getBannerHeight(getContext()));
        }

    }
}
