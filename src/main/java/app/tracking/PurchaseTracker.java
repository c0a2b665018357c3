package app.tracking;

import android.content.Context;

import com.ixtafen.event.EwEventSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a completed store purchase with its price as an analytics event.
 */
public final class PurchaseTracker {

    public static final PurchaseTracker INSTANCE = new PurchaseTracker();

    private PurchaseTracker() {
    }

    public void trackPurchase(Context context, double value, String currency, String sku, String productType) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", value);
        params.put("currency", currency);
        params.put("sku", sku);
        params.put("product_type", productType);
        EwEventSDK.INSTANCE.logEvent(context, "purchase", params);
    }
}
