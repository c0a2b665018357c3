package com.ixtafen.learn_to_draw;

/**
 * Drawable resource IDs. Many pen entries come in sets of top, bottom and color; code that draws a
 * pen by assembling those pieces needs all three fields for each pen.
 */
public final class R$drawable {
    public static int ad_tag_bg = 2131230849;
    public static int board_line = 2131230987;
    public static int bottom = 2131230988;
    public static int brush_pencil = 2131230989;
    public static int bucket = 2131230998;
    public static int bucket_bottom = 2131230999;
    public static int bucket_color = 2131231000;
    public static int bucket_top = 2131231001;
    public static int circle_gray = 2131231003;
    public static int circle_point = 2131231004;
    public static int color_bottom = 2131231008;
    public static int color_color = 2131231009;
    public static int color_picker_advanced_select_handle = 2131231010;
    public static int color_top = 2131231011;
    public static int crayon = 2131231031;
    public static int crayon_bottom = 2131231032;
    public static int crayon_color = 2131231033;
    public static int crayon_top = 2131231034;
    public static int dark_dialog_bg = 2131231035;
    public static int eraser = 2131231041;
    public static int fluorescence_bottom = 2131231174;
    public static int fluorescence_color = 2131231175;
    public static int fluorescence_top = 2131231176;
    public static int hightlighter_draw = 2131231179;
    public static int ic_arrow = 2131231211;
    /**
     * Each bubble, heart, music, paw and star icon comes as a base image, five numbered variants
     * and a click version. Code that builds the name from an index needs every index from 1 to 5
     * to exist.
     */
    public static int ic_backwards = 2131231216;
    public static int ic_bubble_draw = 2131231217;
    public static int ic_bubble_draw_1 = 2131231218;
    public static int ic_bubble_draw_2 = 2131231219;
    public static int ic_bubble_draw_3 = 2131231220;
    public static int ic_bubble_draw_4 = 2131231221;
    public static int ic_bubble_draw_5 = 2131231222;
    public static int ic_bubble_draw_click = 2131231223;
    public static int ic_colorchoic = 2131231238;
    public static int ic_colors = 2131231240;
    public static int ic_eye_1 = 2131231244;
    public static int ic_eye_2 = 2131231245;
    public static int ic_fast_forward = 2131231246;
    public static int ic_feedback_icon = 2131231248;
    public static int ic_hand = 2131231250;
    public static int ic_heart_draw = 2131231251;
    public static int ic_heart_draw_1 = 2131231252;
    public static int ic_heart_draw_2 = 2131231253;
    public static int ic_heart_draw_3 = 2131231254;
    public static int ic_heart_draw_4 = 2131231255;
    public static int ic_heart_draw_5 = 2131231256;
    public static int ic_heart_draw_click = 2131231257;
    public static int ic_lock_icon = 2131231263;
    public static int ic_moregame = 2131231271;
    public static int ic_music_draw = 2131231276;
    public static int ic_music_draw_1 = 2131231277;
    public static int ic_music_draw_2 = 2131231278;
    public static int ic_music_draw_3 = 2131231279;
    public static int ic_music_draw_4 = 2131231280;
    public static int ic_music_draw_5 = 2131231281;
    public static int ic_music_draw_click = 2131231282;
    public static int ic_nowork = 2131231284;
    public static int ic_ok_selector = 2131231287;
    public static int ic_paw_draw = 2131231288;
    public static int ic_paw_draw_1 = 2131231289;
    public static int ic_paw_draw_2 = 2131231290;
    public static int ic_paw_draw_3 = 2131231291;
    public static int ic_paw_draw_4 = 2131231292;
    public static int ic_paw_draw_5 = 2131231293;
    public static int ic_paw_draw_click = 2131231294;
    public static int ic_play_2 = 2131231296;
    public static int ic_play_icon = 2131231297;
    public static int ic_play_icon_click = 2131231298;
    public static int ic_policy = 2131231299;
    public static int ic_rate_icon = 2131231300;
    public static int ic_redo_selector = 2131231303;
    public static int ic_share_icon = 2131231311;
    public static int ic_star_draw = 2131231319;
    public static int ic_star_draw_1 = 2131231320;
    public static int ic_star_draw_2 = 2131231321;
    public static int ic_star_draw_3 = 2131231322;
    public static int ic_star_draw_4 = 2131231323;
    public static int ic_star_draw_5 = 2131231324;
    public static int ic_star_draw_click = 2131231325;
    public static int ic_terms = 2131231326;
    public static int ic_undo_selector = 2131231329;
    /**
     * The order is alphabetical by resource name, and the values follow that same order.
     */
    public static int labi = 2131231344;
    public static int magicpen = 2131231356;
    public static int magicpen_bottom = 2131231357;
    public static int magicpen_color = 2131231358;
    public static int magicpen_top = 2131231359;
    public static int maobi = 2131231360;
    public static int marker = 2131231361;
    public static int marker_bottom = 2131231362;
    public static int marker_color = 2131231363;
    public static int marker_top = 2131231364;
    public static int pencil = 2131231595;
    public static int pencil_bottom = 2131231596;
    public static int pencil_color = 2131231597;
    public static int pencil_draw = 2131231598;
    public static int pencil_top = 2131231599;
    public static int ripple_card = 2131231618;
    public static int ripple_home = 2131231619;
    public static int ripple_more_bg = 2131231620;
    public static int ripple_next_step_bg = 2131231621;
    public static int ripple_white_circle = 2131231622;
    public static int round_ad_bg = 2131231623;
    public static int round_rect_bg = 2131231624;
    public static int round_rect_solid = 2131231625;
    public static int round_rect_stroke = 2131231626;
    public static int shadow_of_bottom = 2131231629;
    public static int tools_bg = 2131231634;

    private R$drawable() {
    }
}
