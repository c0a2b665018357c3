/*
 * Category list screen. It builds one list fragment per category into a tabbed pager, passing each
 * fragment the category id and the colour-or-learn mode. When the intent carries a positive left
 * coordinate, a snapshot of the content is animated in through AnimatorView on first focus and
 * animated out again on back press. The AnimatorStateListener callbacks switch visibility between
 * the content and the animator and, after the exit, start MainActivity. Billing callbacks persist
 * the no-ad flag and refresh the lists, an interstitial may be shown after the pager is built, and
 * a restore from saved state relaunches StartActivity instead.
 */
package com.ixtafen.learn_to_draw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.billing.BillingItem;
import com.ixtafen.billing.BillingListener;
import com.ixtafen.billing.GooglePlayBilling;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.frgment.SvgListFragment;
import com.ixtafen.learn_to_draw.view.AnimatorView;
import com.ixtafen.learn_to_draw.widget.Commodity;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.util.PermissionsUtil;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import state.AppState;
import app.media.Analytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.ads.AdTracker;
import com.ixtafen.learn_to_draw.frgment.SvgPagerAdapter;
import app.ads.AdManager;
import gallery.GalleryHelper;
import app.model.Category;
import app.repository.CategoryRepository;
import app.media.PrefsHelper;

public class GroupsActivity extends BaseActivity implements AnimatorView.AnimatorStateListener, BillingListener {

/**
 * Read from the intent; it picks the toolbar title and is passed to every list fragment.
 */
private boolean colorMode;
protected ViewPager pager;
private TabLayout tabLayout;
private List titles;
private List fragments;
boolean needsRefresh = false;
private SvgListFragment firstFragment;
/**
 * Set by readIntentExtras when left is positive and cleared once the enter animation starts. While
 * it is set, initContent leaves main_content's visibility unchanged.
 */
private boolean pendingEnterAnim;
/**
 * Source rectangle for the enter and exit animations, taken from the intent with -1 as the
 * default. Only a positive left turns the animations on.
 */
private int left;
private int top;
private int right;
private int bottom;
private SvgPagerAdapter pagerAdapter;

@Override
public int getLayoutId() {
    return R.layout.activity_painting_list;
}

@Override
protected boolean shouldInitToolbar() {
    return true;
}

@Override
public void initContent() {

    // Keeps two pages on each side of the current one alive.
    pager.setOffscreenPageLimit(2);
    this.titles = new ArrayList<>();
    this.fragments = new ArrayList<>();
    List<Category> categories = new CategoryRepository().loadCategories();
    String[] titleArray = getResources().getStringArray(com.teldarix.learn_to_draw.res.R.array.list_name);
    for (int i = 0; i < categories.size(); i++) {
        Category category = categories.get(i);
        // Titles come from the resource array by index, and categories past its end use their own
        // display text; with 3 array entries and 5 categories, indices 3 and 4 fall back.
        titles.add(i >= titleArray.length ? category.getDisplayText() : titleArray[i]);
        TabLayout.Tab tab = tabLayout.newTab().setText(i >= titleArray.length ? category.getDisplayText() : titleArray[i]);
        tabLayout.addTab(tab);
        SvgListFragment fl = new SvgListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", category.getId());
        bundle.putBoolean("colorMode", colorMode);
        fl.setArguments(bundle);
        fragments.add(fl);
        // The first fragment is kept for animateIn and starts with its list hidden until then.
        if (i == 0) {
            firstFragment = fl;
            firstFragment.hideList(true);
        }
    }
    pagerAdapter = new SvgPagerAdapter(getSupportFragmentManager(), fragments, titles);
    pager.setAdapter(pagerAdapter);
    boolean fixed = getResources().getBoolean(com.teldarix.learn_to_draw.res.R.bool.tab_fixed_scrollable);
    tabLayout.setTabMode(fixed ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    tabLayout.setupWithViewPager(pager);
    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The cast assumes the tab text is a String.
            Analytics.tabName = (String) tab.getText();

            // Only when the second page is current does it get a reload; every selection then
            // reports an ad show on the selected fragment.
            if (pager.getCurrentItem() == 1) {
                ((SvgListFragment) pagerAdapter.getItem(1)).reloadIfComplete();
            }
            ((SvgListFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition())).reportAdShow(false, 0);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    });

