package com.ixtafen.learn_to_draw;

/**
 * Style and theme resource IDs applied to activities, dialogs, menus and animations.
 */
public final class R$style {
    public static int AppTheme = 2132082733;
    public static int DarkDialog = 2132083013;
    public static int Dialog = 2132083015;
    public static int Dialog_Fullscreen = 2132083016;
    public static int ToolbarTheme = 2132083571;
    public static int left_menu_item = 2132084001;
    public static int noAnimation = 2132084010;
    public static int popwin_anim_style = 2132084013;
    public static int tabLayout_style = 2132084014;
    public static int translucent_theme = 2132084017;

    private R$style() {
    }
}
