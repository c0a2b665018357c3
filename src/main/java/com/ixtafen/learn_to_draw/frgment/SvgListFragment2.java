/*
 * Shows a category's drawings as a two-column grid, with one full-width ad cell at the end. When
 * the view is created, loadItems reads the category's Svg2 list and fills the parallel svgs array
 * with any saved artwork for each entry. setupView then builds the grid and registers a receiver
 * that refreshes cells when a save broadcast arrives. Clicking a locked item opens a shop dialog,
 * whose callbacks either ask the host activity for a VIP purchase or play a rewarded video that
 * marks the item at pendingPosition free. Clicking an open item starts the painting screen, or, if
 * artwork already exists, offers to continue, restart, share or save it.
 */
package com.ixtafen.learn_to_draw.frgment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.NewOrContinueDialog;
import app.dialogs.ShopDialog;
import app.media.ImageLoader;
import gallery.GalleryHelper;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.ads.AdManager;
import state.AppState;
import vip.VipStateNotifier;
import app.model.Image;
import app.model.Svg2;
import app.repository.ArtworkRepository;
import app.repository.SvgListRepository;

public class SvgListFragment2 extends Fragment implements ShopDialog.PurchaseListener, VipStateNotifier.Callback {

    private SvgItemAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageLoader imageLoader;
    /**
     * Saved artwork for each item, at the same index as items; a null entry means the item has no
     * artwork yet.
     */
    private Image[] svgs;
    /**
     * Raw list of Svg2 entries for the category, cast at each use; it must stay index-aligned with
     * svgs.
     */
    private List items;
    /**
     * Edge length in pixels of each grid thumbnail, set in loadItems.
     */
    private int imageSize;
    /**
     * Edge length of the small original-drawing preview shown over saved artwork.
     */
    private int previewSize;
    private int itemOffset;
    private boolean colorMode;
    /**
     * Adapter position of the locked item last clicked; onVideoEnd unlocks this entry.
     */
    private int pendingPosition;
    private boolean videoUnlocked;
    /**
     * When true, setupView leaves the list invisible.
     */
    private boolean hideUntilLoaded;
    /**
     * Registered in setupView and unregistered in onDestroyView.
     */
    private BroadcastReceiver saveReceiver;

