/*
 * Image view that fills the ad banner's slot at whatever width the parent offers. When the shared
 * AppState flags noAd or vip are set, it takes a 1px height instead and hides itself. Otherwise
 * its height comes from AdBannerLoader.getBannerHeight, so it matches the banner it sits behind.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import state.AppState;

import com.ixtafen.ad.base.AdBannerLoader;

/**
 * Background area reserved for the ad banner; collapses when ads are off.
 */
public class AdvBgView extends ImageView {

    public AdvBgView(Context context) {
        this(context, null);
    }

    public AdvBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass result is replaced in both branches below; the call is kept so
        // ImageView's own measuring still runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // This class never sets the view back to visible. Once either flag has made it GONE, it
        // stays GONE even if the flags clear later.
        if (AppState.noAd || AppState.vip) {
            setMeasuredDimension(width, 1);
            setVisibility(GONE);
            return;
        }

        setMeasuredDimension(width, AdBannerLoader.getBannerHeight(getContext()));
    }
}
