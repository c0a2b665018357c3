package com.ixtafen.learn_to_draw;

/**
 * Menu resource IDs for the options menus.
 */
public final class R$menu {
    public static int menu_main = 2131755010;
    public static int menu_painting = 2131755011;
    public static int menu_share = 2131755012;

    private R$menu() {
    }
}
