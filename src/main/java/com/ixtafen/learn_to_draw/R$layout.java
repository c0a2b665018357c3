package com.ixtafen.learn_to_draw;

/**
 * Layout resource IDs used to inflate activities, dialogs, list items and popups.
 */
public final class R$layout {
    public static int activity_main = 2131623965;
    public static int activity_mywork = 2131623966;
    public static int activity_painting = 2131623967;
    public static int activity_painting_list = 2131623968;
    public static int activity_share = 2131623969;
    public static int activity_splash = 2131623970;
    public static int activity_webview = 2131623971;
    public static int ad_item_view = 2131623972;
    public static int color_item = 2131624000;
    public static int color_picker = 2131624001;
    public static int color_picker_advanced_component = 2131624002;
    public static int color_picker_dialog = 2131624003;
    public static int color_picker_tip_dialog = 2131624004;
    public static int color_tools_layout = 2131624005;
    public static int draw_tools_layout = 2131624034;
    public static int evaluate_dialog = 2131624036;
    public static int fragment_left_menu = 2131624073;
    public static int fragment_recyclerview_layout = 2131624074;
    public static int layout_dialog = 2131624090;
    public static int magic_pen_item = 2131624098;
    public static int magic_pen_pop = 2131624099;
    public static int more_popup_layout = 2131624189;
    public static int new_or_continue = 2131624226;
    public static int shop_dialog = 2131624272;
    public static int svg_item_view = 2131624274;
    public static int unlock_success_dialog = 2131624278;
    public static int work_item_view = 2131624279;

    private R$layout() {
    }
}
