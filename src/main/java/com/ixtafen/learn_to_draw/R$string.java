package com.ixtafen.learn_to_draw;

/**
 * String resource IDs. The text is kept in the resource files, so translations can change the
 * wording without changing these fields.
 */
public final class R$string {
    public static int already_owned = 2132017239;
    public static int buy = 2132017270;
    public static int buy_fail = 2132017271;
    public static int cancel = 2132017282;
    public static int click_2nd_times = 2132017287;
    public static int close_drawer = 2132017289;
    public static int color = 2132017290;
    public static int color_pen_1 = 2132017291;
    public static int color_pen_2 = 2132017292;
    public static int color_pen_3 = 2132017293;
    public static int color_pen_4 = 2132017294;
    public static int color_pen_5 = 2132017295;
    public static int color_pen_6 = 2132017296;
    public static int color_upper = 2132017297;
    /**
     * The trailing underscore keeps the field name apart from the Java keyword continue.
     */
    public static int continue_ = 2132017318;
    /**
     * These entries hold configuration such as API keys, app IDs and project settings, not
     * user-facing text; they are still read as ordinary strings at runtime.
     */
    public static int default_web_client_id = 2132017324;
    public static int delete = 2132017326;
    public static int delete_failed = 2132017327;
    public static int draw_pen_1 = 2132017328;
    public static int draw_pen_2 = 2132017329;
    public static int evaluate_app = 2132017350;
    public static int exit_confirm = 2132017414;
    public static int facebook_not_install = 2132017476;
    public static int fail_init_buy = 2132017477;
    public static int fail_save = 2132017478;
    public static int feedback = 2132017482;
    public static int free_play = 2132017517;
    public static int gcm_defaultSenderId = 2132017518;
    public static int go_coloring = 2132017519;
    public static int google_api_key = 2132017520;
    public static int google_app_id = 2132017521;
    public static int google_crash_reporting_api_key = 2132017522;
    public static int google_not_install = 2132017523;
    public static int google_storage_bucket = 2132017524;
    public static int ins_not_install = 2132017538;
    public static int is_save_draw = 2132017539;
    public static int learn = 2132017541;
    public static int learn_upper = 2132017543;
    public static int like = 2132017544;
    public static int loading = 2132017545;
    public static int menu_feedback = 2132017637;
    public static int menu_rate = 2132017638;
    public static int menu_reset_color = 2132017639;
    public static int more_game = 2132017640;
    public static int my_work = 2132017704;
    public static int my_work_upper = 2132017705;
    public static int new_work = 2132017709;
    public static int next_step = 2132017710;
    public static int no_ads = 2132017711;
    public static int not_installed_mailbox = 2132017712;
    public static int not_save = 2132017713;
    public static int nothing_here = 2132017715;
    public static int open_drawer = 2132017727;
    public static int play_store_not_installed = 2132017738;
    public static int policy_title = 2132017740;
    public static int project_id = 2132017742;
    public static int remove_confirm = 2132017744;
    public static int renew = 2132017745;
    public static int reset = 2132017746;
    public static int reset_color_msg = 2132017747;
    public static int reset_color_title = 2132017748;
    public static int save = 2132017756;
    public static int save_confirm = 2132017757;
    public static int save_to_album = 2132017758;
    public static int saving = 2132017759;
    /**
     * The sdkX entries are configuration strings for an SDK: account, ad, analytics and policy
     * settings.
     */
    public static int sdkX_account = 2132017760;
    public static int sdkX_adjustId = 2132017762;
    public static int sdkX_admobId = 2132017763;
    public static int sdkX_custom_email = 2132017773;
    public static int sdkX_easId = 2132017774;
    public static int sdkX_ixtafen_app_id = 2132017775;
    public static int sdkX_ixtafen_app_secret = 2132017776;
    public static int sdkX_facebookId = 2132017777;
    public static int sdkX_facebookToken = 2132017778;
    public static int sdkX_interstitialId = 2132017781;
    public static int sdkX_max_cmp = 2132017782;
    public static int sdkX_policy_url = 2132017788;
    public static int sdkX_terms_url = 2132017794;
    public static int sdkX_umengId = 2132017795;
    public static int sdkx_plugin_version = 2132017799;
    public static int share = 2132017804;
    public static int share_msg = 2132017805;
    public static int share_preview = 2132017806;
    public static int share_work = 2132017807;
    public static int start_draw = 2132017812;
    public static int success_save = 2132017814;
    public static int sure = 2132017816;
    public static int term_title = 2132017820;
    public static int tip_ok = 2132017821;
    public static int twi_not_install = 2132017945;
    public static int unlock_all = 2132017948;
    public static int unlock_image = 2132017949;
    public static int unlock_success = 2132017950;

    private R$string() {
    }
}
