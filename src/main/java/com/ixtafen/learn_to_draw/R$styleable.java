package com.ixtafen.learn_to_draw;

/**
 * Styleable arrays and their indices. Each index gives a position in the array of the same prefix:
 * for example, PenView_penName = 1 picks the second entry of PenView, 2130969590, which equals
 * R$attr.penName.
 */
public final class R$styleable {
    public static int AdvView_hideWhenNoAd = 0;
    public static int ColorSelectorView_colors = 0;
    public static int ColorSelectorView_draw_color = 1;
    public static int ColorSelectorView_linear_grid = 2;
    public static int FitImageView_filter = 0;
    public static int PenView_initColor = 0;
    public static int PenView_penName = 1;
    public static int SquareFrameLayout_autoBias = 0;
    public static int SquareFrameLayout_biasHeight = 1;
    /**
     * The order of each array decides what the index fields point to, so changing an array without
     * updating its indices would read the wrong attribute.
     */
    public static int[] AdvView = new int[]{2130969220};
    public static int[] ColorSelectorView = new int[]{2130968942, 2130969047, 2130969392};
    public static int[] FitImageView = new int[]{2130969149};
    public static int[] PenView = new int[]{2130969260, 2130969590};
    public static int[] SquareFrameLayout = new int[]{2130968688, 2130968747};

    private R$styleable() {
    }
}
