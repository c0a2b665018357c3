/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

/** Names the purchase to consume by its token. */
public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String value) {
            params.purchaseToken = value;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
