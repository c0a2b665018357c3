/*
 * Shows a full-screen carousel of ad cards in a ViewPager2 that back presses and outside touches
 * cannot cancel. Neighbouring cards peek at the sides, shrunk by a page transformer. The card list
 * is empty until the window first gains focus, and it is reloaded from AdCardManager on every
 * focus gain. Page and focus changes keep the centred card selected and unselect neighbours with
 * status 0, and impressions are reported to an AdCardListener. A card click opens its target,
 * marks the card installed and reloads the list. show registers a lifecycle tracker with
 * AdCardHelper, and dismiss unregisters it and releases the adapter.
 */
package ad.card2;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.ad.card.R;
import com.safedk.android.utils.Logger;

import ad.card.CardAdapter;

import app.ixtafen.SdkThreads;

import lifecycle.AdCardHelper;
import lifecycle.AdLifecycleBase;

import ad.model.AdCardItem;
import ad.model.AdCardManager;

import ad.listener.AdCardListener;

import java.util.ArrayList;
import java.util.List;

import windowcompat.WindowUtils;

/**
 * 更多游戏推荐页
 */
public class NativeAdCardDialog extends Dialog {

    /**
     * Set true by show and reset only by onCloseClick; dismiss itself leaves it unchanged.
     */
    public static boolean shown = false;

    /**
     * Set through setListener2 and nulled in dismiss. The delayed impression task reads it again
     * after its sleep, so a dismiss within those 300 ms drops that callback.
     */
    private AdCardListener listener;

    private final AdCardManager adConfig;
    /**
     * This instance is passed to CardAdapter. reloadItems and dismiss change it in place and then
     * notify the adapter.
     */
    private final List<AdCardItem> items = new ArrayList<>();
    private final CardAdapter adapter;
    private final ViewPager2 pager;
    private final AdCardTracker tracker = new AdCardTracker();

    private boolean windowFocused = false;
    /**
     * Key of the card whose impression onPageSelected last dispatched. When focus returns,
     * onWindowFocusChanged compares the current card against it so the same card is not reported
     * twice. Cleared in dismiss.
     */
    private String pendingAppId = null;
    private boolean firstFocus = true;