    if (!pendingEnterAnim) {
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
    }

    // Syncs the stored no-ad flag with billing before the interstitial check below, so ownership
    // found now already suppresses the ad.
    refreshAdState(GooglePlayBilling.Companion.isNoAdOwned());
    // Makes the first focus gain play firstFragment.animateIn when no enter animation is pending.
    needsRefresh = true;

    // The interval is in seconds and the elapsed time in milliseconds; the 1000L keeps the product
    // a long. With an interval of 60, more than 60000 ms must have passed.
    if (!AppState.noAd && !AppState.vip && !AppState.interstitialShown && System.currentTimeMillis() - AppState.lastInterstitialTime > AppState.interstitialIntervalSeconds * 1000L) {
        if (AdManager.isAdReady(AdType.INTERSTITIAL)) {
            HashMap<String, String> adParams = new HashMap<>();
            // The ready state here decides the flags value sent with the ad_call event below.
            if (AdManager.isAdReady(AdType.INTERSTITIAL)) {
                AdTracker.tracker.logShow("列表界面");
                adParams.put("flags", "has_ad");
                AdManager.showAd(AdType.INTERSTITIAL);
                Adjust.trackEvent(new AdjustEvent(getString(com.teldarix.learn_to_draw.res.R.string.adjust_interstitial)));
            } else {
                adParams.put("flags", "no_ad");
            }
            adParams.put("ad_type", "interstitial");
            adParams.put("ad_id", "列表界面");
            Analytics.trackEvent("ad_call", adParams);
        }
    }

}

@Override
public void initViews() {
    // Runs after initToolbar, so the support action bar already exists.
    getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_arrow_forward_black));
    pager = findViewById(R.id.pager);
    tabLayout = findViewById(R.id.tabs);

}

@Override
public void readIntentExtras(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
        // Drop saved fragment state so the fragments are created anew
        savedInstanceState.putParcelable("android:support:fragments", null);
    }
    this.colorMode = this.getIntent().getBooleanExtra("colorMode", false);
    left = this.getIntent().getIntExtra("left", -1);
    top = this.getIntent().getIntExtra("top", -1);
    right = this.getIntent().getIntExtra("right", -1);
    bottom = this.getIntent().getIntExtra("bottom", -1);
    // The -1 default, or any non-positive value, means the screen opens and closes without the
    // rectangle animation.
    if (left > 0) {
        pendingEnterAnim = true;
    }
}

@Override
public void initTitle() {
    toolbar.setTitle(getString(colorMode ? R.string.color : R.string.learn));
    Analytics.screenName = colorMode ? "填色" : "学画画";
}


public void purchaseVip() {
    // The result arrives through the BillingListener methods below; onPurchased and onRestored
    // both pass true to refreshAdState.
    GooglePlayBilling.Companion.getInstance().purchase(this, Commodity.VIP.getCommodityInfo(), null, this);
}

@Override
public boolean isConsumable(BillingItem item) {
    // Every item bought here is treated as non-consumable.
    return false;
}

@Override
public void onPurchased(BillingItem item) {
    refreshAdState(true);
}

@Override
public void onPurchaseFailed(BillingItem item) {

}

@Override
public void onTransitionStart(boolean isPushed) {
    // On a hide (isPushed false), the content is hidden and the animator view, which draws the
    // snapshot, is shown.
    if (!isPushed) {
        findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
        findViewById(R.id.animator_view).setVisibility(View.VISIBLE);
    }
}

@Override
public void finish() {
    super.finish();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
}

@Override
public void onRestored(BillingItem item) {
    refreshAdState(true);
}

@Override
public void onPurchaseCanceled(BillingItem item) {

}

@Override
public void onTransitionEnd(boolean isEnd) {
    // True shows the content, plays the first list's animation and releases the drawing cache.
    // False hides the animator and starts MainActivity rather than finishing this screen.
    if (isEnd) {
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        firstFragment.animateIn();
        findViewById(R.id.main_content).setDrawingCacheEnabled(false);
    } else {
        findViewById(R.id.animator_view).setVisibility(View.INVISIBLE);
        startActivity(new Intent(this, MainActivity.class));
    }
}

