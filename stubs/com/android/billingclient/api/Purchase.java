/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** One purchase of one product, as the store keeps it. */
public final class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    boolean acknowledged;

    /**
     * Takes each field directly, where the library builds a Purchase from the purchase JSON and
     * its signature; the state is returned as given.
     */
    Purchase(String productId, String productType, int purchaseState, String purchaseToken, String orderId,
             long purchaseTime) {
        this.products = Collections.singletonList(productId);
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
