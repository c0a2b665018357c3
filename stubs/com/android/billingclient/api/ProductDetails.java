/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A product as the store lists it. This store lists every product asked for, with one offer (token
 * "offer:" + id) at a price of 0 in USD.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** The one-time offer; null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(productType) ? new OneTimePurchaseOfferDetails(offerToken()) : null;
    }

    /** The base plan offer (no offer id); null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return "subs".equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails(offerToken())) : null;
    }

    String offerToken() {
        return "offer:" + productId;
    }

    /** A listed price. */
    public static class PricingPhase {
        public String getFormattedPrice() {
            return "$0.00";
        }

        public long getPriceAmountMicros() {
            return 0L;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }

    public static final class OneTimePurchaseOfferDetails extends PricingPhase {
        private final String offerToken;

        OneTimePurchaseOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getOfferId() {
            return null;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }
}
