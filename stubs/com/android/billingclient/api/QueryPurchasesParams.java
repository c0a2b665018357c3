/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

/** Names the product type ("inapp" or "subs") whose purchases are asked for. */
public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String value) {
            params.productType = value;
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