    /**
     * Called by onViewCreated after loadItems, so svgs and items already exist when the adapter is
     * attached and asked for its count.
     */
    private void setupView() {
        itemOffset = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        // A missing colorMode argument means false; the value is passed on to the painting screen.
        colorMode = getArguments().getBoolean("colorMode", false);

        // Two spans, so items sit two to a row and GridSpanSizeLookup can give the ad cell both
        // spans.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new TopOffsetDecoration());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new SvgItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        imageLoader = ImageLoader.getInstance();

        if (hideUntilLoaded) {
            recyclerView.setVisibility(View.INVISIBLE);
        }

        saveReceiver = new SaveBroadcastReceiver();
        IntentFilter saveFilter = new IntentFilter();
        saveFilter.addAction("com.learn_to_draw.save_action");
        // On API 34 and above an export flag is required when registering. Older versions go
        // without flags. The receiver is exported, so the save action can reach it from
        // outside this app's own components.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getContext().registerReceiver(saveReceiver, saveFilter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(saveReceiver, saveFilter);
        }
    }

    /**
     * Reads the list for the category id from the arguments, then looks up saved artwork by svg id
     * for each entry. Entries with no lookup result stay null, and bind shows those as not
     * started.
     */
    private void loadItems() {
        long cId = getArguments().getLong("id");
        items = new SvgListRepository().loadSvgsByCategory(cId);
        svgs = new Image[items.size()];
        ArtworkRepository svgRepository = new ArtworkRepository();
        for (int i = 0; i < items.size(); i++) {
            svgs[i] = svgRepository.findImageBySvgId(((Svg2) items.get(i)).getId());
        }

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // Each cell is half the screen width minus dimen_12dp; on a 1080-pixel-wide display that
        // is 540 minus the pixel size of that dimension.
        imageSize = size.x / 2 - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        previewSize = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
    }

    @Override
    public void onPurchaseAll() {
        // Hands the VIP purchase to the host activity; the cast assumes the fragment lives in a
        // GroupsActivity.
        MobclickAgent.onEvent(getContext(), "buy_all");
        ((GroupsActivity)getActivity()).purchaseVip();
    }

    @Override
    public void onPurchaseImage() {
        MobclickAgent.onEvent(getContext(), "unlock_by_ad");
        // With no video ad available, only the analytics event is sent and nothing unlocks.
        if (AdManager.hasAd(AdType.VIDEO)) {
            // The flag is set only when a video ad is available; onVideoEnd clears it.
            videoUnlocked = true;
            // Registration is what lets the video's end be delivered to onVideoEnd.
            VipStateNotifier.CallbackRegistry.getInstance().register(this);
            AdManager.showAd(AdType.VIDEO);
        }
    }

    /** A rewarded video unlocks the picture at pendingPosition for good. */
    @Override
    public void onVideoEnd(boolean rewarded) {
        // Unregisters and clears the click block before checking the reward, so an unrewarded
        // video also releases the list.
        VipStateNotifier.CallbackRegistry.getInstance().unregister(this);
        videoUnlocked = false;
        if (rewarded) {
            ((Svg2) items.get(pendingPosition)).setFree(1);
            new SvgListRepository().updateSvg((Svg2) items.get(pendingPosition));
            adapter.notifyItemChanged(pendingPosition);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is the RecyclerView itself, inflated without a parent and returned as
        // the fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recyclerview_layout, null);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also drops the callback so onVideoEnd is not delivered to this fragment after its view
        // is gone.
        VipStateNotifier.CallbackRegistry.getInstance().unregister(this);
        if (saveReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // printed and ignored.
            try {
                getContext().unregisterReceiver(saveReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setupView attaches an adapter that reads svgs and items.
        loadItems();
        setupView();
    }

    /**
     * Reloads artwork for entries whose id equals the broadcast sId. A missing extra reads as -1,
     * and cId -1 matches any category; the -2 default for the argument means a fragment without an
     * id only accepts cId -1. For example, cId 7 and sId 42 on the category 7 fragment re-read the
     * artwork for the entry with id 42 and rebind it. The loop does not stop at the first match,
     * so duplicates are all refreshed.
     */
    public class SaveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long cId = intent.getLongExtra("cId", -1L);
            long sId = intent.getLongExtra("sId", -1L);

            if (cId == getArguments().getLong("id", -2L) || cId == -1) {
                for (int i = 0; i < items.size(); i++) {
                    if (sId == ((Svg2) items.get(i)).getId().longValue()) {
                        svgs[i] = new ArtworkRepository().findImageBySvgId(sId);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * One cell per entry plus a trailing ad cell; view types are told apart only by comparing
     * these two constants.
     */
    private class SvgItemAdapter extends RecyclerView.Adapter {

        public static final int VIEW_TYPE_ITEM = 526;
        public static final int VIEW_TYPE_AD = 354;

        @Override
        public int getItemCount() {
            // The extra slot is the ad, so an empty category still shows one ad cell.
            return svgs.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The ad is always the last position, index svgs.length.
            if (position == svgs.length) {
                return VIEW_TYPE_AD;
            }

            return VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            // Ad cells need no binding.
            if (type == VIEW_TYPE_ITEM) {
                ((SvgItemViewHolder) holder).bind(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            switch (viewType) {
                case VIEW_TYPE_ITEM: {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.svg_item_view, parent, false);
                    return new SvgItemViewHolder(convertView);
                }
                case VIEW_TYPE_AD: {
                    AdvView advView = new AdvView(getContext());
                    // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
                    return new RecyclerView.ViewHolder(advView) {};
                }
            }
            return null;
        }
    }

    private class SvgItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Adapter position from the last bind, read later by onClick.
         */
        private int position;
        private ImageView imageView;
        private ImageView previewView;
        private View lockView;

        public SvgItemViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img);
            previewView = itemView.findViewById(R.id.preview);
            lockView = itemView.findViewById(R.id.lock);

            // Clicks are taken on the mask view that covers the cell.
            itemView.findViewById(R.id.mask).setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            // Positions past the end map to the last entry, so the items and svgs lookups stay in
            // range.
            int pos = clampPosition(position);

            // With saved artwork, the artwork is shown large, the original drawing is shown as a
            // small preview, and no lock appears.
            if (svgs[pos] != null) {
                previewView.setVisibility(View.VISIBLE);
                imageLoader.displayWithMode(((Svg2) items.get(pos)).getPath(), previewView, previewSize, previewSize, 0, 0);
                imageLoader.display(svgs[pos].getPath(), imageView, imageSize, imageSize);
                lockView.setVisibility(View.INVISIBLE);
            } else {
                // Without artwork, the original drawing fills the cell, using display mode 1.
                imageLoader.displayWithMode(((Svg2)items.get(pos)).getPath(), imageView, imageSize, imageSize, 1, 0);
                previewView.setVisibility(View.INVISIBLE);

                // The lock shows only when the entry is not free and none of the app-wide unlocks
                // applies (no-ad, VIP subscription, unlockState 1). onClick repeats this test, so
                // change both together.
                if (((Svg2) items.get(pos)).getFree() == 0 && !AppState.noAd && !AppState.vipSubscribed && AppState.unlockState != 1) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // While a video unlock runs, every item click is ignored: videoUnlocked is set in
            // onPurchaseImage and cleared in onVideoEnd.
            if (videoUnlocked) {
                return;
            }

            int pos = clampPosition(position);
            // Same lock test as in bind.
            if (((Svg2) items.get(pos)).getFree() == 0 && !AppState.noAd && !AppState.vipSubscribed && AppState.unlockState != 1) {
                // Stores the unclamped position; onVideoEnd uses it to unlock this entry.
                pendingPosition = position;
                ShopDialog dialog = new ShopDialog(getContext());

                // The price is set only when billing knows the VIP item.
                BillingItem item = GooglePlayBilling.Companion.getInstance().findItemById(Commodity.VIP.getCommodityInfo().getSku());
                if (item != null) {
                    dialog.setPrice(String.valueOf(item.getPrice()));
                }
                dialog.setListener(SvgListFragment2.this);

                // Unless video unlocking is enabled in app state or by the remote switch value 1,
                // the purchase views are hidden; otherwise the dialog shows this entry's picture.
                if (!AppState.videoUnlockEnabled && EwConfigSDK.getUmengSource().getIntValue("switch_video_ad", 0) != 1) {
                    dialog.hidePurchaseViews();
                } else {
                    dialog.setImageUrl(((Svg2) items.get(pos)).getPath());
                }

                dialog.show();
            } else {
                // Existing artwork opens the continue/new/share/save menu; with no artwork,
                // painting starts from the svg directly.
                if (svgs[pos] != null) {
                    NewOrContinueDialog dialog = new NewOrContinueDialog(getContext(), svgs[pos].getPath());
                    dialog.setListener(v1 -> handleMenuAction(pos, v1));
                    dialog.show();
                } else {
                    // The event name uses the one-based position, e.g. position 0 in color mode
                    // gives "color_1".
                    MobclickAgent.onEvent(getContext(), (colorMode ? "color_" : "learn_") + (position + 1));
                    Intent intent = new Intent(getContext(), PaintingActivity.class);
                    intent.putExtra("sId", ((Svg2) items.get(pos)).getId());
                    intent.putExtra("colorMode", colorMode);
                    startActivityForResult(intent, 292);
                }
            }
        }

        /**
         * Edit continues the saved artwork by its image id and always in color mode. New starts
         * over from the svg id with this fragment's colorMode.
         */
        private void handleMenuAction(int p, View v) {
            if (v.getId() == R.id.mask || v.getId() == R.id.dialog_edit) {
                MobclickAgent.onEvent(getContext(), "dialog_edit");
                Intent intent = new Intent(getContext(), PaintingActivity.class);
                intent.putExtra("iId", svgs[p].getId());
                intent.putExtra("colorMode", true);
                startActivityForResult(intent, 292);
            } else if (v.getId() == R.id.dialog_new) {
                MobclickAgent.onEvent(getContext(), "dialog_new");
                Intent intent = new Intent(getContext(), PaintingActivity.class);
                intent.putExtra("sId", ((Svg2) items.get(p)).getId());
                intent.putExtra("colorMode", colorMode);
                startActivityForResult(intent, 292);
            } else if (v.getId() == R.id.dialog_share) {
                MobclickAgent.onEvent(getContext(), "dialog_share");
                Intent intent = new Intent(getContext(), ShareActivity.class);
                intent.putExtra("imgPath", svgs[p].getPath());
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (v.getId() == R.id.dialog_save) {
                // Status 0 saves at once, status 1 leaves the path on the host activity, and
                // status 2 shows a failure message.
                int permissionStatus = PermissionsUtil.checkStoragePermission(getActivity());
                if (permissionStatus == 0) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The file name is the module name with spaces removed, an underscore, and a
                    // timestamp to the second, ending in .png.
                    String name = getString(com.teldarix.learn_to_draw.res.R.string.app_module_name).replace(" ", "") + "_" + df.format(new Date()) + ".png";
                    GalleryHelper.saveImage(getActivity(), svgs[p].getPath(), getString(com.teldarix.learn_to_draw.res.R.string.app_module_name), name, "image/png");
                    Toast.makeText(getContext(), R.string.success_save, Toast.LENGTH_SHORT).show();
                    // Returning here means the dialog_save event is logged only when the image was
                    // not saved at once.
                    return;
                } else if (permissionStatus == 1) {
                    ((GroupsActivity)getActivity()).savePath = svgs[p].getPath();
                } else if (permissionStatus == 2) {
                    Toast.makeText(getActivity(), getString(R.string.fail_save), Toast.LENGTH_SHORT).show();
                }

                MobclickAgent.onEvent(getContext(), "dialog_save");
            }
        }
    }

    /**
     * Example with 5 entries: position 5 gives 4, and position 3 stays 3. With no entries, the
     * result is -1.
     */
    private int clampPosition(int position) {
        return position >= items.size() ? items.size() - 1 : position;
    }

    /**
     * Adds top padding to adapter positions 0 and 1 only, which form the first row of the
     * two-column grid; all other cells get no offset.
     */
    public class TopOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos < 2) {
                // 第一个和第二个Item
                outRect.top = itemOffset;
            }
        }
    }

    /**
     * Items take one span and the ad takes both. With 3 items the rows are [0,1], then [2], then
     * the ad alone, because two spans do not fit after item 2.
     */
    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int viewType = adapter.getItemViewType(position);

            if (viewType != SvgItemAdapter.VIEW_TYPE_ITEM) {
                return 2;
            }

            return 1;
        }
    }
}
