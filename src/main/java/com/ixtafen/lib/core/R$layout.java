/*
 * Maps layout resource names to int IDs as public static fields of a final class that cannot be
 * instantiated, so other code can name a layout by field instead of by number. There is no logic:
 * callers read a field directly, and no call order matters. The fields are not final, so they are
 * not compile-time constants. Readers therefore get the value held at run time rather than a
 * number inlined when compiling.
 */
package com.ixtafen.lib.core;

public final class R$layout {
    /**
     * These three fields stand apart from the ascending run that follows. Their values still fall
     * inside that run's range, and none matches any other field's value, so each of these names
     * has its own ID.
     */
    public static int controls = 2131624007;
    /**
     * Because this field is static and not final, an assignment to it anywhere changes what every
     * later reader of R$layout.player_count_down sees, and nothing in this class restores it.
     */
    public static int player_count_down = 2131624244;
    /**
     * Worked example: this value is 2131624091 and loading_alert's is 2131624092. Adjacent values
     * belong to unrelated names, so an ID says nothing about its layout beyond identity.
     */
    public static int linear_player_count_down = 2131624091;

    /**
     * From here down to support_simple_spinner_dropdown_item, the values strictly increase, so
     * field order matches ID order. A new entry keeps that order only if it is placed by value.
     */
    public static int abc_action_bar_title_item = 2131623936;
    public static int abc_action_bar_up_container = 2131623937;
    public static int abc_action_menu_item_layout = 2131623938;
    public static int abc_action_menu_layout = 2131623939;
    public static int abc_action_mode_bar = 2131623940;
    public static int abc_action_mode_close_item_material = 2131623941;
    public static int abc_activity_chooser_view = 2131623942;
    public static int abc_activity_chooser_view_list_item = 2131623943;
    public static int abc_alert_dialog_button_bar_material = 2131623944;
    public static int abc_alert_dialog_material = 2131623945;
    public static int abc_alert_dialog_title_material = 2131623946;
    public static int abc_cascading_menu_item_layout = 2131623947;
    public static int abc_dialog_title_material = 2131623948;
    public static int abc_expanded_menu_layout = 2131623949;
    public static int abc_list_menu_item_checkbox = 2131623950;
    public static int abc_list_menu_item_icon = 2131623951;
    public static int abc_list_menu_item_layout = 2131623952;
    public static int abc_list_menu_item_radio = 2131623953;
    public static int abc_popup_menu_header_item_layout = 2131623954;
    public static int abc_popup_menu_item_layout = 2131623955;
    public static int abc_screen_content_include = 2131623956;
    public static int abc_screen_simple = 2131623957;
    public static int abc_screen_simple_overlay_action_mode = 2131623958;
    public static int abc_screen_toolbar = 2131623959;
    public static int abc_search_dropdown_item_icons_2line = 2131623960;
    public static int abc_search_view = 2131623961;
    public static int abc_select_dialog_material = 2131623962;
    /**
     * This ends the abc_ run: 28 fields at consecutive values from 2131623936 to 2131623963, one
     * apart per field.
     */
    public static int abc_tooltip = 2131623963;
    /**
     * From here on, the entries cover layouts pulled in by bundled libraries as well as this
     * library's own ew_ and ixtafen_ layouts. Keeping one field per layout name lets lookups by
     * name and by ID agree.
     */
    public static int browser_actions_context_menu_page = 2131623998;
    public static int browser_actions_context_menu_row = 2131623999;
    public static int custom_dialog = 2131624009;
    public static int design_bottom_navigation_item = 2131624019;
    public static int design_bottom_sheet_dialog = 2131624020;
    public static int design_layout_snackbar = 2131624021;
    public static int design_layout_snackbar_include = 2131624022;
    public static int design_layout_tab_icon = 2131624023;
    public static int design_layout_tab_text = 2131624024;
    public static int design_menu_item_action_area = 2131624025;
    public static int design_navigation_item = 2131624026;
    public static int design_navigation_item_header = 2131624027;
    public static int design_navigation_item_separator = 2131624028;
    public static int design_navigation_item_subheader = 2131624029;
    public static int design_navigation_menu = 2131624030;
    public static int design_navigation_menu_item = 2131624031;
    public static int design_text_input_end_icon = 2131624032;
    public static int design_text_input_start_icon = 2131624033;
    /**
     * The ew_policy_ group covers ten fields at consecutive values, 2131624039 through 2131624048.
     * ew_policy_toast is a different field, with a different value, from ixtafen_sdk_toast_layout
     * below.
     */
    public static int ew_policy_dialog_auth_exit_confirm = 2131624039;
    public static int ew_policy_dialog_health_system = 2131624040;
    public static int ew_policy_dialog_health_tips = 2131624041;
    public static int ew_policy_dialog_network_error = 2131624042;
    public static int ew_policy_dialog_policy_exit_confirm = 2131624043;
    public static int ew_policy_dialog_private_policy = 2131624044;
    public static int ew_policy_dialog_private_policy_gp = 2131624045;
    public static int ew_policy_dialog_real_name_auth = 2131624046;
    public static int ew_policy_dialog_school_age = 2131624047;
    public static int ew_policy_toast = 2131624048;
    public static int ixtafen_sdk_toast_layout = 2131624058;
    public static int loading_alert = 2131624092;
    /**
     * The max_native_ad_ values are not consecutive. After 2131624119 comes 2131624121 for the
     * mrec view, then 2131624124, so no field's value can be computed from its neighbour's.
     */
    public static int max_native_ad_banner_icon_and_text_layout = 2131624116;
    public static int max_native_ad_banner_view = 2131624117;
    public static int max_native_ad_leader_view = 2131624118;
    public static int max_native_ad_media_banner_view = 2131624119;
    public static int max_native_ad_mrec_view = 2131624121;
    public static int max_native_ad_vertical_banner_view = 2131624124;
    public static int max_native_ad_vertical_leader_view = 2131624125;
    public static int max_native_ad_vertical_media_banner_view = 2131624126;
    public static int mbridge_bt_container = 2131624129;
    public static int mbridge_cm_alertview = 2131624130;
    public static int mbridge_more_offer_activity = 2131624135;
    public static int mbridge_playercommon_player_view = 2131624143;
    public static int mbridge_reward_activity_video_templete = 2131624144;
    public static int mbridge_reward_activity_video_templete_transparent = 2131624145;
    public static int mbridge_reward_clickable_cta = 2131624146;
    public static int mbridge_reward_endcard_h5 = 2131624152;
    public static int mbridge_reward_endcard_native_hor = 2131624155;
    public static int mbridge_reward_endcard_native_land = 2131624156;
    public static int mbridge_reward_endcard_vast = 2131624157;
    public static int mbridge_reward_videoview_item = 2131624168;
    public static int mediation_debugger_ad_unit_detail_activity = 2131624175;
    public static int mediation_debugger_multi_ad_activity = 2131624180;
    public static int mtrl_alert_dialog = 2131624190;
    public static int mtrl_alert_dialog_actions = 2131624191;
    public static int mtrl_alert_dialog_title = 2131624192;
    public static int mtrl_alert_select_dialog_item = 2131624193;
    public static int mtrl_alert_select_dialog_multichoice = 2131624194;
    public static int mtrl_alert_select_dialog_singlechoice = 2131624195;
    public static int mtrl_calendar_day = 2131624197;
    public static int mtrl_calendar_day_of_week = 2131624198;
    public static int mtrl_calendar_days_of_week = 2131624199;
    public static int mtrl_calendar_horizontal = 2131624200;
    public static int mtrl_calendar_month = 2131624201;
    public static int mtrl_calendar_month_labeled = 2131624202;
    public static int mtrl_calendar_month_navigation = 2131624203;
    public static int mtrl_calendar_months = 2131624204;
    public static int mtrl_calendar_vertical = 2131624205;
    public static int mtrl_calendar_year = 2131624206;
    /**
     * mtrl_layout_snackbar (2131624207) and design_layout_snackbar (2131624021) are separate
     * fields with separate values, so choosing one or the other names a different layout.
     */
    public static int mtrl_layout_snackbar = 2131624207;
    public static int mtrl_layout_snackbar_include = 2131624208;
    public static int mtrl_picker_actions = 2131624210;
    public static int mtrl_picker_dialog = 2131624211;
    public static int mtrl_picker_fullscreen = 2131624212;
    public static int mtrl_picker_header_dialog = 2131624213;
    public static int mtrl_picker_header_fullscreen = 2131624214;
    public static int mtrl_picker_header_selection_text = 2131624215;
    public static int mtrl_picker_header_title_text = 2131624216;
    public static int mtrl_picker_header_toggle = 2131624217;
    public static int mtrl_picker_text_input_date = 2131624218;
    public static int mtrl_picker_text_input_date_range = 2131624219;
    /**
     * The notification_ group covers 2131624227 through 2131624241 with no gap, giving fifteen
     * values for fifteen fields.
     */
    public static int notification_action = 2131624227;
    public static int notification_action_tombstone = 2131624228;
    public static int notification_media_action = 2131624229;
    public static int notification_media_cancel_action = 2131624230;
    public static int notification_template_big_media = 2131624231;
    public static int notification_template_big_media_custom = 2131624232;
    public static int notification_template_big_media_narrow = 2131624233;
    public static int notification_template_big_media_narrow_custom = 2131624234;
    public static int notification_template_custom_big = 2131624235;
    public static int notification_template_icon_group = 2131624236;
    public static int notification_template_lines_media = 2131624237;
    public static int notification_template_media = 2131624238;
    public static int notification_template_media_custom = 2131624239;
    public static int notification_template_part_chronometer = 2131624240;
    public static int notification_template_part_time = 2131624241;
    /**
     * The three select_dialog_ fields sit at consecutive values, 2131624269 to 2131624271. Like
     * every field here, each is public and writable, so the value read depends on whether any code
     * has reassigned it.
     */
    public static int select_dialog_item_material = 2131624269;
    public static int select_dialog_multichoice_material = 2131624270;
    public static int select_dialog_singlechoice_material = 2131624271;
    /**
     * This field holds the largest value in the class, 2131624273. The smallest is
     * abc_action_bar_title_item at 2131623936, and every other field lies between the two.
     */
    public static int support_simple_spinner_dropdown_item = 2131624273;

    /**
     * The constructor is private and empty, so code outside this final class cannot create an
     * instance. All access goes through the static fields by class name.
     */
    private R$layout() {
    }
}
