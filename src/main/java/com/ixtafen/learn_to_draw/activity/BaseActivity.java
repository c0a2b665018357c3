/*
 * Base for the app's screens. onCreate runs a fixed chain of overridable hooks: readIntentExtras,
 * setting the layout, registering an ad listener, initData, the optional toolbar setup, initViews,
 * then initContent. Subclasses fill in only the hooks they need. The lifecycle methods also manage
 * an optional banner ad: it is shown on resume when ads are enabled, hidden on pause and destroyed
 * on destroy. A static flag shared by every screen is raised on pause while ads are on and cleared
 * on stop.
 */
package com.ixtafen.learn_to_draw.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.ixtafen.ad.base.AdBannerLoader;
import com.ixtafen.ad.base.AdBase;
import com.ixtafen.billing.GooglePlayBilling;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.transmit.TransmitActivity;

import state.AppState;
import app.ads.AdTracker;
import app.ads.AdManager;

public class BaseActivity extends TransmitActivity {

	/**
	 * Nothing in this class assigns it, and every use below checks it for null first, so a screen
	 * without a banner just leaves it null.
	 */
	public AdBase bannerAd;
protected LayoutInflater inflater;
protected Toolbar toolbar;

    /**
     * Zero or less means onCreate sets no content view; subclasses return a layout resource id.
     */
    public int getLayoutId() {
        return 0;
    }

protected boolean shouldInitToolbar() {
    return true;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before setContentView and the other hooks, so a subclass can read its intent or change
    // the saved bundle before any view or fragment exists.
    readIntentExtras(savedInstanceState);//读取传入的参数

    if (getLayoutId() > 0) {
        setContentView(getLayoutId());
    }

    // A new AdTracker is registered with AdManager every time any screen is created.
    AdManager.addListener(new AdTracker());

    inflater = getLayoutInflater();
    initData(savedInstanceState);
    // Comes after initData and before initViews, so initTitle sees the found toolbar and initViews
    // can already use the support action bar.
    if (shouldInitToolbar()) {
        initToolbar();
    }
    initViews();
    initContent();
}

    private void initToolbar() {
        // The layout must contain R.id.tool_bar, because the support action bar is read right
        // after setSupportActionBar.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initTitle();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

protected void initData(Bundle savedInstanceState) {

}

public void initContent() {

}

public void initViews() {

}

@Override
protected void onDestroy() {
    super.onDestroy();
    if (bannerAd != null) {
        bannerAd.destroy();
    }
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        // 返回键
        onBackPressed();
    }
    return super.onOptionsItemSelected(item);
}

@Override
protected void onPause() {
    super.onPause();
    // The flag is raised only when ads are neither switched off nor skipped for VIP users.
    if (!AppState.noAd && !AppState.vip) {
        BaseActivity.pausedFlag = 1;
    }
    if (!AppState.noAd && bannerAd != null) {
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root);
        bannerAd.hideBanner(viewGroup);
    }
}

@Override
protected void onResume() {
    super.onResume();

    // Both the stored no-ad flag and the billing ownership check must allow ads. The banner slot
    // gets its height from the loader before it is made visible, and the ad is anchored to the
    // bottom of R.id.root.
    if (!AppState.noAd && !GooglePlayBilling.Companion.isNoAdOwned()) {
        final AdBase finalBannerAd = bannerAd;
        final View bannerView = findViewById(R.id.banner);
        if (bannerView != null && finalBannerAd != null) {
            ViewGroup.LayoutParams params = bannerView.getLayoutParams();
            params.height = AdBannerLoader.INSTANCE.getBannerHeight(this);
            bannerView.setLayoutParams(params);
            bannerView.setVisibility(View.VISIBLE);
            finalBannerAd.showBanner((ViewGroup) findViewById(R.id.root), Gravity.BOTTOM);
        }
    }
}

/**
 * Static, so one value is shared by all screens: 1 between an ad-enabled pause and the next stop,
 * 0 otherwise.
 */
public static int pausedFlag;

@Override
protected void onStart() {
    super.onStart();
    // The ad platform's launch flow runs on the first screen started, then binds the ads to each.
    AdBannerLoader.showBanner(this);
}

@Override
protected void onStop() {
    super.onStop();
    if (BaseActivity.pausedFlag == 1) {
        BaseActivity.pausedFlag = 0;
    }
}

public void readIntentExtras(Bundle savedInstanceState) {

}

public void initTitle() {

}

}
