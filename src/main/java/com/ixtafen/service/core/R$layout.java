/*
 * Holds a table of named integer identifiers, one per layout name, so callers can refer to a
 * layout by field instead of by a bare number. The class carries no logic, no instances and no
 * state beyond these fields. A caller reads a field and hands the value to whatever API loads the
 * layout. Nothing here checks that an id resolves to anything.
 */
package com.ixtafen.service.core;

/**
 * Marked final so it cannot be subclassed. With the private constructor below, the class exists
 * only as a holder of static fields.
 */
public final class R$layout {
    /**
     * Private so no instance can be created from outside. Every read goes through the static
     * fields, for example R$layout.abc_tooltip, which yields 0x7f0e001b.
     */
    private R$layout() {
    }

    /**
     * Each field is public static int but not final, so none is a compile-time constant. Javac
     * reads the field at run time instead of inlining its number, a field cannot serve as a switch
     * case label, and any code can reassign it. Every value listed shares the upper sixteen bits
     * 0x7f0e and is distinct from the rest. Fields run in alphabetical order with strictly rising
     * values, from 0x7f0e0000 here to 0x7f0e0151 at the end.
     */
    public static int abc_action_bar_title_item=0x7f0e0000;
    public static int abc_action_bar_up_container=0x7f0e0001;
    public static int abc_action_menu_item_layout=0x7f0e0002;
    public static int abc_action_menu_layout=0x7f0e0003;
    public static int abc_action_mode_bar=0x7f0e0004;
    public static int abc_action_mode_close_item_material=0x7f0e0005;
    public static int abc_activity_chooser_view=0x7f0e0006;
    public static int abc_activity_chooser_view_list_item=0x7f0e0007;
    public static int abc_alert_dialog_button_bar_material=0x7f0e0008;
    public static int abc_alert_dialog_material=0x7f0e0009;
    public static int abc_alert_dialog_title_material=0x7f0e000a;
    public static int abc_cascading_menu_item_layout=0x7f0e000b;
    public static int abc_dialog_title_material=0x7f0e000c;
    public static int abc_expanded_menu_layout=0x7f0e000d;
    public static int abc_list_menu_item_checkbox=0x7f0e000e;
    public static int abc_list_menu_item_icon=0x7f0e000f;
    public static int abc_list_menu_item_layout=0x7f0e0010;
    public static int abc_list_menu_item_radio=0x7f0e0011;
    public static int abc_popup_menu_header_item_layout=0x7f0e0012;
    public static int abc_popup_menu_item_layout=0x7f0e0013;
    public static int abc_screen_content_include=0x7f0e0014;
    public static int abc_screen_simple=0x7f0e0015;
    public static int abc_screen_simple_overlay_action_mode=0x7f0e0016;
    public static int abc_screen_toolbar=0x7f0e0017;
    public static int abc_search_dropdown_item_icons_2line=0x7f0e0018;
    public static int abc_search_view=0x7f0e0019;
    public static int abc_select_dialog_material=0x7f0e001a;
    /**
     * The last value of the first prefix group, 0x7f0e001b. The next field jumps to 0x7f0e003e, a
     * gap of 35 entries. Values are not contiguous, so an id cannot be worked out from a field's
     * position in this list.
     */
    public static int abc_tooltip=0x7f0e001b;
    /**
     * Resumes at 0x003e in the low half. Two fields sharing a number would make their names
     * interchangeable to any caller, so a new entry must take a value no other field uses.
     */
    public static int browser_actions_context_menu_page=0x7f0e003e;
    public static int browser_actions_context_menu_row=0x7f0e003f;
    public static int controls=0x7f0e0047;
    public static int custom_dialog=0x7f0e0049;
    public static int design_bottom_navigation_item=0x7f0e0053;
    public static int design_bottom_sheet_dialog=0x7f0e0054;
    public static int design_layout_snackbar=0x7f0e0055;
    public static int design_layout_snackbar_include=0x7f0e0056;
    public static int design_layout_tab_icon=0x7f0e0057;
    public static int design_layout_tab_text=0x7f0e0058;
    public static int design_menu_item_action_area=0x7f0e0059;
    public static int design_navigation_item=0x7f0e005a;
    public static int design_navigation_item_header=0x7f0e005b;
    public static int design_navigation_item_separator=0x7f0e005c;
    public static int design_navigation_item_subheader=0x7f0e005d;
    public static int design_navigation_menu=0x7f0e005e;
    public static int design_navigation_menu_item=0x7f0e005f;
    public static int design_text_input_end_icon=0x7f0e0060;
    public static int design_text_input_start_icon=0x7f0e0061;
    /**
     * A group of ten fields sharing one prefix, 0x7f0e0067 through 0x7f0e0070. These ten are
     * contiguous, unlike their neighbours on either side.
     */
    public static int ew_policy_dialog_auth_exit_confirm=0x7f0e0067;
    public static int ew_policy_dialog_health_system=0x7f0e0068;
    public static int ew_policy_dialog_health_tips=0x7f0e0069;
    public static int ew_policy_dialog_network_error=0x7f0e006a;
    public static int ew_policy_dialog_policy_exit_confirm=0x7f0e006b;
    public static int ew_policy_dialog_private_policy=0x7f0e006c;
    public static int ew_policy_dialog_private_policy_gp=0x7f0e006d;
    public static int ew_policy_dialog_real_name_auth=0x7f0e006e;
    public static int ew_policy_dialog_school_age=0x7f0e006f;
    public static int ew_policy_toast=0x7f0e0070;
    public static int ixtafen_sdk_toast_layout=0x7f0e007a;
    /**
     * Here the low half jumps from 0x007a on the previous field to 0x009b, then 0x009c follows.
     * Order by name still matches order by value, so sorting either way gives the same sequence.
     */
    public static int linear_player_count_down=0x7f0e009b;
    public static int loading_alert=0x7f0e009c;
    public static int max_native_ad_banner_icon_and_text_layout=0x7f0e00b4;
    public static int max_native_ad_banner_view=0x7f0e00b5;
    public static int max_native_ad_leader_view=0x7f0e00b6;
    public static int max_native_ad_media_banner_view=0x7f0e00b7;
    /**
     * The low half skips 0x00b8: the previous field holds 0x00b7 and this one 0x00b9. Any code
     * that steps through ids by adding one would land on a number no field here names.
     */
    public static int max_native_ad_mrec_view=0x7f0e00b9;
    public static int max_native_ad_vertical_banner_view=0x7f0e00bc;
    public static int max_native_ad_vertical_leader_view=0x7f0e00bd;
    public static int max_native_ad_vertical_media_banner_view=0x7f0e00be;
    public static int mbridge_bt_container=0x7f0e00c1;
    public static int mbridge_cm_alertview=0x7f0e00c2;
    public static int mbridge_more_offer_activity=0x7f0e00c7;
    public static int mbridge_playercommon_player_view=0x7f0e00cf;
    public static int mbridge_reward_activity_video_templete=0x7f0e00d0;
    public static int mbridge_reward_activity_video_templete_transparent=0x7f0e00d1;
    public static int mbridge_reward_clickable_cta=0x7f0e00d2;
    public static int mbridge_reward_endcard_h5=0x7f0e00d8;
    public static int mbridge_reward_endcard_native_hor=0x7f0e00db;
    public static int mbridge_reward_endcard_native_land=0x7f0e00dc;
    public static int mbridge_reward_endcard_vast=0x7f0e00dd;
    public static int mbridge_reward_videoview_item=0x7f0e00e8;
    public static int mediation_debugger_ad_unit_detail_activity=0x7f0e00ef;
    public static int mediation_debugger_multi_ad_activity=0x7f0e00f4;
    /**
     * Starts a run of mostly consecutive values from 0x00fe. Gaps at 0x0104 and 0x0111 break it,
     * so the run is not one unbroken block.
     */
    public static int mtrl_alert_dialog=0x7f0e00fe;
    public static int mtrl_alert_dialog_actions=0x7f0e00ff;
    public static int mtrl_alert_dialog_title=0x7f0e0100;
    public static int mtrl_alert_select_dialog_item=0x7f0e0101;
    public static int mtrl_alert_select_dialog_multichoice=0x7f0e0102;
    public static int mtrl_alert_select_dialog_singlechoice=0x7f0e0103;
    public static int mtrl_calendar_day=0x7f0e0105;
    public static int mtrl_calendar_day_of_week=0x7f0e0106;
    public static int mtrl_calendar_days_of_week=0x7f0e0107;
    public static int mtrl_calendar_horizontal=0x7f0e0108;
    public static int mtrl_calendar_month=0x7f0e0109;
    public static int mtrl_calendar_month_labeled=0x7f0e010a;
    public static int mtrl_calendar_month_navigation=0x7f0e010b;
    public static int mtrl_calendar_months=0x7f0e010c;
    public static int mtrl_calendar_vertical=0x7f0e010d;
    public static int mtrl_calendar_year=0x7f0e010e;
    public static int mtrl_layout_snackbar=0x7f0e010f;
    public static int mtrl_layout_snackbar_include=0x7f0e0110;
    public static int mtrl_picker_actions=0x7f0e0112;
    public static int mtrl_picker_dialog=0x7f0e0113;
    public static int mtrl_picker_fullscreen=0x7f0e0114;
    public static int mtrl_picker_header_dialog=0x7f0e0115;
    public static int mtrl_picker_header_fullscreen=0x7f0e0116;
    public static int mtrl_picker_header_selection_text=0x7f0e0117;
    public static int mtrl_picker_header_title_text=0x7f0e0118;
    public static int mtrl_picker_header_toggle=0x7f0e0119;
    public static int mtrl_picker_text_input_date=0x7f0e011a;
    public static int mtrl_picker_text_input_date_range=0x7f0e011b;
    /**
     * The longest unbroken block in the table. It has fifteen fields running from 0x0123 to
     * 0x0131, each exactly one above the last.
     */
    public static int notification_action=0x7f0e0123;
    public static int notification_action_tombstone=0x7f0e0124;
    public static int notification_media_action=0x7f0e0125;
    public static int notification_media_cancel_action=0x7f0e0126;
    public static int notification_template_big_media=0x7f0e0127;
    public static int notification_template_big_media_custom=0x7f0e0128;
    public static int notification_template_big_media_narrow=0x7f0e0129;
    public static int notification_template_big_media_narrow_custom=0x7f0e012a;
    public static int notification_template_custom_big=0x7f0e012b;
    public static int notification_template_icon_group=0x7f0e012c;
    public static int notification_template_lines_media=0x7f0e012d;
    public static int notification_template_media=0x7f0e012e;
    public static int notification_template_media_custom=0x7f0e012f;
    public static int notification_template_part_chronometer=0x7f0e0130;
    public static int notification_template_part_time=0x7f0e0131;
    /**
     * Holds 0x0134, three past the previous field's 0x0131. Compare linear_player_count_down
     * earlier, whose name differs only by a prefix and whose value is far lower, at 0x009b.
     */
    public static int player_count_down=0x7f0e0134;
    public static int select_dialog_item_material=0x7f0e014d;
    public static int select_dialog_multichoice_material=0x7f0e014e;
    public static int select_dialog_singlechoice_material=0x7f0e014f;
    /**
     * The last and highest value, 0x7f0e0151, one past a gap at 0x0150. Adding a field with a
     * larger value keeps the ascending order only if its name also sorts after this one.
     */
    public static int support_simple_spinner_dropdown_item=0x7f0e0151;
}
