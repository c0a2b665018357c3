package com.ixtafen.learn_to_draw;

/**
 * Resource IDs for animation files; the values are assigned at build time, so code should refer to
 * these fields rather than copy the numbers.
 */
public final class R$anim {
    public static int popup_enter = 2130772027;
    public static int popup_exit = 2130772028;
    public static int start_to_main_enter = 2130772029;
    public static int start_to_main_exit = 2130772030;
    public static int toolbar_in = 2130772031;
    public static int toolbar_out = 2130772032;

    private R$anim() {
    }
}
