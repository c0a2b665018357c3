/*
 * Records each billing callback as a string in events, such as "purchased vip" or "message " plus
 * the resource id, so tests can compare whole sequences. isConsumable answers with the public
 * consumable field, which a test sets to decide whether a purchase is consumed.
 */
package com.ixtafen.billing;

import java.util.ArrayList;
import java.util.List;

/** A Java shop listener with just the members GroupsActivity implements; it records what it hears. */
public class ShopListener implements BillingListener {
    public final List<String> events = new ArrayList<>();
    /**
     * False until a test sets it, so purchases are not consumed by default.
     */
    public boolean consumable;

    @Override
    public boolean isConsumable(BillingItem item) {
        return consumable;
    }

    @Override
    public void onPurchased(BillingItem item) {
        events.add("purchased " + item.getSku());
    }

    @Override
    public void onPurchaseFailed(BillingItem item) {
        events.add("failed");
    }

    @Override
    public void onRestored(BillingItem item) {
        events.add("restored " + item.getSku());
    }

    @Override
    public void onPurchaseCanceled(BillingItem item) {
        events.add("canceled " + item.getSku());
    }

    @Override
    public void onMessage(int resID) {
        events.add("message " + resID);
    }

    @Override
    public void onSetupFinished() {
        events.add("setup");
    }
}