@Override
public void onMessage(int resID) {
    showMessageDialog(resID);
}

private void showMessageDialog(int resId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(resId);
    builder.setPositiveButton(R.string.sure, null);
    builder.show();
}

@Override
public void onSetupFinished() {

}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

}

@Override
public void onBackPressed() {
    // With an animation rectangle, back press only starts the hide animation from a fresh
    // snapshot; the rest happens in onTransitionEnd. Without one, the screen finishes with a fade.
    if (left > 0) {
        findViewById(R.id.main_content).setDrawingCacheEnabled(true);
        findViewById(R.id.main_content).buildDrawingCache();
        Bitmap bitmap = findViewById(R.id.main_content).getDrawingCache();
        AnimatorView animatorView = findViewById(R.id.animator_view);
        animatorView.setBitmap(bitmap);
        animatorView.setRect(left, top, right, bottom);
        animatorView.setListener(this);
        animatorView.hide();
    } else {
        finish();
    }
}

@Override
protected void onPause() {
    // The analytics agent is notified before the base pause logic runs.
    MobclickAgent.onPause(this);
    super.onPause();
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The resolver maps results to 1 for granted and 2 for denied; anything else goes to the base
    // handler.
    switch (PermissionsUtil.resolvePermissionResult(requestCode, grantResults)) {
        case 1: // permission granted
            File f = new File(savePath);
            // Only saves when savePath names an existing file; with the default empty path nothing
            // is saved on a grant.
            if (f.exists()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String saveName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "");
                // The module name with its spaces removed, then "_", a 14-digit yyyyMMddHHmmss
                // stamp and ".png".
                String name = saveName + "_" + simpleDateFormat.format(new Date()) + ".png";
                GalleryHelper.saveImage(this, savePath, getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), name, "image/png");
                Toast.makeText(this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
            }
            break;
        case 2: // permission denied
            Toast.makeText(this, getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
    }
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // A restore sets the restart flag, finishes any MainActivity instance, relaunches the start
    // screen and closes this one, so the list is never rebuilt from saved state.
    AppState.restarting = true;
    if (MainActivity.instance != null) {
        MainActivity.instance.finish();
    }
    launchWithTransmit(new Intent(this, StartActivity.class), true);
    finish();
}

@Override
protected void onResume() {
    MobclickAgent.onResume(this);
    super.onResume();
}

@Override
public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
        // Done on focus rather than in onCreate so main_content has been laid out when its drawing
        // cache is captured.
        if (pendingEnterAnim) {
            findViewById(R.id.main_content).setDrawingCacheEnabled(true);
            findViewById(R.id.main_content).buildDrawingCache();
            Bitmap bitmap = findViewById(R.id.main_content).getDrawingCache();
            AnimatorView animatorView = findViewById(R.id.animator_view);
            animatorView.setBitmap(bitmap);
            animatorView.setRect(left, top, right, bottom);
            animatorView.setListener(this);
            animatorView.show();
            pendingEnterAnim = false;
        } else if (needsRefresh) {
            firstFragment.animateIn();
        }
        // Cleared on every focus gain, so animateIn without an enter animation runs at most once
        // after initContent.
        needsRefresh = false;
    }
}

@Override
protected void onSaveInstanceState(Bundle outState) {
    // Instance state is deliberately not saved
}

/**
 * Empty by default; the permission handler saves only when this path names an existing file.
 */
public String savePath = "";

/**
 * The stored flag only ever moves from false to true here: when it is false and the purchase is
 * reported, it is set and persisted. Once ads are off or the user is VIP, every attached list
 * fragment is refreshed.
 */
private void refreshAdState(boolean iabPurchased) {
    if (!AppState.noAd) {
        if (iabPurchased != AppState.noAd) {
            AppState.noAd = iabPurchased;
            PrefsHelper.putBooleanPref(this, "noAD", iabPurchased);
        }
    }
    if (AppState.noAd || AppState.vip) {
        // Refresh all list fragments.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SvgListFragment) {
                ((SvgListFragment) f).refresh();
            }
        }
    }
}
}
