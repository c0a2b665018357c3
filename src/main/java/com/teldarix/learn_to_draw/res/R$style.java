package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$style {
    public static int DrawerArrowStyle = 2132083017;
    public static int toolbar_style = 2132084016;

    private R$style() {
    }
}
