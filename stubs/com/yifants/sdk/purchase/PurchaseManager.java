/* Stand-in for the Yifants purchase-verification SDK (com.yifants.sdk.purchase): only the members the app calls. */
package com.yifants.sdk.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Verifies purchases. With no verification server here, a purchase verifies when the Play Billing
 * stand-in's store made it (its token is in the purchase history); any other token fails. The result
 * reaches the listener later on the main thread.
 */
public final class PurchaseManager {
    /** The error code for a purchase the store does not know. */
    public static final int ERROR_INVALID_PURCHASE = 1;
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VerifyListener listener;

    public interface VerifyListener {
        void onVerifySuccess(GooglePurchase purchase);

        void onVerifyError(int code, GooglePurchase purchase);
    }

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void verifyPurchase(String productType, String productId, String price, long priceAmountMicros,
                               String currency, String orderId, String purchaseToken, long purchaseTime,
                               String payload) {
        GooglePurchase purchase = new GooglePurchase(productId, orderId);
        boolean known = false;
        for (Purchase made : BillingClient.purchaseHistory) {
            known |= made.getPurchaseToken().equals(purchaseToken) && made.getProducts().contains(productId);
        }
        VerifyListener target = listener;
        if (target == null) {
            return;
        }
        boolean verified = known;
        handler.post(() -> {
            if (verified) {
                target.onVerifySuccess(purchase);
            } else {
                target.onVerifyError(ERROR_INVALID_PURCHASE, purchase);
            }
        });
    }
}
