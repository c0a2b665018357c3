/*
 * Shows the user's saved drawings from ArtworkRepository in a vertical list, and lets each one be
 * reopened, started again, shared, saved to the gallery or deleted. When the intent carries a
 * source rectangle, the first focus gain hands a snapshot of the content to AnimatorView with this
 * activity as its listener, and onTransitionEnd then slides the visible rows up. Without a
 * rectangle, that slide runs directly on the first focus gain. Opening PaintingActivity registers
 * a receiver that reloads the list on the save broadcast. A gallery save that needs storage
 * permission is finished later in onRequestPermissionsResult through pendingSavePath.
 */
package com.ixtafen.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.dialog.CustomAdDialogView;
import com.ixtafen.learn_to_draw.view.AdvView;
import com.ixtafen.learn_to_draw.view.AnimatorView;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.util.PermissionsUtil;
import com.umeng.analytics.MobclickAgent;

import state.AppState;
import app.media.Analytics;
import app.ads.AdTracker;
import app.ads.AdManager;
import gallery.GalleryHelper;
import app.model.Image;
import app.repository.ArtworkRepository;
import app.media.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWorkActivity extends BaseActivity implements AnimatorView.AnimatorStateListener{
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Raw list of Image entries that the adapter and holders index directly. SaveReceiver replaces
     * it and deleteWork shrinks it, and each of them notifies the adapter afterwards.
     */
    private List works;
    /**
     * Source rectangle read from the intent, -1 when an extra is missing. Only rectLeft > 0
     * triggers the zoom-in, and it is reset to -1 afterwards so the zoom-in plays once.
     */
    private int rectTop,rectBottom,rectLeft,rectRight;
    private ImageLoader imageLoader;
    private Handler handler;
    private RecyclerView.Adapter adapter;
    /**
     * Created and registered lazily the first time PaintingActivity is opened from an item, so it
     * is registered at most once per activity instance.
     */
    private BroadcastReceiver saveReceiver;
    private View noWorkView;
    /**
     * Armed in initContent and cleared on the first focus gain, so the fallback slide-in runs at
     * most once.
     */
    private boolean animateOnFocus = false;

    private int itemWidth;
    /**
     * Top gap that SpacingDecoration puts above the first row.
     */
    private int itemSpacing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mywork;
    }

    @Override
    protected boolean shouldInitToolbar() {
        return true;
    }

    /**
     * Needs initViews to have run first, because recyclerView and noWorkView are used here.
     */
    @Override
    public void initContent() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        itemWidth = size.x - getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);

        // Loads a fresh list from the repository each time the activity sets up its content.
        works = new ArtworkRepository().loadImages();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorkAdapter();

        recyclerView.setAdapter(adapter);
        // The decoration adds space only above the first row. Spacing between rows has to come
        // from the item layout.
        recyclerView.addItemDecoration(new SpacingDecoration());

        imageLoader = ImageLoader.getInstance();
        handler = new Handler();

        // With no source rectangle the content is shown at once. Otherwise its visibility is left
        // to the snapshot in onWindowFocusChanged and to onTransitionEnd.
        if(rectLeft<=0)findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        // The placeholder stays visible only when there are no works.
        if(!works.isEmpty())noWorkView.setVisibility(View.INVISIBLE);

        animateOnFocus = true;

        // The interstitial call is skipped for no-ad or purchased users, while a reward is active,
        // or inside the interval. For example, with an interval of 30 the limit is 30000 ms, so a
        // call 20 s after lastInterstitialTime logs nothing.
        if (!AppState.noAd && !AppState.vip) {
            long now = System.currentTimeMillis();
            if (!AppState.interstitialShown && now - AppState.lastInterstitialTime > AppState.interstitialIntervalSeconds * 1000L) {
                Map<String, Object> params = new HashMap<>();
                // Whether or not an ad can show, an "ad_call" event is logged; only the flags
                // value differs. Marking and Adjust tracking happen only on the has_ad path.
                if (AdManager.canShow(AdType.INTERSTITIAL)) {
                    AdTracker.tracker.logShow("我的作品");
                    params.put("flags", "has_ad");
                    AdManager.markShown(AdType.INTERSTITIAL);
                    Adjust.trackEvent(new AdjustEvent(getString(com.teldarix.learn_to_draw.res.R.string.adjust_interstitial)));
                } else {
                    params.put("flags", "no_ad");
                }
                params.put("ad_type", "interstitial");
                params.put("ad_id", "我的作品");
                Analytics.logEvent("ad_call", params);
            }
        }
    }

    @Override
    public void initViews() {
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_arrow_forward_black));
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        noWorkView = findViewById(R.id.no_work_view);
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {
        // Each extra falls back to -1, which initContent and onWindowFocusChanged read as "no
        // source rectangle".
        rectLeft = getIntent().getIntExtra("left",-1);
        rectRight = getIntent().getIntExtra("right",-1);
        rectTop = getIntent().getIntExtra("top",-1);
        rectBottom = getIntent().getIntExtra("bottom",-1);
    }

    @Override
    public void initTitle() {
        toolbar.setTitle(getString(R.string.my_work));
        Analytics.screenName = "我的作品";
    }

    @Override
    public void onTransitionStart(boolean isEnter) {

    }

    /**
     * Shows the content, then slides each child from index 0 through the last visible position up
     * from the list's height to 0. Each slide lasts 500 ms, and each start is delayed 40 ms more
     * than the one before. With three visible rows the starts are at 0, 40 and 80 ms, so the last
     * row lands at 580 ms.
     */
    @Override
    public void onTransitionEnd(boolean isEnter) {
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        // An empty list has nothing to animate, and its placeholder is already visible.
        if(works.isEmpty())return;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Every child is pushed below the list before the list becomes visible. Without
                // this, rows whose animator is still in its delay would flash at their final
                // place.
                for(int i = 0;i<=lastVisibleItem;i++) {
                    View v = layoutManager.getChildAt(i);
                    if(v!=null)v.setTranslationY(recyclerView.getHeight());
                }
                recyclerView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        for(int i = 0;i<=lastVisibleItem;i++) {
            View view = layoutManager.getChildAt(i);
            if(view==null)continue;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"translationY",recyclerView.getHeight(),0);
            objectAnimator.setInterpolator(new DecelerateInterpolator(2f));
            objectAnimator.setDuration(500);
            // The builder's after(long) adds a start delay, so row i starts i*40 ms after the set
            // starts.
            animatorSet.play(objectAnimator).after(i*40);
        }
        animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        // If a confirmation dialog view is in the hierarchy, back only dismisses it and the
        // activity stays open.
        final CustomAdDialogView customAdDialogView = (CustomAdDialogView) findViewById(R.id.custom_ad_dialog_view);
        if(customAdDialogView != null){
            customAdDialogView.dismiss();
        }
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration is lazy, so unregistering only when a receiver exists avoids the
        // IllegalArgumentException that unregisterReceiver throws for a receiver that was never
        // registered.
        if(saveReceiver!=null)unregisterReceiver(saveReceiver);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Thumbnail path kept while a storage permission request is pending. It is read only when the
     * request result arrives, and a save happens only if the file exists.
     */
    String pendingSavePath = "";
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // On a grant, the file name is the module name without spaces plus a 14-digit timestamp
        // down to the second. Two saves within the same second get the same name.
        int result = PermissionsUtil.resolvePermissionResult(requestCode,grantResults);
        // 1: granted, 2: denied
        if(result == 1){
            if(new File(pendingSavePath).exists()) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ","")+"_"+df.format(new Date()) + ".png";
                GalleryHelper.saveImage(this,pendingSavePath,getString(com.teldarix.learn_to_draw.res.R.string.app_module_name),fileName,"image/png");
                Toast.makeText(this,getString(R.string.success_save),Toast.LENGTH_SHORT).show();
            }
        }
        else if(result == 2){
            Toast.makeText(this,getString(R.string.fail_save),Toast.LENGTH_SHORT).show();
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After state restoration, the app is restarted from StartActivity. The flag is set,
        // MainActivity's current instance is finished, and this activity is finished too.
        AppState.restarting = true;
        if(MainActivity.instance!=null) MainActivity.instance.finish();

        Intent intent = new Intent(this,StartActivity.class);

        launchWithTransmit(intent, true);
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
        // Only focus gains matter. Either the zoom-in from the source rectangle runs or the
        // fallback slide-in runs, never both.
        if(hasFocus){
            if(rectLeft > 0){

                // The content is captured from its drawing cache and then hidden, so AnimatorView
                // can animate the bitmap from the rectangle while the real views stay invisible
                // until onTransitionEnd shows them.
                View imageView = findViewById(R.id.main_content);
                imageView.setDrawingCacheEnabled(true);
                imageView.buildDrawingCache();
                Bitmap bmp = imageView.getDrawingCache();
                imageView.setVisibility(View.INVISIBLE);

                AnimatorView animatorView = findViewById(R.id.animator_view);
                animatorView.setBitmap(bmp);
                animatorView.setRect(rectLeft,rectTop,rectRight,rectBottom);
                animatorView.setListener(this);
                animatorView.show();
                // Reset so that later focus gains, such as returning from PaintingActivity, do not
                // replay the zoom-in.
                rectLeft = -1;
            }
            else if(animateOnFocus){
                onTransitionEnd(true);
            }
            // Cleared after every focus gain, so dismissing a popup or dialog later does not run
            // the slide-in again.
            animateOnFocus = false;
        }
    }

    /**
     * Reads works directly; every row is built as a WorkHolder that shows the work's thumbnail.
     */
    private class WorkAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemViewType(int position) {
            if(position == works.size()){
                return 354;
            }
            return 526;
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position != works.size()) ((WorkHolder)holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 354){
                AdvView mWebView = new AdvView(MyWorkActivity.this);
                return new RecyclerView.ViewHolder(mWebView) {};
            }
            else if(viewType == 526){
                View v = getLayoutInflater().inflate(R.layout.work_item_view, parent, false);
                return new WorkHolder(v);
            }
            return null;
        }
    }
    /**
     * Keeps the position from its last bind, and every click handler indexes works with it. The
     * holder must therefore be rebound whenever the list shifts.
     */
    private class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView image;
        private View moreButton;
        private int position;
        public WorkHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.work_more);
            image = (ImageView) itemView.findViewById(R.id.img);
            moreButton.setOnClickListener(this);
            // The mask overlay takes taps on the item body, while the more button opens the action
            // popup.
            itemView.findViewById(R.id.mask).setOnClickListener(this);
        }

        public void bind(final int position){
            this.position = position;
            // Only the saved picture (path) is loaded into the image; the layer files (name,
            // thumbnail, data) are used only on delete.
            imageLoader.display(((Image)works.get(position)).getPath(), image,0,0);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.work_more){
                MobclickAgent.onEvent(MyWorkActivity.this,"more");
                View contentView = getLayoutInflater().inflate(R.layout.more_popup_layout, null);

                // Focusable, so the popup takes key and touch input until it is dismissed.
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.more_share){
                            MobclickAgent.onEvent(MyWorkActivity.this,"popup_share");
                            Intent intent = new Intent(MyWorkActivity.this, ShareActivity.class);
                            // ShareActivity receives the thumbnail file path, not the work's id.
                            intent.putExtra("imgPath",((Image)works.get(position)).getPath());
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        else if(v.getId() == R.id.more_new){
                            MobclickAgent.onEvent(MyWorkActivity.this,"popup_new");
                            // Starts a new painting from the same source by svg id with colorMode
                            // false. The receiver is registered so that a save there reloads this
                            // list.
                            Intent intent = new Intent(MyWorkActivity.this, PaintingActivity.class);
                            intent.putExtra("sId",((Image)works.get(position)).getSvgId());
                            intent.putExtra("colorMode",false);
                            startActivity(intent);
                            if(saveReceiver == null) {
                                saveReceiver = new SaveReceiver();
                                IntentFilter inFt = new IntentFilter();
                                inFt.addAction("com.learn_to_draw.save_action");
                                // From API 34, a receiver registered at runtime must declare
                                // whether it is exported; older versions use the two-argument
                                // overload.
                                if (Build.VERSION.SDK_INT >= 34) {
                                    registerReceiver(saveReceiver, inFt, RECEIVER_EXPORTED);
                                } else {
                                    registerReceiver(saveReceiver, inFt);
                                }
                            }
                        }
                        else if(v.getId() == R.id.more_save || v.getId() == R.id.more_delete){
                            // Save and delete share one confirmation dialog. Only its texts and
                            // the positive action depend on isSave.
                            MobclickAgent.onEvent(MyWorkActivity.this,v.getId() == R.id.more_save ? "popup_save":"popup_delete");
                            final boolean isSave = v.getId() == R.id.more_save;

                            MobclickAgent.onEvent(MyWorkActivity.this, isSave ? "more_save" : "more_delete");
                            CustomAdDialogView customAdDialogView = new CustomAdDialogView(MyWorkActivity.this, (ConstraintLayout)findViewById(R.id.root));
                            customAdDialogView.setHasAD(true);
                            customAdDialogView.setActivity(MyWorkActivity.this);
                            customAdDialogView.setNegativeText(R.string.cancel);
                            customAdDialogView.setPositiveText(isSave ? R.string.save : R.string.delete);
                            customAdDialogView.setTitleText(isSave ? R.string.save : R.string.delete);
                            customAdDialogView.setMsgText(isSave ? R.string.save_confirm : R.string.remove_confirm);
                            customAdDialogView.show();
                            customAdDialogView.setListener(new CustomAdDialogView.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int viewId) {
                                    // Only the positive button acts. Any other button id leaves
                                    // the work untouched.
                                    if(viewId == R.id.dialog_positive){
                                        if(isSave){
                                            int checkResult = PermissionsUtil.checkStoragePermission(MyWorkActivity.this);
                                            // 0: already granted
                                            if(checkResult == 0) {
                                                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                                String fileName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "") + "_" + df.format(new Date()) + ".png";
                                                GalleryHelper.saveImage(MyWorkActivity.this, ((Image)works.get(position)).getPath(), getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), fileName, "image/png");
                                                Toast.makeText(MyWorkActivity.this, R.string.success_save, Toast.LENGTH_SHORT).show();
                                            }
                                            // 2: denied
                                            else if(checkResult == 2){
                                                Toast.makeText(MyWorkActivity.this, getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
                                            }
                                            // 1: requested, the image is saved once the result arrives
                                            else if(checkResult == 1){
                                                // The actual save is deferred to
                                                // onRequestPermissionsResult, which reads this path.
                                                pendingSavePath = ((Image)works.get(position)).getPath();
                                            }
                                        }
                                        else {
                                            // Uses the holder's position captured when the popup
                                            // was opened.
                                            deleteWork(position);
                                        }
                                    }
                                }
                            });
                        }
                        // Runs after any of the four actions. For save and delete the dialog is
                        // already shown by then, so closing the popup does not cancel it.
                        popupWindow.dismiss();
                    }
                };
                contentView.findViewById(R.id.more_share).setOnClickListener(listener);
                contentView.findViewById(R.id.more_save).setOnClickListener(listener);
                contentView.findViewById(R.id.more_delete).setOnClickListener(listener);
                contentView.findViewById(R.id.more_new).setOnClickListener(listener);
                // A background drawable is set together with outside-touchable so that taps
                // outside close the popup.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // The bottom of the more button, in the coordinates of android.R.id.content, is
                // found by adding each ancestor's top up to that view. For example, a bottom of 40
                // inside a row at top 300 inside a list at top 56 gives showY 396.
                View showAnchorView = findViewById(android.R.id.content);
                View anchorView = v;
                int showY = anchorView.getBottom();
                while(anchorView!=showAnchorView){
                    anchorView = (View) anchorView.getParent();
                    showY += anchorView.getTop();
                }
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                // The space below is measured against the full screen height, and the popup is
                // assumed to be four 48dp rows tall.
                int restBottom = size.y - showY;
                int popupHeight = 4*getResources().getDimensionPixelSize(R.dimen.dimen_48dp);

                getResources().getDimensionPixelSize(R.dimen.popup_width);
                // If it fits, the popup's top is aligned with the button's top. Otherwise it is
                // lifted by its own height so that its bottom meets the button's bottom. For
                // example, at 3x density popupHeight is 576 px, so restBottom 500 puts it above.
                if(restBottom > popupHeight) {
                    popupWindow.showAsDropDown(v,0,-v.getHeight());
                }
                else {
                    popupWindow.showAsDropDown(v,0, -popupHeight);
                }
            }
            else if(v.getId() == R.id.mask){
                // Reopens this saved work by its id with colorMode true and registers the save
                // receiver the same way as the "new" action.
                Intent intent = new Intent(MyWorkActivity.this,PaintingActivity.class);
                intent.putExtra("iId",((Image)works.get(position)).getId());
                intent.putExtra("colorMode",true);
                startActivityForResult(intent,130);
                if(saveReceiver == null) {
                    saveReceiver = new SaveReceiver();
                    IntentFilter inFt = new IntentFilter();
                    inFt.addAction("com.learn_to_draw.save_action");
                    if (Build.VERSION.SDK_INT >= 34) {
                        registerReceiver(saveReceiver, inFt, RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(saveReceiver, inFt);
                    }
                }
            }
        }
    }
    /**
     * Adds itemSpacing above the first row only. Views with no adapter position also get the gap,
     * because getChildAdapterPosition returns -1 for them.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if(position < 1){
                outRect.top = itemSpacing;
            }

        }

    }
    /**
     * Every save broadcast reloads the whole list from the repository, rebinds all rows and shows
     * either the list or the placeholder.
     */
    private class SaveReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            works = new ArtworkRepository().loadImages();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(works.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            noWorkView.setVisibility(works.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Removes a work at the given adapter position: its files, the repository record and the list
     * entry. The data file is optional and skipped when null.
     */
    private void deleteWork(int position) {
        Image image = (Image) works.get(position);
        new File(image.getThumbnail()).delete();
        new File(image.getName()).delete();
        new File(image.getPath()).delete();
        if(image.getData() != null){
            new File(image.getData()).delete();
        }
        new ArtworkRepository().deleteImage(image);
        works.remove(position);
        adapter.notifyItemRemoved(position);
        // The full refresh rebinds the surviving holders, so the positions they store match the
        // shifted list.
        adapter.notifyDataSetChanged();
        // The last deletion swaps the list for the placeholder.
        if(works.size() == 0){
            recyclerView.setVisibility(View.INVISIBLE);
            noWorkView.setVisibility(View.VISIBLE);
        }
    }
}
