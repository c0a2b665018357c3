/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

/** Names the product type ("inapp" or "subs") whose history is asked for. */
public final class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String value) {
            params.productType = value;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
