/*
 * Holds integer resource IDs for views such as ad containers, native ad fields, a close control
 * and timer elements; the private constructor blocks instantiation.
 */
package com.ixtafen.ad;

public final class R$id {
    public static int ad_container = 2131427423;
    public static int applovin_ad_options_view = 2131427490;
    public static int applovin_advertiser_textView = 2131427491;
    public static int applovin_body_text_view = 2131427492;
    public static int applovin_cta_button = 2131427493;
    public static int applovin_icon_image_view = 2131427494;
    public static int applovin_media_view_container = 2131427495;
    public static int applovin_star_rating_view = 2131427514;
    public static int applovin_title_text_view = 2131427515;
    public static int close = 2131427579;
    public static int timer_text = 2131428508;
    public static int timer_view = 2131428509;
    public static int top_on_splash_container = 2131428519;

    private R$id() {
    }
}
