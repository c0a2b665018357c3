package com.ixtafen.learn_to_draw;

/**
 * View ID resources. A layout assigns one of these to a view, and code finds the view by that same
 * ID; if it is missing from the inflated layout, the lookup finds nothing.
 */
public final class R$id {
    public static int ad_replace = 2131427428;
    public static int animator_view = 2131427484;
    public static int appbar = 2131427489;
    public static int banner = 2131427524;
    public static int banner1 = 2131427525;
    public static int colorSpectrum = 2131427586;
    public static int color_checked = 2131427587;
    /**
     * Six color pen IDs and two draw pen IDs; string resources with the same names exist, so code
     * that pairs a view with its label can use one name for both.
     */
    public static int color_pen_1 = 2131427588;
    public static int color_pen_2 = 2131427589;
    public static int color_pen_3 = 2131427590;
    public static int color_pen_4 = 2131427591;
    public static int color_pen_5 = 2131427592;
    public static int color_pen_6 = 2131427593;
    public static int color_picker = 2131427594;
    public static int color_selector = 2131427595;
    public static int color_selector_draw = 2131427596;
    public static int color_thumb = 2131427597;
    public static int color_view = 2131427598;
    public static int colorful_view = 2131427599;
    public static int confirm = 2131427602;
    public static int currentColor = 2131427617;
    public static int custom_ad_dialog_view = 2131427621;
    public static int dialog_edit = 2131427640;
    public static int dialog_inside = 2131427641;
    public static int dialog_negative = 2131427642;
    public static int dialog_new = 2131427643;
    public static int dialog_positive = 2131427644;
    public static int dialog_save = 2131427645;
    public static int dialog_share = 2131427646;
    public static int draw_pen_1 = 2131427662;
    public static int draw_pen_2 = 2131427663;
    public static int drawer = 2131427664;
    public static int drawer_layout = 2131427665;
    public static int gradient = 2131427858;
    public static int hand = 2131427864;
    public static int home_coloring = 2131427873;
    public static int home_learn = 2131427874;
    public static int home_work = 2131427875;
    public static int hue = 2131427878;
    /**
     * These IDs are not tied to any single layout; the same ID may be reused in several layouts.
     */
    public static int imageloader_uri = 2131427932;
    public static int img = 2131427933;
    public static int lock = 2131427967;
    public static int magic_pen_view = 2131427969;
    public static int main_content = 2131427971;
    public static int mask = 2131427973;
    public static int menu_adcard = 2131428189;
    public static int menu_feedback = 2131428190;
    public static int menu_home = 2131428191;
    public static int menu_policy = 2131428192;
    public static int menu_rate = 2131428193;
    public static int menu_redo = 2131428194;
    public static int menu_reset = 2131428195;
    public static int menu_save = 2131428196;
    public static int menu_shop = 2131428197;
    public static int menu_terms = 2131428198;
    public static int menu_undo = 2131428199;
    public static int more_delete = 2131428211;
    public static int more_new = 2131428212;
    public static int more_save = 2131428213;
    public static int more_share = 2131428214;
    public static int msg = 2131428223;
    public static int native_ad_image = 2131428249;
    public static int nextstep = 2131428265;
    public static int no_work_view = 2131428268;
    public static int pager = 2131428303;
    public static int painting_view = 2131428304;
    public static int pen_linear = 2131428314;
    public static int prevColor = 2131428349;
    public static int preview = 2131428350;
    public static int purchase_all_button = 2131428358;
    public static int purchase_img = 2131428359;
    public static int purchase_img_button = 2131428360;
    public static int purchase_img_text = 2131428361;
    public static int purchase_view = 2131428362;
    public static int recycle_view = 2131428368;
    public static int root = 2131428382;
    public static int save = 2131428387;
    public static int seek_bar = 2131428409;
    public static int selected_icon = 2131428414;
    public static int share_fb = 2131428416;
    public static int share_google = 2131428417;
    public static int share_ins = 2131428418;
    public static int share_more = 2131428419;
    public static int share_twi = 2131428420;
    public static int skip_to_end = 2131428433;
    public static int tabs = 2131428472;
    public static int title = 2131428510;
    public static int tocolor = 2131428513;
    public static int tool_bar = 2131428515;
    public static int tools = 2131428516;
    public static int web_view = 2131428562;
    public static int work_more = 2131428569;

    private R$id() {
    }
}
