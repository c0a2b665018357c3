package com.ixtafen.learn_to_draw;

/**
 * Attribute IDs; each value also appears in the matching R$styleable array, so the two must agree.
 */
public final class R$attr {
    public static int autoBias = 2130968688;
    public static int biasHeight = 2130968747;
    public static int colors = 2130968942;
    public static int draw_color = 2130969047;
    public static int filter = 2130969149;
    public static int hideWhenNoAd = 2130969220;
    public static int initColor = 2130969260;
    public static int linear_grid = 2130969392;
    public static int penName = 2130969590;

    private R$attr() {
    }
}
