/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

/** Names the purchase to acknowledge by its token. */
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String value) {
            params.purchaseToken = value;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
