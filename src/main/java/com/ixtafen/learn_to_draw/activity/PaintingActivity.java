/*
 * Runs the drawing screen. It loads a saved artwork or a template chosen by the intent, connects
 * the pen views and color selectors to the painting view, and switches between a step-by-step
 * drawing mode and a coloring mode. Saving runs on a background thread that writes several bitmap
 * layers, then posts messages to a main-looper handler; that handler dismisses the progress
 * dialog, opens the share screen or exits, and broadcasts a save event. A guide loop bounces the
 * next-step button through the same handler until a step count is reached, then flies the button
 * onto the mode icon. Undo, redo and save flags live in fields and reach the menu through
 * invalidateOptionsMenu.
 */
package com.ixtafen.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.ad.base.AdBannerLoader;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.brush.Eraser;
import com.ixtafen.learn_to_draw.dialog.CustomAdDialogView;
import com.ixtafen.learn_to_draw.view.ColorSelectorView;
import com.ixtafen.learn_to_draw.view.PaintingView;
import com.ixtafen.learn_to_draw.view.PenView;
import com.ixtafen.learn_to_draw.widget.AnimationEndListener;
import com.ixtafen.learn_to_draw.widget.PenEnum;
import com.ixtafen.sdkx.AdType;
import com.safedk.android.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import state.AppState;
import app.media.Analytics;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.ads.AdTracker;
import app.ads.AdManager;
import app.model.Image;
import app.model.Svg2;
import app.repository.ArtworkRepository;
import app.repository.SvgListRepository;
import app.media.BitmapSaver;
import app.media.ImageLoader;
import app.media.PrefsHelper;

public class PaintingActivity extends BaseActivity implements PenView.PenRequestListener, PaintingView.PaintingListener, ColorSelectorView.ColorChangeListener, View.OnClickListener, Handler.Callback {

    private static final int MSG_NEXT_STEP_GUIDE = 5;
    private static final int MSG_TO_COLOR_GUIDE = 3;
    private static final int MSG_BACK_HOME = 6;
    private static final int MSG_FALSE_CALL_BACK = 4;
    private static final int MSG_SAVE_FALSE_CALL_BACK = 7;
    private static final int MSG_SAVE_ARTWORK = 9;
    private static final int MSG_COLOR_MODE_EVENT = 8;
    private PaintingView paintingView;
    /**
     * Bound to the main looper with this activity as callback, so the save thread's messages run
     * their UI work on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private ProgressDialog progressDialog;
    private ColorSelectorView colorSelector;
    private Set penViews;
    /**
     * resumeTime is the moment of the last resume. pausedDuration adds up the active time from
     * resume to pause across earlier pauses, so the two together give total time on screen.
     */
    long resumeTime = 0;
    long pausedDuration = 0;
    private boolean shareLaunched;
    /**
     * Once true, back finishes the screen without the save prompt. A save sets it and a new stroke
     * clears it.
     */
    private boolean exitAllowed = false;
    private boolean startInColorMode;
    private boolean firstStep = true;
    private Svg2 template;
    private Image artwork;
    private boolean guideAnimEnabled = true;
    /**
     * A negative value means the next-step guide has not started. onDrawingStarted resets it to 0,
     * and reaching 3 in the bounce loop ends the guide.
     */
    private int stepCounter = -100000;
    private boolean coloringMode = false;

