package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels or compile-time constants.
 */
public final class R$drawable {
    public static int ic_ad = 2131231209;
    public static int ic_add_icon = 2131231210;
    public static int ic_arrow_forward_black = 2131231214;
    public static int ic_background = 2131231215;
    public static int ic_button = 2131231224;
    public static int ic_button_click = 2131231225;
    public static int ic_button_selector = 2131231226;
    public static int ic_clear_black = 2131231233;
    public static int ic_color_1 = 2131231236;
    public static int ic_color_2 = 2131231237;
    public static int ic_coloring_icon_2 = 2131231239;
    public static int ic_continue_icon_copy = 2131231241;
    public static int ic_delete_icon = 2131231242;
    public static int ic_evaluation = 2131231243;
    public static int ic_fast_forward_icon = 2131231247;
    public static int ic_feedback_icon = 2131231248;
    public static int ic_google = 2131231249;
    public static int ic_home_black = 2131231258;
    public static int ic_ins = 2131231260;
    public static int ic_learntodraw_icon = 2131231262;
    public static int ic_lock_icon = 2131231263;
    public static int ic_logo_1 = 2131231264;
    public static int ic_logo_2 = 2131231265;
    public static int ic_logo_3 = 2131231266;
    public static int ic_more_icon = 2131231270;
    public static int ic_no_work = 2131231283;
    /**
     * Each *_not_available ID below is a separate resource from its plain form, so both must be
     * kept.
     */
    public static int ic_ok = 2131231285;
    public static int ic_ok_not_available = 2131231286;
    public static int ic_person_icon = 2131231295;
    public static int ic_rate_icon = 2131231300;
    public static int ic_redo = 2131231301;
    public static int ic_redo_not_available = 2131231302;
    public static int ic_restecolor_icon = 2131231304;
    public static int ic_right_circle = 2131231305;
    public static int ic_save_icon = 2131231306;
    public static int ic_sd_card = 2131231307;
    public static int ic_share_facebook = 2131231309;
    public static int ic_share_google = 2131231310;
    public static int ic_share_icon = 2131231311;
    public static int ic_share_ins = 2131231312;
    public static int ic_share_more = 2131231313;
    public static int ic_share_twitter = 2131231314;
    public static int ic_shop_icon = 2131231315;
    public static int ic_shop_no_ad = 2131231316;
    public static int ic_sidebar_icon = 2131231317;
    public static int ic_splash_bottom = 2131231318;
    public static int ic_undo = 2131231327;
    public static int ic_undo_not_available = 2131231328;
    /**
     * ic_unlock_picture and ic_unlock_picture_2 are distinct IDs, so choosing one does not change
     * the other.
     */
    public static int ic_unlock_picture = 2131231330;
    public static int ic_unlock_picture_2 = 2131231331;
    public static int splash_title = 2131231630;
    public static int title = 2131231633;

    private R$drawable() {
    }
}
