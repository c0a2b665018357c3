package com.yifants.sdk.purchase;

import android.content.Context;

/**
 * Stand-in for the Yifants purchase SDK's entry point, under the name the app calls it by (no
 * registry serves the SDK): {@code h} starts it; {@code r} hands a purchase to its verification
 * server, which can't be had here, so no purchase is ever verified.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 g() {
        return instance;
    }

    public void h(Context context) {
    }

    public void r(String type, String skuId, String price, long priceMicros, String currencyCode,
                  String orderId, String purchaseToken, long purchaseTime, String extra1, String extra2) {
    }
}
