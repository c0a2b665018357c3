package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$color {
    public static int button_text_color = 2131099738;
    public static int color_pen_1 = 2131099747;
    public static int color_pen_2 = 2131099748;
    public static int color_pen_3 = 2131099749;
    public static int color_pen_4 = 2131099750;
    public static int color_pen_5 = 2131099751;
    public static int color_pen_6 = 2131099752;
    public static int color_primary = 2131099753;
    public static int color_primary_80 = 2131099754;
    /**
     * draw_pen_* are separate IDs from color_pen_*, so changing one set leaves the other as it is.
     */
    public static int draw_pen_1 = 2131099810;
    public static int draw_pen_2 = 2131099811;
    public static int left_menu_top_bg = 2131099862;
    public static int tab_bg = 2131100628;
    public static int tab_color = 2131100629;
    public static int tab_indicator_color = 2131100630;
    public static int title_text_color = 2131100631;

    private R$color() {
    }
}
