package com.ixtafen.sdkx_java;

/**
 * Resource IDs for string entries. The fields are static but not final, so the build can rewrite
 * them when this library is merged into an app. Never copy them into switch cases or other places
 * that need compile-time constants.
 */
public final class R$string {
    /**
     * Each ID packs package, type and entry as 0xPPTTEEEE. Here 0x7f is the package, 0x14 is the
     * string type and 0x0001 is the entry index.
     */
    public static int abc_action_bar_home_description = 0x7f140001;
    public static int abc_action_bar_up_description = 0x7f140002;
    public static int abc_action_menu_overflow_description = 0x7f140003;
    public static int abc_action_mode_done = 0x7f140004;
    public static int abc_activity_chooser_view_see_all = 0x7f140005;
    public static int abc_activitychooserview_choose_application = 0x7f140006;
    public static int abc_capital_off = 0x7f140007;
    public static int abc_capital_on = 0x7f140008;
    public static int abc_menu_alt_shortcut_label = 0x7f140009;
    public static int abc_menu_ctrl_shortcut_label = 0x7f14000a;
    public static int abc_menu_delete_shortcut_label = 0x7f14000b;
    public static int abc_menu_enter_shortcut_label = 0x7f14000c;
    public static int abc_menu_function_shortcut_label = 0x7f14000d;
    public static int abc_menu_meta_shortcut_label = 0x7f14000e;
    public static int abc_menu_shift_shortcut_label = 0x7f14000f;
    public static int abc_menu_space_shortcut_label = 0x7f140010;
    public static int abc_menu_sym_shortcut_label = 0x7f140011;
    public static int abc_prepend_shortcut_label = 0x7f140012;
    public static int abc_search_hint = 0x7f140013;
    public static int abc_searchview_description_clear = 0x7f140014;
    public static int abc_searchview_description_query = 0x7f140015;
    public static int abc_searchview_description_search = 0x7f140016;
    public static int abc_searchview_description_submit = 0x7f140017;
    public static int abc_searchview_description_voice = 0x7f140018;
    public static int abc_shareactionprovider_share_with = 0x7f140019;
    public static int abc_shareactionprovider_share_with_application = 0x7f14001a;
    public static int abc_toolbar_collapse_description = 0x7f14001b;
    /**
     * Entry indices are not contiguous (0x001b jumps to 0x0092), so never derive one ID from
     * another by arithmetic.
     */
    public static int com_crashlytics_android_build_id = 0x7f140092;
    public static int dummy_string = 0x7f1400b2;
    public static int sdkX_account = 0x7f140260;
    public static int sdkX_adLtvKey = 0x7f140261;
    public static int sdkX_adjustId = 0x7f140262;
    public static int sdkX_admobId = 0x7f140263;
    public static int sdkX_amazon_appId = 0x7f140264;
    public static int sdkX_amazon_bannerId = 0x7f140265;
    public static int sdkX_amazon_bannerId2 = 0x7f140266;
    public static int sdkX_appId = 0x7f140267;
    public static int sdkX_appKey = 0x7f140268;
    public static int sdkX_appSecret = 0x7f140269;
    public static int sdkX_bannerBizId = 0x7f14026a;
    public static int sdkX_bannerId = 0x7f14026b;
    public static int sdkX_custom_account = 0x7f14026c;
    public static int sdkX_custom_email = 0x7f14026d;
    public static int sdkX_easId = 0x7f14026e;
    public static int sdkX_ixtafen_app_id = 0x7f14026f;
    public static int sdkX_facebookId = 0x7f140271;
    public static int sdkX_facebookToken = 0x7f140272;
    public static int sdkX_hotInterstitialId = 0x7f140273;
    public static int sdkX_interstitialBizId = 0x7f140274;
    public static int sdkX_interstitialId = 0x7f140275;
    public static int sdkX_mediaId = 0x7f140277;
    public static int sdkX_mintegral_appId = 0x7f140278;
    public static int sdkX_mintegral_appKey = 0x7f140279;
    public static int sdkX_nativeId = 0x7f14027a;
    public static int sdkX_pangle_appId = 0x7f14027b;
    public static int sdkX_single_activity = 0x7f14027d;
    public static int sdkX_splashBizId = 0x7f14027e;
    public static int sdkX_splashDesc = 0x7f14027f;
    public static int sdkX_splashId = 0x7f140280;
    public static int sdkX_splashTitle = 0x7f140281;
    public static int sdkX_umengId = 0x7f140283;
    public static int sdkX_umengPushSecret = 0x7f140284;
    public static int sdkX_videoBizId = 0x7f140285;
    public static int sdkX_videoId = 0x7f140286;
    public static int search_menu_title = 0x7f140288;
    public static int status_bar_notification_info_overflow = 0x7f140295;

    /**
     * This class holds only static fields, and the private constructor blocks instantiation.
     */
    private R$string() {
    }
}
