package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$bool {
    public static int tab_fixed_scrollable = 2131034122;

    private R$bool() {
    }
}