    private PenView currentPen;
    private boolean redoEnabled;
    private boolean undoEnabled;
    private boolean saveEnabled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_painting;
    }

    @Override
    public void initContent() {
        // Reads the intent. An image id ("iId") opens a stored artwork; otherwise a template is
        // loaded by "sId". "colorMode" defaults to true when absent.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_arrow_forward_black));
        paintingView = (PaintingView) findViewById(R.id.painting_view);
        startInColorMode = getIntent().getBooleanExtra("colorMode", true);
        long iId = getIntent().getLongExtra("iId", -1);
        if (iId != -1) {
            this.artwork = new ArtworkRepository().loadImage(iId);
        } else {
            long sId = getIntent().getLongExtra("sId", -1);
            this.template = new SvgListRepository().loadSvg(sId);
        }
        initPenViews();
        // Nothing to open: leave at once.
        if (artwork == null && template == null) {
            finish();
            return;
        }
        // Coloring mode skips the guide. With firstStep false, back no longer exits freely on that
        // account, and the next-step button is hidden.
        if (startInColorMode) {
            firstStep = false;
            if (artwork != null) {
                paintingView.setImage(artwork);
            }
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        }
        if (template != null) {
            // The template path is applied after any stored image, so a template-based session
            // draws the template outline.
            paintingView.setSvgResId(template.getPath());
        }
        setupPenForMode(startInColorMode);
        paintingView.setColorMode(startInColorMode);
        paintingView.setPaintingListener(this);
        if (startInColorMode) {
            enterMode(true);
        }
        // The guide needs a template. Otherwise the button is hidden and no bounce loop is
        // started.
        if (template == null) {
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessageDelayed(MSG_NEXT_STEP_GUIDE, 1000);
        }


        // Shows an interstitial only for users with ads enabled and no VIP status, only if none
        // has been shown yet, and only once the interval has passed. The interval is in seconds,
        // so 60 becomes 60000 ms against the time of the last interstitial. Each call is logged as
        // "ad_call" with flags has_ad or no_ad.
        if (!AppState.noAd && !AppState.vip && !AppState.interstitialShown && System.currentTimeMillis() - AppState.lastInterstitialTime > AppState.interstitialIntervalSeconds * 1000L) {
            HashMap<String, String> paramsAD = new HashMap<>();
            AdType adType = AdType.INTERSTITIAL;
            if (AdManager.hasAd(adType)) {
                AdTracker.tracker.logShow("绘画界面");
                paramsAD.put("flags", "has_ad");
                AdManager.showAd(adType);
                Adjust.trackEvent(new AdjustEvent(getString(com.teldarix.learn_to_draw.res.R.string.adjust_interstitial)));
            } else {
                paramsAD.put("flags", "no_ad");
            }
            paramsAD.put("ad_type", "interstitial");
            paramsAD.put("ad_id", "绘画界面");
            Analytics.logEvent("ad_call", paramsAD);
        }

        bannerAd = AdBannerLoader.createBannerAd(this, (ViewGroup) findViewById(R.id.root));
        // Gives the banner placeholder the loader's banner height so that content above it is not
        // covered.
        if (!AppState.noAd) {
            View banner1 = findViewById(R.id.banner1);
            banner1.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = banner1.getLayoutParams();
            params.height = AdBannerLoader.getBannerHeight(this);
            banner1.setLayoutParams(params);
        }
    }


    @Override
    public void initTitle() {
        toolbar.setTitle("");
    }

    /**
     * Switches between the coloring and drawing tool sets. Undo and redo are cleared because their
     * history belongs to the mode being left. invalidateOptionsMenu makes onPrepareOptionsMenu
     * disable both items.
     */
    public void enterMode(boolean colorMode) {
        redoEnabled = false;
        undoEnabled = false;
        invalidateOptionsMenu();
        coloringMode = colorMode;
        ImageView toColorView = (ImageView) findViewById(R.id.tocolor);
        toColorView.setVisibility(View.VISIBLE);
        toColorView.setOnClickListener(this);
        if (colorMode) {
            toColorView.setImageResource(com.teldarix.learn_to_draw.res.R.drawable.ic_learntodraw_icon);
        } else {
            toColorView.setImageResource(com.teldarix.learn_to_draw.res.R.drawable.ic_coloring_icon_2);
        }
        setupPenForMode(colorMode);
        if (colorMode) {
            // Entering coloring mode posts code 3, which clears the painting on the main thread.
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Gives the picked color to every pen and to the painting view, so the next pen chosen already
     * shows it.
     */
    @Override
    public void onColorSelected(int color) {
        Iterator iterator = penViews.iterator();
        while (iterator.hasNext()) {
            PenView penView = (PenView) iterator.next();
            penView.setColor(color);
        }
        paintingView.setColor(color);
    }

    @Override
    public void onColorChanged(int oldColor, int newColor) {
        Iterator iterator = penViews.iterator();
        while (iterator.hasNext()) {
            PenView penView = (PenView) iterator.next();
            penView.setColor(oldColor, newColor);
        }
        paintingView.setColor(newColor);
    }

    public boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Writes the artwork's files off the main thread and reports back through the handler. A new
     * artwork takes four file paths from one timestamp: path with ".png" and name, thumbnail and
     * data with suffixes "a", "b", "c". It is then inserted and reloaded by id. This branch needs
     * template to be set, because it reads template.getId().
     */
    public void saveArtworkAsync(final boolean backHomeWhenSaved) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                File imageDir = new File(getFilesDir(), "images");
                if (!imageDir.exists()) {
                    // Creates the "images" folder under the app files directory on first save.
                    imageDir.mkdir();
                }
                ArtworkRepository artworkRepository = new ArtworkRepository();
                if (artwork == null) {
                    artwork = new Image();
                    artwork.setPath(imageDir.getAbsolutePath() + File.separator + time + ".png");
                    artwork.setName(imageDir.getAbsolutePath() + File.separator + time + "a");
                    artwork.setThumbnail(imageDir.getAbsolutePath() + File.separator + time + "b");
                    artwork.setData(imageDir.getAbsolutePath() + File.separator + time + "c");
                    artwork.setSvgId(template.getId());
                    artwork.setUpdateTime(time);
                    long id = artworkRepository.insertImage(artwork);
                    // Reloads the row so the field holds the stored record with its id, as later
                    // updates and broadcasts need.
                    artwork = artworkRepository.loadImage(id);
                } else {
                    artwork.setUpdateTime(time);
                    artworkRepository.updateImage(artwork);
                }

                // Older records may have no data path. It is derived from the image path, so
                // timestamp 1000 turns "1000.png" into "1000c".
                if (artwork.getData() == null) {
                    artwork.setData(artwork.getPath().replace(".png", "c"));
                }

                BitmapSaver.save(paintingView.exportBitmap(coloringMode), artwork.getPath());
                BitmapSaver.save(paintingView.getChartletBitmap(), artwork.getData());

                // The color and track layers trade files by mode. In coloring mode the color layer
                // goes to name and the track layer to thumbnail; in drawing mode it is the other
                // way round.
                BitmapSaver.save(
                        paintingView.getColorBitmap(),
                        coloringMode
                                ? artwork.getName()
                                : artwork.getThumbnail());
                // In drawing mode with no track layer yet, an empty ARGB_8888 layer is written to
                // name instead. It takes the color layer's size, or the view's size if that layer
                // is missing, so the stored layer is the same size as the rest.
                if (coloringMode ||
                        paintingView.getTrackBitmap() != null) {
                    BitmapSaver.save(
                            paintingView.getTrackBitmap(),
                            coloringMode
                                    ? artwork.getThumbnail()
                                    : artwork.getName());
                } else {
                    // Nothing drawn yet: store an empty layer of the same size
                    if (paintingView.getColorBitmap() != null) {
                        BitmapSaver.save(Bitmap.createBitmap(
                                        paintingView.getColorBitmap().getWidth(),
                                        paintingView.getColorBitmap().getHeight(),
                                        Bitmap.Config.ARGB_8888),
                                artwork.getName());
                    } else {
                        BitmapSaver.save(Bitmap.createBitmap(
                                        paintingView.getWidth(),
                                        paintingView.getHeight(),
                                        Bitmap.Config.ARGB_8888),
                                artwork.getName());
                    }

                }

                // Clears the cached image for this path so lists show the new bitmap and not the
                // stale one.
                ImageLoader.getInstance().clearCacheFor(PaintingActivity.this, artwork.getPath());
                // The first message ends the save by exiting (back home) or by opening the share
                // screen. The second broadcasts the save. Both run on the main looper in the order
                // posted.
                handler.sendEmptyMessage(backHomeWhenSaved ? MSG_SAVE_FALSE_CALL_BACK : MSG_FALSE_CALL_BACK);
                handler.sendEmptyMessage(MSG_COLOR_MODE_EVENT);
            }
        }).start();
    }

    @Override
    public void onDrawingStarted() {
        // The first stroke on a template starts the guide. The button becomes "go coloring", the
        // step count resets to 0 and bouncing begins. Later calls, with stepCounter at 0 or above,
        // only show the to-color icon and wire its click.
        if (stepCounter < 0 && template != null) {
            TextView nextStepView = findViewById(R.id.nextstep);
            findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
            nextStepView.setText(R.string.go_coloring);
            nextStepView.setOnClickListener(this);
            nextStepView.setVisibility(View.VISIBLE);
            guideAnimEnabled = true;
            stepCounter = 0;
            bounceNextStepButton();

        } else {
            ImageView rightHeadIconView = (ImageView) findViewById(R.id.tocolor);
            rightHeadIconView.setVisibility(View.VISIBLE);
            rightHeadIconView.setOnClickListener(this);
        }
    }

    /**
     * Works out the rating flag first, since shouldShowRateDialog bumps its own stored counter on
     * each save. Then it shows a progress dialog that a touch outside cannot cancel, persists the
     * incremented save count, updates the rating tiers and starts the background save.
     */
    public void saveArtwork(boolean backHomeWhenSaved) {
        AppState.showRateDialog = shouldShowRateDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.saving));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        PrefsHelper.putIntPref(this, "saveCount", ++AppState.saveCount);
        updateRateDialogState();
        saveArtworkAsync(backHomeWhenSaved);
    }

    /**
     * Runs on the main looper. Returns true for every code, so no further callback handles the
     * message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BACK_HOME:
                progressDialog.dismiss();
                finish();
                break;
            case MSG_FALSE_CALL_BACK:
                if (progressDialog != null && !isActivityGone()) {
                    progressDialog.dismiss();
                }
                shareArtwork();
                exitAllowed = true;
                break;
            case MSG_TO_COLOR_GUIDE:
                paintingView.clearPainting();
                break;
            case MSG_SAVE_FALSE_CALL_BACK:
                // exitAllowed is set before onBackPressed, so the back logic finishes at once and
                // does not show the save prompt again.
                exitAllowed = true;
                if (progressDialog != null && !isActivityGone()) {
                    progressDialog.dismiss();
                }
                onBackPressed();
                break;
            case MSG_NEXT_STEP_GUIDE:
                bounceNextStepButton();
                break;
            case MSG_COLOR_MODE_EVENT:
                // Broadcasts the save with the category id. Without a template, the category comes
                // from loading the artwork's svg.
                Intent intent = new Intent();
                intent.setAction("com.learn_to_draw.save_action");
                if (template == null) {
                    intent.putExtra("cId", new SvgListRepository().loadSvg(artwork.getSvgId()).getCategoryId());
                } else {
                    intent.putExtra("cId", template.getCategoryId());
                }
                if (artwork != null) {
                    intent.putExtra("sId", artwork.getSvgId());
                }
                sendBroadcast(intent);
                break;
            case MSG_SAVE_ARTWORK:
                saveArtwork(true);
                break;
        }
        return true;
    }


    /**
     * Passes the saved PNG path to ShareActivity with "save" set, and fades between screens.
     */
    private void shareArtwork() {
        Intent intent = new Intent(PaintingActivity.this, ShareActivity.class);
        intent.putExtra("imgPath", this.artwork.getPath());
        intent.putExtra("save", true);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
        shareLaunched = true;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onPenSelected(PenEnum pen, PenView penView) {
        boolean isEraser = false;
        if (pen == PenEnum.Eraser) {
            paintingView.setEraserMode(true);
            paintingView.setBrushName(Eraser.class.getName());
            isEraser = true;
        } else if (pen == PenEnum.Bucket) {
            paintingView.setBucketMode(true);
        } else {
            paintingView.setBrushName(pen.getClsName());
            paintingView.setBucketMode(false);
        }
        if (currentPen == penView && pen == PenEnum.Magic_Pen) {

            return false;
        }
        // Hide every pen before raising the selected one
        boolean animating = false;
        for (PenView pv : (PenView[]) penViews.toArray(new PenView[0])) {
            if (pv.hide() || animating) {
                animating = true;
            }
        }
        currentPen = penView;
        // The eraser keeps the current paint color, and the selector does not scroll for it.
        if (!isEraser) {
            paintingView.setColor(penView.getColor());
            colorSelector.smoothScrollToColor(currentPen.getColor());
        }
        currentPen.show();
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open dialog view. Otherwise the screen leaves with
        // RESULT_OK if saving is not needed: already saved, still before the first step, or
        // nothing drawn. If not, it asks whether to save.
        View dialog = findViewById(R.id.custom_ad_dialog_view);
        if (dialog != null) {
            ((CustomAdDialogView) dialog).dismiss();
        } else if (exitAllowed || firstStep || !saveEnabled) {
            setResult(Activity.RESULT_OK);
            this.finish();
        } else {
            CustomAdDialogView customAdDialogView = new CustomAdDialogView(this, (ConstraintLayout) findViewById(R.id.root));
            customAdDialogView.setTitleText(R.string.save);
            customAdDialogView.setMsgText(R.string.is_save_draw);
            customAdDialogView.setPositiveText(R.string.save);
            customAdDialogView.setNegativeText(R.string.not_save);
            customAdDialogView.setHasAD(true);
            customAdDialogView.setActivity(this);
            customAdDialogView.setListener(new CustomAdDialogView.ButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    if (which == R.id.dialog_positive) {
                        // Saving goes through MSG_SAVE_ARTWORK, then saveArtwork(true), then
                        // MSG_SAVE_FALSE_CALL_BACK, which calls onBackPressed again with
                        // exitAllowed true, and the screen finishes.
                        handler.sendEmptyMessage(MSG_SAVE_ARTWORK);
                    } else if (which == R.id.dialog_negative) {
                        MobclickAgent.onEvent(PaintingActivity.this, "exit_without_save");
                        // Calls the superclass directly, which skips this override's checks and
                        // exits unsaved.
                        PaintingActivity.super.onBackPressed();
                    }
                }
            });
            customAdDialogView.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles modes. Going to coloring stops the guide loop and removes the next-step button.
        if (!coloringMode) {
            guideAnimEnabled = false;
            enterMode(true);
            MobclickAgent.onEvent(PaintingActivity.this, "to_color");
            findViewById(R.id.nextstep).setOnClickListener(null);
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        } else {
            MobclickAgent.onEvent(PaintingActivity.this, "back_to_draw");
            // A non-negative stepCounter sends the onDrawingStarted call below to its else branch,
            // so returning to drawing shows the mode icon and does not restart the guide.
            stepCounter = 1000;
            enterMode(false);
            paintingView.resetTrackLayer();
            onDrawingStarted();

        }
    }

    /**
     * Picks the first pen and the selector for the mode and registers this activity for color
     * changes. It flips the tool switcher, with showNext for coloring and showPrevious for
     * drawing, and syncs brush, bucket mode and color with that pen. One second later it clicks
     * the pen view in code.
     */
    private void setupPenForMode(boolean colorMode) {
        ViewSwitcher toolSwitcher = (ViewSwitcher) findViewById(R.id.tools);

        currentPen = (PenView) findViewById(colorMode ? R.id.color_pen_1 : R.id.draw_pen_1);
        colorSelector = (ColorSelectorView) findViewById(colorMode ? R.id.color_selector : R.id.color_selector_draw);
        colorSelector.setOnColorChangeListener(this);
        if (colorMode) {
            toolSwitcher.showNext();
            paintingView.setBrushName(currentPen.getPenName());
        } else {
            paintingView.setBrushName(currentPen.getPenName());
            toolSwitcher.showPrevious();
        }
        paintingView.setBucketMode(false);
        paintingView.setColor(currentPen.getColor());
        colorSelector.smoothScrollToColor(currentPen.getColor());
        toolSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPen.onClick(currentPen);
            }
        }, 1000);
    }

    private void initPenViews() {
        // The HashSet drops duplicates if a draw pen is also a child of pen_linear. Every pen
        // reports selection to this activity.
        penViews = new HashSet();
        LinearLayout l = (LinearLayout) findViewById(R.id.pen_linear);
        for (int i = 0; i < l.getChildCount(); i++) {
            penViews.add((PenView) l.getChildAt(i));
        }
        penViews.add((PenView) findViewById(R.id.draw_pen_1));
        penViews.add((PenView) findViewById(R.id.draw_pen_2));
        Iterator iterator = penViews.iterator();
        while (iterator.hasNext()) {
            PenView penView = (PenView) iterator.next();
            penView.setRequestListener(this);
        }
        ViewSwitcher toolSwitcher = (ViewSwitcher) findViewById(R.id.tools);
        toolSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_in));
        toolSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_out));
    }


    // True on the 3rd, 6th, 12th, ... save (3 doubled up to five times)
    private boolean shouldShowRateDialog() {
        // The counter is persisted before the check, so each call counts one save. For example,
        // the 7th save matches none of 3, 6, 12, 24, 48, 96 and returns false.
        int counter = PrefsHelper.getIntPref(this, "counter", 0);
        counter++;
        PrefsHelper.putIntPref(this, "counter", counter);
        for (int i = 0; i < 6; i++) {
            if (counter == 3 << i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once a rating prompt has been counted (rateDialogCount at least 1), tiers compare
     * currentTotalTime with savedTotalTime plus 60, 30, 14, 7, 3 or 2. Because of the else-if
     * chain, only the highest tier reached is checked. That tier raises the count to 7, 6, 5, 4, 3
     * or 2 and marks a prompt pending. It does so only if the count is lower and more than 10
     * saves exist. Tiers 7, 6 and 4 also accept rateStatus 1 to 3; tiers 5, 3 and 2 need 0.
     */
    private void updateRateDialogState() {
        if (AppState.rateDialogCount >= 1) {
            if (AppState.currentTotalTime >= AppState.savedTotalTime + 60) {
                if (AppState.rateDialogCount < 7 && AppState.saveCount > 10
                        && (AppState.rateStatus == 0
                        || AppState.rateStatus > 0 && AppState.rateStatus <= 3)) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 7;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 7);
                }
            } else if (AppState.currentTotalTime >= AppState.savedTotalTime + 30) {
                if (AppState.rateDialogCount < 6 && AppState.saveCount > 10
                        && (AppState.rateStatus == 0
                        || AppState.rateStatus > 0 && AppState.rateStatus <= 3)) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 6;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 6);
                }
            } else if (AppState.currentTotalTime >= AppState.savedTotalTime + 14) {
                if (AppState.rateDialogCount < 5 && AppState.rateStatus == 0
                        && AppState.saveCount > 10) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 5;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 5);
                }
            } else if (AppState.currentTotalTime >= AppState.savedTotalTime + 7) {
                if (AppState.rateDialogCount < 4 && AppState.saveCount > 10
                        && (AppState.rateStatus == 0
                        || AppState.rateStatus > 0 && AppState.rateStatus <= 3)) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 4;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 4);
                }
            } else if (AppState.currentTotalTime >= AppState.savedTotalTime + 3) {
                if (AppState.rateDialogCount < 3 && AppState.rateStatus == 0
                        && AppState.saveCount > 10) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 3;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 3);
                }
            } else if (AppState.currentTotalTime >= AppState.savedTotalTime + 2) {
                if (AppState.rateDialogCount < 2 && AppState.rateStatus == 0
                        && AppState.saveCount > 10) {
                    AppState.rateDialogPending = true;
                    AppState.rateDialogCount = 2;
                    PrefsHelper.putIntPref(this, "ShowRateDialogCount", 2);
                }
            }
        } else {
            // Total seconds on screen: time since the last resume, plus active time from earlier
            // pauses, plus the saved total. For example, 100 s since resume, 50 s paused earlier
            // and 100 saved gives 250, which passes 240 if there are at least 3 saves.
            int currenTime = (int) ((System.currentTimeMillis() - resumeTime + pausedDuration) / 1000 + AppState.savedTotalTime);
            if (AppState.saveCount >= 3 && currenTime >= 240) {
                AppState.rateDialogPending = true;
                AppState.rateDialogCount++;
                PrefsHelper.putIntPref(this, "ShowRateDialogCount", AppState.rateDialogCount);
                AppState.savedTotalTime = AppState.currentTotalTime;
                PrefsHelper.putIntPref(this, "allTime", AppState.savedTotalTime);
            } else {
                // Below the threshold, the running total is stored and the timers reset, so the
                // same interval is not counted again at the next save.
                AppState.savedTotalTime = currenTime;
                PrefsHelper.putIntPref(this, "allTime", currenTime);
                resumeTime = System.currentTimeMillis();
                pausedDuration = 0;
            }
        }
    }

    @Override
    public void onTouchSelect() {
        findViewById(R.id.nextstep).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStrokeCommitted() {
        exitAllowed = false;
        undoEnabled = true;
        redoEnabled = false;
        saveEnabled = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_painting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int iId = item.getItemId();
        // Maps the painting view's result codes to menu state. 1 turns undo off. 2 turns undo off
        // and redo on. 3 turns redo on. Other values leave both as they are.
        if (iId == R.id.menu_undo) {
            int returnValue = paintingView.undo();
            if (returnValue == 1) {
                undoEnabled = false;
            } else if (returnValue == 2) {
                undoEnabled = false;
                redoEnabled = true;
            } else if (returnValue == 3) {
                redoEnabled = true;
            }
            invalidateOptionsMenu();
        } else if (iId == R.id.menu_redo) {
            // Redo codes: 1 turns redo off, 2 turns undo on and redo off, 3 turns undo on.
            int value = paintingView.redo();
            if (value == 1) {
                redoEnabled = false;
            } else if (value == 2) {
                undoEnabled = true;
                redoEnabled = false;
            } else if (value == 3) {
                undoEnabled = true;
            }
            invalidateOptionsMenu();
        } else if (iId == R.id.menu_save) {
            saveArtwork(false);
        } else if (iId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Adds the time since the last resume to the active total used by updateRateDialogState.
        pausedDuration += System.currentTimeMillis() - resumeTime;
        super.onPause();
    }

    public void onHeadIconClick(View view) {
        String eventName = null;

        // On the first press, the next-step button turns into a plain "next step" button and the
        // guide bounce stops. On every press it hides itself, shows skip_to_end and locks input on
        // the painting view.
        if (view.getId() == R.id.nextstep) {
            if (firstStep) {
                firstStep = false;
                ((TextView) findViewById(R.id.nextstep)).setText(R.string.next_step);
                guideAnimEnabled = false;
                eventName = "start_draw";
            } else {
                eventName = "next_step";
            }
            findViewById(R.id.skip_to_end).setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            paintingView.lockInput();
        } else if (view.getId() == R.id.skip_to_end) {
            // Skip hides both buttons and lets the painting view play its outline animation to the
            // end.
            view.setVisibility(View.INVISIBLE);
            findViewById(R.id.nextstep).setVisibility(View.INVISIBLE);
            paintingView.resumeSvgAnimation();
        }
        if (eventName != null) {
            MobclickAgent.onEvent(PaintingActivity.this, eventName);
        }
    }

    private void bounceNextStepButton() {
        // Clearing guideAnimEnabled ends the loop, because no further delayed message is posted.
        if (!guideAnimEnabled) {
            return;
        }
        // One bounce: a pause at rest, a 40 px rise, a 10 px dip, then back to rest, over 1 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.nextstep), "translationY", new float[]{
                0.0F, 0.0F, -40.0F, 10.0F, 0.0F});
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1000L);
        animator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Schedules the next bounce 1 s after each one ends. The third bounce after a
                // reset to 0 removes that pending message and starts the fly-to-icon transition.
                handler.sendEmptyMessageDelayed(MSG_NEXT_STEP_GUIDE, 1000);
                stepCounter = stepCounter + 1;
                if (stepCounter == 3) {
                    handler.removeMessages(MSG_NEXT_STEP_GUIDE);
                    playNextStepTransition();
                }
            }
        });
        animator.start();
    }

    // Grows the next-step button, then flies it onto the to-color icon
    private void playNextStepTransition() {
        if (coloringMode) {
            return;
        }
        final View toColorView = findViewById(R.id.tocolor);
        final View nextStepView = findViewById(R.id.nextstep);
        AnimatorSet set = new AnimatorSet();

        ValueAnimator growing = ValueAnimator.ofFloat(new float[]{1.0F, 1.2F});
        growing.setDuration(100);
        growing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float w = ((Float) animation.getAnimatedValue()).floatValue();
                nextStepView.setScaleX(w);
                nextStepView.setScaleY(w);
            }
        });
        // Distance between the two views' centers, with half widths in integer math. For example,
        // icon left 300 and width 40 give center 320; button left 100 and width 120 give 160, so
        // dx is 160.
        final float dx = (toColorView.getLeft() + toColorView.getWidth() / 2 - nextStepView.getLeft() - nextStepView.getWidth() / 2);
        final float dy = (toColorView.getTop() + toColorView.getHeight() / 2 - nextStepView.getTop() - nextStepView.getHeight() / 2);
        // Chosen so the scale ends at the icon's size. With widths 40 and 120, scaleDeltaX is 1.2
        // - 0.333 = 0.867, and at w = 1 the scale is 0.333.
        final float scaleDeltaX = 1.2F - (float) toColorView.getWidth() / nextStepView.getWidth();
        final float scaleDeltaY = 1.2F - (float) toColorView.getHeight() / nextStepView.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float w = ((Float) animation.getAnimatedValue()).floatValue();
                nextStepView.setTranslationX(w * dx);
                nextStepView.setTranslationY(w * dy);
                nextStepView.setScaleX(1.2F - scaleDeltaX * w);
                nextStepView.setScaleY(1.2F - scaleDeltaY * w);
                nextStepView.setAlpha(1.0F - w * 0.5F);
            }
        });
        // When the transition ends, the button is removed. In coloring mode the mode icon is
        // hidden. Otherwise onDrawingStarted shows the icon, because stepCounter is no longer
        // negative.
        set.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideAnimEnabled = false;
                nextStepView.setVisibility(View.GONE);
                if (coloringMode) {
                    findViewById(R.id.tocolor).setVisibility(View.INVISIBLE);
                } else {
                    onDrawingStarted();
                }
            }
        });

        // The 100 ms growth to 1.2 runs first, then the 200 ms move, which starts from that 1.2
        // scale.
        set.play(growing).before(animator);
        set.start();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Starts the active-time interval that onPause and updateRateDialogState measure.
        resumeTime = System.currentTimeMillis();
        if (currentPen != null) {
            // Shows the current pen again after a 1 s delay, once the screen has resumed.
            currentPen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentPen.showImmediately();
                }
            }, 1000);
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring state does not rebuild this screen. It marks a restart, closes any main
        // screen, relaunches the start screen and finishes here.
        AppState.restarting = true;
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        launchWithTransmit(new Intent(this, StartActivity.class), true);
        finish();
    }


    @Override
    public void onDrawingLoaded() {
        // Hides skip once the drawing has loaded.
        findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applies the undo, redo and save flags, which change through invalidateOptionsMenu.
        menu.findItem(R.id.menu_redo).setEnabled(redoEnabled);
        menu.findItem(R.id.menu_undo).setEnabled(undoEnabled);
        menu.findItem(R.id.menu_save).setEnabled(saveEnabled);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        guideAnimEnabled = false;
        // Stops the guide loop and drops pending bounce messages before the painting view releases
        // its resources.
        handler.removeMessages(MSG_NEXT_STEP_GUIDE);
        paintingView.release();
    }

    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        // Logs the call, does nothing if the intent is null, and otherwise starts the activity
        // through the given context.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