    public NativeAdCardDialog(Context c, AdCardManager adConfig) {
        super(c, R.style.nacDialog);
        setContentView(R.layout.nac_activity_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowUtils.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        this.adConfig = adConfig;
        TextView tvTitle = findViewById(R.id.tvTitle);
        pager = findViewById(R.id.viewPager);
        adapter = new CardAdapter(items, adConfig);
        pager.setAdapter(adapter);
        pager.setAlpha(0.8f);
        pager.setScaleX(0.8f);
        pager.setScaleY(0.8f);
        // Keeps one page laid out on each side, so the neighbours are already drawn when the
        // padding set on first focus exposes them.
        pager.setOffscreenPageLimit(1);
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(0));
        transformer.addTransformer(new ScaleTransformer());
        pager.setPageTransformer(transformer);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Starts at -1 so the first selection, including position 0, is never skipped. A
            // repeated callback for the same page returns early.
            private int lastPosition = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (lastPosition == position) return;
                lastPosition = position;

                if (items.size() <= position) return;
                AdCardItem item = items.get(position);
                item.selected = true;
                adapter.notifyItemChanged(position);
                // Impressions are reported only while the dialog has focus. The key is kept so the
                // next focus gain does not report this card again.
                if (windowFocused) {
                    pendingAppId = item.key;
                    if (listener != null) {
                        // The task handed to SdkThreads.dispatch waits 300 ms and then re-reads
                        // listener. The captured item is reported even if the user has paged away
                        // in the meantime.
                        SdkThreads.dispatch(() -> {
                            try {
                                Thread.sleep(300);
                                AdCardListener l = listener;
                                if (l != null) l.onAdShow(item);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
                // On the first page only the right neighbour exists, and it is unselected when its
                // status is 0. Example: selecting position 0 of 3 cards checks card 1 only.
                if (position == 0 && items.size() > 1) {
                    AdCardItem next = items.get(position + 1);
                    if (next.getStatus() == 0) {
                        next.selected = false;
                        adapter.notifyItemChanged(position + 1);
                    }
                }
                // Past the first page, the left neighbour and, if it exists, the right one are
                // unselected when their status is 0. Example: position 2 of 3 cards checks card 1
                // only.
                if (position > 0) {
                    if (items.size() > position + 1) {
                        AdCardItem next = items.get(position + 1);
                        next.selected = false;
                        if (next.getStatus() == 0) {
                            next.selected = false;
                            adapter.notifyItemChanged(position + 1);
                        }
                    }
                    AdCardItem last = items.get(position - 1);
                    if (last.getStatus() == 0) {
                        last.selected = false;
                        adapter.notifyItemChanged(position - 1);
                    }
                }
            }
        });
        adapter.setListener((holder, item, position) -> {
            onCardClick(c, adConfig, holder, item, position);
        });
        tvTitle.setText(adConfig.getTitle());
        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this::onCloseClick);
        // Close stays disabled until the fade-in ends after closeStartDelay, and is enabled only
        // if the dialog is still showing.
        ivClose.setEnabled(false);
        ivClose.setAlpha(0f);
        ivClose.animate().alpha(1f).setStartDelay(adConfig.closeStartDelay).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isShowing()) {
                    ivClose.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Reports the click first and then opens the target. Any exception from that step, such as no
     * app handling the intent, is printed, and the bookkeeping below still runs. The card's state
     * becomes 0, AdCardManager marks it installed and the whole list is reloaded, so the clicked
     * position may now hold another card or none.
     */
    private void onCardClick(Context c, AdCardManager adConfig,
                             CardAdapter.BaseViewHolder holder,
                             AdCardItem item, int position) {
        if (listener != null) listener.onAdClick(item);
        try {
            final String url = item.link;
            // No link means the card points to the Play Store page of its package, opened in the store
            // app only.
            if (url == null || url.isEmpty()) {
                final String marketUriString = "https://play.google.com/store/apps/details?id=" + item.packageName;
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(marketUriString));
                marketIntent.setPackage("com.android.vending");
                startActivitySafely(c, marketIntent);
            } else if (url.endsWith("apk")) {
                String apkPath = item.getApkPath();
                installApk(c, url, apkPath);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivitySafely(c, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            item.state = 0;
            adConfig.markInstalled(item);
            refresh(c);
            // The reload may have shrunk the list. With 2 cards left, a click at position 2 skips
            // the notify and the transform.
            if (position < items.size()) {
                adapter.notifyItemChanged(position);
                pager.requestTransform();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void installApk(Context context, String url, String apkPath) {
        // APK links are not handled here.
    }


    /**
     * Back and outside touches are disabled in the constructor, so this handler is the dialog's
     * own way to close. It also clears the static shown flag.
     */
    private void onCloseClick(View v) {
        shown = false;
        dismiss();
    }

    /**
     * Re-initialises AdCardManager, replaces the list contents with its current cards and marks
     * the first card selected, then rebinds every page. An empty result leaves the carousel with
     * no pages.
     */
    private void reloadItems(Context c) {
        adConfig.init(c);
        items.clear();
        items.addAll(adConfig.getCards(getContext()));
        if (!items.isEmpty()) {
            items.get(0).selected = true;
        }
        adapter.notifyDataSetChanged();
    }

    private void refresh(Context c) {
        reloadItems(c);
    }

    /**
     * The base dismiss runs first, then onClose reaches the listener while it is still set. After
     * that the adapter is released, the list emptied, and the listener and pending key cleared, so
     * delayed callbacks find no listener. Last, the tracker registered in show is removed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) listener.onClose();
        adapter.release();
        items.clear();
        listener = null;
        pendingAppId = null;
        AdCardHelper.unregister(tracker);
    }

    /**
     * Set this before show, because show calls onShow only on a listener that is already present.
     */
    public void setListener2(AdCardListener l) {
        listener = l;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (hasFocus && firstFocus) {
            firstFocus = false;
            // Cards are centred by equal side padding taken from the decor size. Portrait
            // 1080×1920 with a 600 px item width gives (1080 − 600) / 2 = 240. Landscape 1920×1080
            // widens the card to 600 × 1.7 = 1020, which gives 450.
            final int width = getWindow().getDecorView().getWidth();
            final int height = getWindow().getDecorView().getHeight();
            float cardWidth = width < height ?
                    getContext().getResources().getDimension(R.dimen.nac_native_item_width) :
                    getContext().getResources().getDimension(R.dimen.nac_native_item_width) * 1.7f;
            int padding = (int) ((width - cardWidth) / 2f);
            // ViewPager2's first child is its internal RecyclerView. Padding it and turning off
            // clipping lets the neighbouring pages show in the padded margins.
            View view = pager.getChildAt(0);
            if (view instanceof RecyclerView) {
                view.setPadding(padding, 0, padding, 0);
                RecyclerView recyclerView = (RecyclerView) view;
                recyclerView.setClipToPadding(false);
                recyclerView.setClipChildren(false);
                view.requestLayout();
            }
            pager.animate().scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(new OvershootInterpolator(2));

        }
        // Reloading on every focus gain picks up changes made while another app, such as one
        // opened by a card click, was in front.
        if (hasFocus) {
            reloadItems(getContext());
        }
        int current = pager.getCurrentItem();
        if (!hasFocus) {
            if (items.size() > current) {
                AdCardItem item = items.get(current);
                if (item.getStatus() == 0) {
                    item.selected = false;
                    adapter.notifyItemChanged(current);
                }
            }
        } else {
            if (items.size() > current) {
                AdCardItem item = items.get(current);
                // On focus return, the current card is reported only when a different card was the
                // last one reported from onPageSelected. While pendingAppId is null, this path
                // reports nothing.
                if (pendingAppId != null && !item.key.equals(pendingAppId) && listener != null) {
                    listener.onAdShow(item);
                }
                if (item.getStatus() == 0) {
                    item.selected = true;
                    adapter.notifyItemChanged(current);
                }
            }
            pager.requestTransform();
        }
    }

    /**
     * Registers the tracker before the window appears, sets the static flag and forces the window
     * to fill the screen, then notifies the listener. An error while resizing is printed, and the
     * dialog stays shown.
     */
    @Override
    public void show() {
        AdCardHelper.register(tracker);
        super.show();
        shown = true;
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) listener.onShow();
    }

    /**
     * Ignores a null intent. Otherwise it calls startActivity directly, so a missing handler
     * throws ActivityNotFoundException to the caller, and onCardClick catches it.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private class AdCardTracker extends AdLifecycleBase {

        @Override
        public String getTag() {
            return "IxtafenAdCard";
        }
    }

    /**
     * position is the page's offset from the centre: 0 is centred and ±1 is one page away. Scale
     * is 1 − |about 0.2 × position|, giving 1.0 at 0, 0.9 at ±0.5 and 0.8 at ±1. Pages further out
     * stay at 0.8, which matches the value at the edge.
     */
    private static class ScaleTransformer implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setScaleX(0.80f);
                page.setScaleY(0.80f);
                return;
            }
            float a = (1 - Math.abs(0.19999999f * position));
            page.setScaleX(a);
            page.setScaleY(a);
        }
    }
}
