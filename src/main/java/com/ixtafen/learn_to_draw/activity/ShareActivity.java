/*
 * Shows a finished drawing from the image path passed in the intent, lets the user save it to the
 * gallery or hand it to a share target, and may show an interstitial ad when the screen was opened
 * with a save request. readIntentExtras stores the save flag that initContent later checks, so the
 * flag only takes effect if the base class calls them in that order. Saving goes through a
 * storage-permission check in onClick, and onRequestPermissionsResult repeats the save when the
 * permission answer arrives. Restoring saved state restarts the app from StartActivity instead of
 * rebuilding this screen.
 */
package com.ixtafen.learn_to_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.util.PermissionsUtil;
import com.safedk.android.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import state.AppState;
import app.media.Analytics;
import app.ads.AdTracker;
import app.ads.AdManager;
import gallery.GalleryHelper;

import app.media.ImageLoader;
import app.media.ShareHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * File path of the image to show and save; set from the "imgPath" extra in initContent and
     * used by every save and share path.
     */
    private String imagePath;
    /**
     * True when the caller passed the "save" extra; it only gates the interstitial ad in
     * initContent.
     */
    private boolean saveRequested = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initContent() {
        imagePath = getIntent().getStringExtra("imgPath");
        ImageLoader.getInstance().display(imagePath, (ImageView) findViewById(R.id.img), 0, 0);

        if (saveRequested) {
            // The ad is considered only when none of the three global flags (vip, interstitial
            // already shown, no-ad) is set.
            if (!AppState.vip && !AppState.interstitialShown && !AppState.noAd) {
                // 控制广告展示频率
                if (System.currentTimeMillis() - AppState.lastInterstitialTime > AppState.interstitialIntervalSeconds * 1000L) {
                    // Elapsed milliseconds were compared with the interval converted from seconds,
                    // where 1000L keeps the product in long arithmetic; with an interval of 60
                    // more than 60000 ms must have passed since lastInterstitialTime. An ad_call
                    // event is then logged whether or not an ad was ready.
                    HashMap flags = new HashMap<>();
                    if (AdManager.hasAd(AdType.INTERSTITIAL)){
                        AdTracker.tracker.logShow("分享界面");
                        flags.put("flags", "has_ad");
                        AdManager.showAd(AdType.INTERSTITIAL);
                        Adjust.trackEvent(new AdjustEvent(getString(com.teldarix.learn_to_draw.res.R.string.adjust_interstitial)));
                    } else {
                        // No interstitial is loaded, so nothing is shown, but the call is still
                        // recorded as no_ad.
                        flags.put("flags", "no_ad");
                    }
                    flags.put("ad_type", "interstitial");
                    flags.put("ad_id", "分享界面");
                    Analytics.logEvent("ad_call", flags);
                }
            }
        }
    }

    @Override
    public void initViews() {
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_clear_black));

        findViewById(R.id.share_fb).setOnClickListener(this);
        findViewById(R.id.share_google).setOnClickListener(this);
        findViewById(R.id.share_ins).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        findViewById(R.id.share_twi).setOnClickListener(this);
        findViewById(R.id.save).setVisibility(View.VISIBLE);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {
        // Defaults to false, so the ad branch in initContent is skipped unless the caller
        // explicitly asks for a save.
        saveRequested = getIntent().getBooleanExtra("save", false);
    }

    @Override
    public void initTitle() {
        toolbar.setTitle(getString(R.string.share));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            // 0 saves the image at once and 2 shows the failure toast; any other value does
            // nothing here.
            int state = PermissionsUtil.checkStoragePermission(this);
            if (state == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // The name is the module name with spaces removed, an underscore, a 14-digit local
                // timestamp and .png, so a module name of "Draw It" gives "DrawIt_" plus the
                // timestamp; two saves within the same second produce the same name.
                String fileName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "") + "_" + sdf.format(new Date()) + ".png";
                // The module name with its spaces kept is passed as the third argument, next to
                // the space-free file name.
                GalleryHelper.saveImage(this, imagePath, getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), fileName, "image/png");

                Toast.makeText(this, R.string.success_save, Toast.LENGTH_SHORT).show();
            } else if (state == 2) {
                Toast.makeText(this, getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every other registered view is one of the share buttons set up in initViews;
            // ShareHelper receives the clicked view id to pick the target.
            ShareHelper.shareTo(v.getId(), this, imagePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On state 1 the save from onClick is repeated, 2 reports failure, and any other value is
        // passed on to the superclass.
        int state = PermissionsUtil.resolvePermissionResult(requestCode, grantResults);
        if (state == 1) {
            File file = new File(imagePath);
            // Unlike the direct save in onClick, this path checks that the file exists first and
            // does nothing if it is gone.
            if (file.exists()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "") + "_" + sdf.format(new Date()) + ".png";
                GalleryHelper.saveImage(this, imagePath, getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), fileName, "image/png");
                Toast.makeText(this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
            }
        } else if (state == 2) {
            Toast.makeText(this, getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The toolbar's home item, which goes back to the home screen. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; it opens MainActivity without finishing this screen,
        // and other items go to the superclass.
        if (item.getItemId() == R.id.menu_home) {
            startActivitySafely(this, new Intent(this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Reports the pause to the analytics SDK before the framework's own handling; onResume
        // mirrors it.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system recreated this screen from saved state, so the app restarts from the splash
        // screen: the restarting flag is set, any live MainActivity is closed, StartActivity is
        // launched and this activity finishes.
        AppState.restarting = true;
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        Intent intent = new Intent(this, StartActivity.class);
        launchWithTransmit(intent, true);
        finish();
    }

    // Logs the call, then starts the activity; a null intent is ignored
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
