/*
 * Shows one category's drawings as a two-column grid in which drawing tiles are mixed with native
 * ad tiles, and sends taps to painting, to continuing saved artwork, or to an unlock dialog. When
 * the view is created, the category's Svg2 list is loaded and loadPreviews inserts a null slot at
 * each index where the ad queue supplies an ad. It then builds a parallel array of saved artwork,
 * and setupList attaches an adapter that picks each tile's type by whether its slot is null.
 * items, previews and adMap are all indexed by adapter position, so any change to the slots must
 * keep the three aligned. A locked tile opens a shop dialog; a rewarded video reported through
 * VipStateNotifier marks it free, and a save broadcast refreshes the artwork of the drawing it
 * names.
 */
package com.ixtafen.learn_to_draw.frgment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.billing.BillingItem;
import com.ixtafen.billing.GooglePlayBilling;
import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.activity.GroupsActivity;
import com.ixtafen.learn_to_draw.activity.PaintingActivity;
import com.ixtafen.learn_to_draw.activity.ShareActivity;
import com.ixtafen.learn_to_draw.view.AdvView;
import com.ixtafen.learn_to_draw.widget.Commodity;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.util.PermissionsUtil;
import com.umeng.analytics.MobclickAgent;

import state.AppState;

import vip.VipStateNotifier;

import app.ads3.AdQueue;

import app.dialogs.NewOrContinueDialog;
import app.dialogs.ShopDialog;

import app.ads.AdManager;

import gallery.GalleryHelper;

import app.model.Image;
import app.model.Svg2;

import app.repository.ArtworkRepository;
import app.repository.SvgListRepository;

