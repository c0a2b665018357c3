package app.tracking;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Reports a completed store purchase to Adjust as the app's billing event, with its price as
 * revenue.
 */
public final class PurchaseTracker {

    public static final PurchaseTracker INSTANCE = new PurchaseTracker();

    private PurchaseTracker() {
    }

    public void trackPurchase(Context context, double value, String currency, String sku, String productType) {
        AdjustEvent event = new AdjustEvent(context.getString(com.teldarix.learn_to_draw.res.R.string.adjust_billing));
        event.setRevenue(value, currency);
        event.addCallbackParameter("sku", sku);
        event.addCallbackParameter("product_type", productType);
        Adjust.trackEvent(event);
    }
}
