/* Stand-in for the Yifants purchase-verification SDK (com.yifants.sdk.purchase): only the members the app calls. */
package com.yifants.sdk.purchase;

/** A purchase sent for verification. */
public final class GooglePurchase {
    private final String productId;
    private final String orderId;

    GooglePurchase(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "GooglePurchase(" + productId + ", " + orderId + ")";
    }
}