import app.media.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgListFragment extends Fragment implements ShopDialog.PurchaseListener, VipStateNotifier.Callback {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Holds Svg2 entries, with null at every index that shows an ad tile; the adapter counts and
     * types its items from this list.
     */
    private List items;//数据

    long groupId = 1;//分组id
    private boolean colorMode;
    /**
     * Parallel to items: the saved artwork for each drawing, or null for an ad slot or a drawing
     * not yet painted.
     */
    private Image[] previews;//预览图数组
    private ImageLoader imageLoader;
    private SvgAdapter adapter;
    private int itemMargin;

    private int imageSize;
    private int previewSize;

    /**
     * Size of items before any ad slot is inserted; reloadIfComplete compares against it.
     */
    private int expectedSize;
    private boolean hiddenForAnimation;
    /**
     * View type ids for the adapter; the three only need to differ from one another.
     */
    private static final int AD_ITEM_TYPE = 582;

    /**
     * Adapter position of the locked tile whose shop dialog is open, read back in onVideoEnd.
     */
    private int pendingPosition;

    private boolean adUnlocking;

    private BroadcastReceiver saveReceiver;
    /**
     * Maps an adapter position of a null slot in items to the ad shown there.
     */
    private Map<Integer, AdQueue.AdItem> adMap;
    AdQueue adManager;
    /**
     * Last ad position found by the automatic branch of reportAdShow, reused when a later search
     * finds none.
     */
    int lastAdPosition = 0;

    boolean firstLoad = true;

    private static final int NORMAL_ITEM_TYPE = 526;

    private static final int GONE_ITEM_TYPE = 354;

    /**
     * 插入广告位, 加载预览图
     */
    private void loadPreviews() {
        // Rebuilds the ad map and ad queue on each call, so positions from an earlier call are
        // dropped.
        ArtworkRepository artworkRepository = new ArtworkRepository();
        adMap = new HashMap<>();
        adManager = AdQueue.Builder.build(new AdQueue.OnListener() {
            @Override
            public boolean canLoad() {
                return true;
            }
        });
        // items grows by one at each insertion and the loop bound grows with it; after inserting
        // at i, the next pass looks at the drawing that was shifted to i+1. With ads returned for
        // 2 and 5, drawings A..E become A, B, ad, C, D, ad, E.
        for (int i = 0; i < items.size(); i++) {
            AdQueue.AdItem adItem = adManager.obtainAd(i);
            if (adItem != null) {
                adMap.put(i, adItem);
                items.add(i, null);
            }
        }
        // The first load of group 1 reports the ad at position 2 once; firstLoad keeps later
        // reloads from reporting again.
        if (groupId == 1 && firstLoad) {
            reportAdShow(true, 2);
            firstLoad = false;
        }

        previews = new Image[items.size()];
        for(int i=0; i<items.size(); i++) {
            if (items.get(i) != null) {
                previews[i] = artworkRepository.findImageBySvgId(((Svg2) items.get(i)).getId());
            } else {
                previews[i] = null;
            }
        }

        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // Two columns, so each tile is half the screen width less a 12dp dimension, e.g. 1080 px
        // wide with 12dp at 36 px gives 504 px.
        imageSize = point.x/2 - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        previewSize = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
    }

    /**
     * 读取参数, 加载列表
     */
    private void readArguments() {
        // items and expectedSize must be set before loadPreviews runs, since it reads and extends
        // items.
        groupId = getArguments().getLong("id");
        SvgListRepository svgListRepository = new SvgListRepository();
        items = svgListRepository.loadSvgsByCategory(groupId);
        expectedSize = items.size();
    }

    @Override
    public void onPurchaseAll() {
        // Hands the VIP purchase to the host, which must be a GroupsActivity or the cast throws.
        MobclickAgent.onEvent(getContext(), "buy_all");
        ((GroupsActivity)getActivity()).purchaseVip();
    }

    @Override
    public void onPurchaseImage() {
        MobclickAgent.onEvent(getContext(), "unlock_by_ad");
        // The unlock flag is set and the callback registered only when a video ad is ready;
        // otherwise the tap does nothing beyond the event. Both come before the show, as the
        // reward may come while the ad is shown.
        if(AdManager.isAdReady(AdType.VIDEO)) {
            // While this flag is set, SvgViewHolder ignores taps; onVideoEnd clears it.
            adUnlocking = true;
            VipStateNotifier.CallbackRegistry.getInstance().register(this);
            AdManager.showAd(AdType.VIDEO);
        }
    }

    /** A rewarded video unlocks the picture at pendingPosition for good. */
    @Override
    public void onVideoEnd(boolean rewarded) {
        // Unregistering first means one ad result is handled only once, whether or not it was
        // rewarded.
        VipStateNotifier.CallbackRegistry.getInstance().unregister(this);
        adUnlocking = false;
        if (rewarded) {
            Svg2 svg = (Svg2) items.get(pendingPosition);
            // A non-zero free value makes bind hide the lock and lets onClick open the drawing;
            // the repository update keeps this after the list reloads.
            svg.setFree(1);
            new SvgListRepository().updateSvg(svg);
            adapter.notifyItemChanged(pendingPosition);
        }
    }

    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only positions 0 and 1, the first row of the two-column grid, get a top gap; other
            // rows get no offset from this decoration.
            if (position<2) {
                outRect.top = itemMargin;
            }
        }
    }

    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int itemType = adapter.getItemViewType(position);
            // Drawing and ad tiles take one of the two spans; any other type fills a whole row.
            if (itemType == NORMAL_ITEM_TYPE || itemType == AD_ITEM_TYPE) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is the RecyclerView itself, so it is used directly as the
        // fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recyclerview_layout, null);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // The VIP callback and the save receiver are both released with the view that
        // registered them; unregisterReceiver can throw if the receiver is no longer registered,
        // so the exception is caught and only printed.
        super.onDestroyView();
        VipStateNotifier.CallbackRegistry.getInstance().unregister(this);
        if (saveReceiver != null) {
            try {
                getContext().unregisterReceiver(saveReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: items must exist before ad slots and previews are built, and previews
        // must exist before the adapter binds.
        readArguments();
        loadPreviews();
        setupList();
    }

    private void setupList() {
        // Read before the decoration is added, because getItemOffsets uses it for every first-row
        // tile.
        itemMargin = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        colorMode = getArguments().getBoolean("colorMode", false);
        layoutManager = new GridLayoutManager(getContext(),2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new SvgAdapter();
        recyclerView.setAdapter(adapter);
        // The receiver is registered here, once per view, and unregistered in onDestroyView.
        recyclerView.setHasFixedSize(true);
        imageLoader = ImageLoader.getInstance();

        // hideList may run before the view exists; the flag it left is applied here once the list
        // is built.
        if (hiddenForAnimation) {
            recyclerView.setVisibility(View.INVISIBLE);
        }

        saveReceiver = new SaveBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.learn_to_draw.save_action");
        // Android 14 requires apps targeting it to pass an export flag when registering a receiver
        // from a context.
        if (Build.VERSION.SDK_INT >= 34) {
            getContext().registerReceiver(saveReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(saveReceiver, intentFilter);
        }
    }

    public void refresh() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void hideList(boolean animate) {
        // Passing false only clears the flag; it does not make a hidden list visible again.
        hiddenForAnimation = animate;
        if (hiddenForAnimation && recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public void animateIn() {
        // The staggered slide-in runs only when the list was hidden for it and has a layout
        // manager.
        if (hiddenForAnimation && layoutManager != null) {
            // Children are counted from the layout, so every laid-out child from index 0 up to the
            // last one is animated.
            final int lastVisible = layoutManager.getChildCount() - 1;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Every child is moved down by the list's height before the list becomes
                    // visible, so none shows at its final place before its own delay ends.
                    for (int i = 0; i <= lastVisible; i++) {
                        View view = layoutManager.getChildAt(i);
                        view.setTranslationY(recyclerView.getHeight());
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hiddenForAnimation = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            for(int i = 0; i <= lastVisible; i++) {
                View view = layoutManager.getChildAt(i);
                // Each child slides from one list height below to its place in 500 ms, starting 40
                // ms after the one before; with 6 children the last one starts at 200 ms and
                // settles at 700 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", recyclerView.getHeight(), 0);
                DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);
                animator.setInterpolator(decelerateInterpolator);
                animator.setDuration(500);
                animatorSet.play(animator).after(i * 40);
            }
            animatorSet.start();
        } else if (recyclerView != null){
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // With no view yet, showing is retried once on the next message of the current
            // thread's looper; if the view still does not exist then, nothing happens.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void reloadIfComplete() {
        // Reloads only while items still has its loaded length, that is, while loadPreviews has
        // inserted no ad slot; once one is inserted the size differs and later calls do nothing.
        if (items != null && items.size() == expectedSize) {
            loadPreviews();
            refresh();
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView adImage;
        private int position;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.native_ad_image);
            View mask = itemView.findViewById(R.id.mask);
            mask.setOnClickListener(this);
        }

        public void bind(final int position) {
            this.position = position;
            // The position must be a key in adMap, as it is for every null slot loadPreviews
            // inserted.
            String url = adMap.get(position).getNativeAd().getUrl();
            // The ad image is drawn at half the tile size in each dimension.
            imageLoader.displayFitXY(url, adImage, imageSize/2, imageSize/2);
        }

        @Override
        public void onClick(View v) {
            // A non-null result replaces the ad in this slot and rebinds it; a null result leaves
            // the slot as it is.
            AdQueue.AdItem adItem = adManager.fetchAd(getContext(), adMap.get(position));
            if (adItem != null) {
                adMap.put(position, adItem);
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }


    }

    private class SvgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private View lockView;
        private ImageView previewImage;
        private int position;

        public SvgViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            previewImage = itemView.findViewById(R.id.preview);
            lockView = itemView.findViewById(R.id.lock);
            View mask = itemView.findViewById(R.id.mask);
            mask.setOnClickListener(this);
        }

        public void bind(final int position) {
            this.position = position;
            // With saved artwork, the drawing is shown small in the preview corner, the artwork
            // fills the tile and no lock is shown, because painted work stays open.
            if (previews[position] != null) {
                previewImage.setVisibility(View.VISIBLE);
                imageLoader.displayWithMode(((Svg2) items.get(position)).getPath(), previewImage, previewSize, previewSize, 0, 0);
                imageLoader.display(previews[position].getPath(), image, imageSize, imageSize);
                lockView.setVisibility(View.INVISIBLE);
            } else {
                imageLoader.displayWithMode(((Svg2) items.get(position)).getPath(), image, imageSize, imageSize, 1, 0);
                previewImage.setVisibility(View.INVISIBLE);
                // The lock shows only for a drawing not marked free while ads are on, there is no
                // VIP subscription and unlockState is not 1; onClick uses the same test.
                if (((Svg2) items.get(position)).getFree() == 0 && !AppState.noAd && !AppState.vipSubscribed && AppState.unlockState != 1) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (adUnlocking) {
                return;
            }
            // A locked tile stores its position for onVideoEnd and opens the shop dialog instead
            // of the drawing.
            if (((Svg2) items.get(position)).getFree() == 0 && !AppState.noAd && !AppState.vipSubscribed && AppState.unlockState != 1) {
                pendingPosition = position;
                ShopDialog shopDialog = new ShopDialog(getContext());
                BillingItem billingItem = GooglePlayBilling.Companion.getInstance().findItemById(Commodity.VIP.getCommodityInfo().getSku());
                // The price is shown only when the billing library knows the VIP item; otherwise
                // the dialog keeps its own text.
                if (billingItem != null) {
                    shopDialog.setPrice(String.valueOf(billingItem.getPrice()));
                }
                shopDialog.setListener(SvgListFragment.this);
                // The video unlock is offered when either the local flag or the remote
                // switch_video_ad value of 1 enables it; otherwise the purchase views are hidden.
                if (AppState.videoUnlockEnabled || EwConfigSDK.getUmengSource().getIntValue("switch_video_ad", 0) == 1) {
                    shopDialog.setImageUrl(((Svg2) items.get(position)).getPath());
                } else {
                    shopDialog.hidePurchaseViews();
                }
                shopDialog.show();
            } else if (previews[position] != null) {
                NewOrContinueDialog newOrContinueDialog = new NewOrContinueDialog(getContext(), previews[position].getPath());
                newOrContinueDialog.setListener(SvgViewHolder.this::handleDialogClick);
                newOrContinueDialog.show();
            } else {
                // The event name uses the one-based adapter position, which counts ad slots, e.g.
                // position 2 in color mode gives color_3.
                MobclickAgent.onEvent(getContext(), (colorMode ? "color_" : "learn_")+(position+1));
                Intent intent = new Intent(getContext(), PaintingActivity.class);
                intent.putExtra("sId", ((Svg2) items.get(position)).getId());
                intent.putExtra("colorMode", colorMode);
                startActivityForResult(intent, 292);
            }
        }

        private void handleDialogClick(View v) {
            if (v.getId() == R.id.mask || v.getId() == R.id.dialog_edit) {
                MobclickAgent.onEvent(getContext(), "dialog_edit");
                Intent intent = new Intent(getContext(), PaintingActivity.class);
                // Continuing passes the saved image id and always opens in color mode, whatever
                // mode this list is in.
                intent.putExtra("iId", previews[position].getId());
                intent.putExtra("colorMode", true);
                startActivityForResult(intent, 292);
            } else if (v.getId() == R.id.dialog_new) {
                MobclickAgent.onEvent(getContext(), "dialog_new");
                Intent intent = new Intent(getContext(), PaintingActivity.class);
                // Starting anew passes the drawing id and this list's own mode, as a first tap
                // does.
                intent.putExtra("sId", ((Svg2) items.get(position)).getId());
                intent.putExtra("colorMode", colorMode);
                startActivityForResult(intent, 292);
            } else if (v.getId() == R.id.dialog_share){
                MobclickAgent.onEvent(getContext(), "dialog_share");
                Intent intent = new Intent(getContext(), ShareActivity.class);
                intent.putExtra("imgPath", previews[position].getPath());
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (v.getId() == R.id.dialog_save) {
                MobclickAgent.onEvent(getContext(), "dialog_save");
                int result = PermissionsUtil.checkStoragePermission(getActivity());
                // A permission result of 0 saves now, 2 shows a failure toast, and 1 only keeps
                // the path on the activity.
                if (result == 0) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The name is the app module name with spaces removed, an underscore, a
                    // 14-digit timestamp to the second, and .png.
                    String fileName = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "") + "_" + dateFormat.format(new Date()) + ".png";
                    GalleryHelper.saveImage(getActivity(), previews[position].getPath(), getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), fileName, "image/png");
                    Toast.makeText(getContext(), R.string.success_save, Toast.LENGTH_SHORT).show();
                } else if (result == 2) {
                    Toast.makeText(getActivity(), getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
                } else if (result == 1) {
                    ((GroupsActivity)getActivity()).savePath = previews[position].getPath();
                }
            }
        }

    }

    private class SvgAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // getItemCount equals items.size(), so the adapter never asks for this position.
            if (position == items.size()) {
                return GONE_ITEM_TYPE;
            }
            // Null slots are the ad slots inserted by loadPreviews; every other entry is a
            // drawing.
            return items.get(position) == null ? AD_ITEM_TYPE : NORMAL_ITEM_TYPE;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case NORMAL_ITEM_TYPE:
                    view = getLayoutInflater(null).inflate(R.layout.svg_item_view, parent, false);
                    return new SvgViewHolder(view);
                case AD_ITEM_TYPE:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.ad_item_view, parent, false);
                    return new AdViewHolder(view);
                case GONE_ITEM_TYPE:
                    AdvView adv = new AdvView(getContext());
                    return new RecyclerView.ViewHolder(adv) {};
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            switch (itemType) {
                // Each holder binds by position so its click handler can index items, previews and
                // adMap; any other view type has nothing to bind.
                case NORMAL_ITEM_TYPE:
                    ((SvgViewHolder) holder).bind(position);
                    break;
                case AD_ITEM_TYPE:
                    ((AdViewHolder) holder).bind(position);
            }

        }

    }

    public class SaveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long colorId = intent.getLongExtra("cId", -1);
            long svgId = intent.getLongExtra("sId", -1);
            // A broadcast is handled when its cId matches this list's group id or is absent; a
            // missing id argument gives -2, which no absent cId can match.
            if ((colorId == getArguments().getLong("id", -2) || colorId == -1)) {
                for(int i=0; i<items.size(); i++) {
                    if (items.get(i) != null && svgId == ((Svg2) items.get(i)).getId().longValue()) {
                        int index = i;
                        // index counts down from the match, so the refresh happens only when j
                        // reaches i; for a match at 3, j runs 0, 1, 2 and at 3 reloads previews[3]
                        // and redraws position 3.
                        for (int j = 0; j < items.size(); j++) {
                            if (index == 0) {
                                previews[i] = new ArtworkRepository().findImageBySvgId(svgId);
                                adapter.notifyItemChanged(j);
                            }
                            index--;
                        }
                    }
                }
            }
        }
    }

    public void reportAdShow(boolean isManual, int position) {
        // Nothing is reported while no ad slot exists.
        if (adMap != null && adMap.size() > 0) {
            if (isManual) {
                // A manual report names the position directly, as the first load of group 1 does
                // with 2.
                adManager.trackEvent("ad_show", adMap.get(position));
            } else {
                // 从最后一个可见位置向前查找广告位
                int i = layoutManager.findLastVisibleItemPosition();
                // The search walks down from the last visible position and checks no lower than
                // position 2; with the last visible at 9 and ads at 4 and 12, it checks 9 to 5 and
                // stops at 4.
                while (i > 1) {
                    if (adMap.get(i) != null) {
                        lastAdPosition = i;
                        break;
                    }
                    i--;
                }
                // When the search finds no ad, the position from an earlier report, or 0 at first,
                // is reported again.
                adManager.trackEvent("ad_show", adMap.get(lastAdPosition));
            }
        }

    }

}
