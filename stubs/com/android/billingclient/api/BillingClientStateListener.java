/* Stand-in for Google Play Billing Library 7.0.1 (com.android.billingclient:billing): only the members the app calls. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
