/*
 * Holds the integer resource ID of one style; instances cannot be created.
 */
package com.ixtafen.ad;

public final class R$style {
    public static int InterstitialDialog = 2132083065;

    private R$style() {
    }
}
