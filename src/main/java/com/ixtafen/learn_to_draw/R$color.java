package com.ixtafen.learn_to_draw;

/**
 * Color resource IDs; the numeric names such as black48 or white20 are resource names, and the
 * actual color values live in the resource files.
 */
public final class R$color {
    public static int black = 2131099721;
    public static int black48 = 2131099722;
    public static int black55 = 2131099723;
    public static int blue = 2131099725;
    public static int canvas_bg_color = 2131099741;
    public static int canvas_color = 2131099742;
    public static int dialog_text_color = 2131099804;
    public static int divider_color = 2131099809;
    public static int gold = 2131099832;
    public static int gray = 2131099833;
    public static int green = 2131099834;
    public static int normal_grey = 2131100586;
    public static int normal_white = 2131100587;
    public static int null_color = 2131100591;
    public static int orange = 2131100592;
    public static int pink = 2131100593;
    public static int primary_bg_color = 2131100601;
    public static int purple = 2131100610;
    public static int red = 2131100611;
    public static int red63 = 2131100612;
    public static int svg_color = 2131100619;
    public static int svg_line_color = 2131100620;
    public static int svg_list_color = 2131100621;
    public static int white = 2131100649;
    public static int white20 = 2131100650;
    public static int white40 = 2131100651;
    public static int yellow = 2131100652;

    private R$color() {
    }
}
