/*
 * Offers two choices in a dark-styled dialog: buying everything at the price shown on its button,
 * or the single previewed image. The tapped button's view id selects onPurchaseAll or
 * onPurchaseImage on the PurchaseListener, and either tap closes the dialog. The single-image
 * button is enabled or disabled once, in the constructor, depending on whether AdManager reports a
 * video ad ready then. setImageUrl, setPrice and hidePurchaseViews change views directly, so they
 * work before or after show().
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.sdkx.AdType;

import app.ads.AdManager;
import app.media.ImageLoader;

public class ShopDialog extends AlertDialog.Builder implements View.OnClickListener{

    private TextView purchaseAllButton;

    private AlertDialog dialog;

    private ImageView image;
    private View purchaseView;
    private View imageTextView;
    private String price;
    private PurchaseListener listener;
    private String imagePath;

    public ShopDialog(@NonNull Context context) {
        super(context, R.style.DarkDialog);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.shop_dialog, null);
        image = root.findViewById(R.id.purchase_img);
        purchaseView = root.findViewById(R.id.purchase_view);
        imageTextView = root.findViewById(R.id.purchase_img_text);
        purchaseAllButton = root.findViewById(R.id.purchase_all_button);
        root.findViewById(R.id.purchase_all_button).setOnClickListener(this);
        // The single-image option is only offered while a rewarded video can be shown
        if(AdManager.isAdReady(AdType.VIDEO)) {
            root.findViewById(R.id.purchase_img_button).setEnabled(true);
            root.findViewById(R.id.purchase_img_button).setOnClickListener(this);
        } else {
            // A disabled button gets no click listener here, so onPurchaseImage can only fire if
            // an ad was ready when the dialog was built.
            root.findViewById(R.id.purchase_img_button).setEnabled(false);
        }
        setView(root);
    }

    public void hidePurchaseViews() {
        purchaseView.setVisibility(View.GONE);
        imageTextView.setVisibility(View.GONE);
    }

    public void setImageUrl(String imagePath) {
        this.imagePath = imagePath;
        // The image is requested at 100dp by 100dp; the trailing 0 and -1 go to ImageLoader as
        // given.
        ImageLoader.getInstance().displayWithMode(imagePath, image,
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_100dp),
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_100dp), 0, -1);
    }

    public void setPrice(String price) {
        this.price = price;
        // The price string becomes the label of the buy-all button.
        purchaseAllButton.setText(price);
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap only closes the dialog.
        if(listener != null) {
            int id = v.getId();
            if (id == R.id.purchase_img_button) {
                listener.onPurchaseImage();
            } else if (id == R.id.purchase_all_button) {
                listener.onPurchaseAll();
            }

        }
        dialog.dismiss();
    }

    @Override
    public AlertDialog show() {
        // Created on the first call and reused on later calls.
        if(dialog == null) dialog = create();
        dialog.show();
        return dialog;
    }

    public interface PurchaseListener {
        void onPurchaseAll();
        void onPurchaseImage();
    }
}
