package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$string {
    public static int adjust_billing = 2132017181;
    public static int adjust_interstitial = 2132017182;
    public static int adjust_token = 2132017183;
    public static int admob_id = 2132017184;
    public static int app_key = 2132017241;
    /**
     * This ID and the three max_* IDs match those in com.teldarix.baselibrary.R$string.
     */
    public static int app_module_name = 2132017242;
    public static int authorities = 2132017257;
    public static int facebook_app_id = 2132017475;
    public static int main_title = 2132017568;
    public static int max_banner_unit_id = 2132017591;
    public static int max_interstitial_unit_id = 2132017592;
    public static int max_video_unit_id = 2132017593;
    public static int public_key = 2132017743;
    public static int umeng_app_key = 2132017946;
    public static int umeng_message_secret = 2132017947;

    private R$string() {
    }
}
