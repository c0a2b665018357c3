/*
 * Holds the integer resource ID of one layout; instances cannot be created.
 */
package com.ixtafen.ad;

public final class R$layout {
    public static int topon_dialog_interstitial = 2131624277;

    private R$layout() {
    }
}
