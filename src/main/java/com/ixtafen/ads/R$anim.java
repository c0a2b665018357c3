package com.ixtafen.ads;

/**
 * Each field holds an Android resource ID for an animation, so code can refer to it as
 * R.anim-style constants instead of by literal number. The 0x7f prefix marks an app-package
 * resource and the next byte, 01, is the type shared by every field here; the low bytes count
 * entries within that type. Gaps in the sequence, such as 0x7f01000b followed by 0x7f010010, are
 * normal and must not be filled in by hand.
 */
public final class R$anim {

    /**
     * These values are assigned when resources are built and can change between builds, so they
     * should be read from the fields at run time and never copied as literals into other code or
     * saved data.
     */
    public static int abc_fade_in = 0x7f010000;

    public static int abc_fade_out = 0x7f010001;

    public static int abc_grow_fade_in_from_bottom = 0x7f010002;

    public static int abc_popup_enter = 0x7f010003;

    public static int abc_popup_exit = 0x7f010004;

    public static int abc_shrink_fade_out_from_bottom = 0x7f010005;

    public static int abc_slide_in_bottom = 0x7f010006;

    public static int abc_slide_in_top = 0x7f010007;

    public static int abc_slide_out_bottom = 0x7f010008;

    public static int abc_slide_out_top = 0x7f010009;

    public static int abc_tooltip_enter = 0x7f01000a;

    public static int abc_tooltip_exit = 0x7f01000b;

    public static int applovin_slide_down_animation = 0x7f010010;

    public static int applovin_slide_up_animation = 0x7f010011;

    public static int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010012;

    public static int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010013;

    public static int btn_checkbox_to_checked_icon_null_animation = 0x7f010014;

    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010015;

    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010016;

    public static int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010017;

    public static int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010018;

    public static int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010019;

    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001a;

    public static int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001b;

    public static int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001c;

    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001d;

    public static int design_bottom_sheet_slide_in = 0x7f01001e;

    public static int design_bottom_sheet_slide_out = 0x7f01001f;

    public static int design_snackbar_in = 0x7f010020;

    public static int design_snackbar_out = 0x7f010021;

    public static int fragment_fast_out_extra_slow_in = 0x7f010024;

    public static int mbridge_reward_activity_open = 0x7f010031;

    public static int mbridge_reward_activity_stay = 0x7f010032;

    public static int renlarix_bounce_edge_bottom = 0x7f010033;

    public static int renlarix_bounce_edge_left = 0x7f010034;

    public static int renlarix_bounce_edge_right = 0x7f010035;

    public static int renlarix_bounce_edge_top = 0x7f010036;

    public static int renlarix_close_pulltab = 0x7f010037;

    public static int mtrl_bottom_sheet_slide_in = 0x7f010038;

    public static int mtrl_bottom_sheet_slide_out = 0x7f010039;

    public static int mtrl_card_lowers_interpolator = 0x7f01003a;

    public static int tt_dislike_animation_dismiss = 0x7f010041;

    public static int tt_dislike_animation_show = 0x7f010042;

    public static int tt_fade_out = 0x7f010043;

    public static int tt_loading_two_icon_scale = 0x7f010044;

    public static int tt_text_animation_x_in = 0x7f010045;

    public static int tt_text_animation_y_in = 0x7f010046;

    public static int tt_text_animation_y_out = 0x7f010047;

    /**
     * The private constructor keeps this holder of static IDs from being instantiated.
     */
    private R$anim() {}
}
