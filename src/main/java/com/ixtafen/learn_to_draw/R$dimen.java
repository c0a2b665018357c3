package com.ixtafen.learn_to_draw;

/**
 * Dimension resource IDs. Names ending in dp or sp are only labels: the size comes from the
 * resource, and a qualifier folder can give a different value, as the adv_height_sw400 and
 * adv_height_sw720 pairs suggest.
 */
public final class R$dimen {
    public static int adv_height = 2131165265;
    public static int adv_height_sw400 = 2131165266;
    public static int adv_height_sw720 = 2131165267;
    public static int applovin_banner_height = 2131165304;
    public static int board_height = 2131165315;
    public static int board_width = 2131165316;
    public static int color_picker_gradient_margin = 2131165324;
    public static int color_picker_width = 2131165325;
    public static int design_tab_text_size_2line = 2131165382;
    public static int dialog_ad_height = 2131165384;
    public static int dialog_button_height = 2131165385;
    public static int dialog_margin = 2131165386;
    public static int dialog_width = 2131165387;
    public static int dimen_100dp = 2131165388;
    public static int dimen_10dp = 2131165389;
    public static int dimen_10sp = 2131165390;
    public static int dimen_120dp = 2131165391;
    public static int dimen_12dp = 2131165392;
    public static int dimen_12sp = 2131165393;
    public static int dimen_136dp = 2131165394;
    public static int dimen_14dp = 2131165395;
    public static int dimen_14sp = 2131165396;
    public static int dimen_15dp = 2131165397;
    public static int dimen_16dp = 2131165398;
    public static int dimen_16sp = 2131165399;
    public static int dimen_180dp = 2131165400;
    public static int dimen_182dp = 2131165401;
    public static int dimen_18dp = 2131165402;
    public static int dimen_18sp = 2131165403;
    public static int dimen_1_6dp = 2131165404;
    public static int dimen_1dp = 2131165405;
    public static int dimen_20dp = 2131165406;
    public static int dimen_20sp = 2131165407;
    public static int dimen_24dp = 2131165408;
    public static int dimen_24sp = 2131165409;
    public static int dimen_26dp = 2131165410;
    public static int dimen_26sp = 2131165411;
    public static int dimen_28dp = 2131165412;
    public static int dimen_29dp = 2131165413;
    public static int dimen_2dp = 2131165414;
    public static int dimen_30dp = 2131165415;
    public static int dimen_32dp = 2131165416;
    public static int dimen_34sp = 2131165417;
    public static int dimen_36dp = 2131165418;
    public static int dimen_38dp = 2131165419;
    public static int dimen_3dp = 2131165420;
    public static int dimen_400dp = 2131165421;
    public static int dimen_40dp = 2131165422;
    public static int dimen_44dp = 2131165423;
    public static int dimen_48dp = 2131165424;
    public static int dimen_4dp = 2131165425;
    public static int dimen_50dp = 2131165426;
    public static int dimen_51dp = 2131165427;
    public static int dimen_58dp = 2131165428;
    public static int dimen_60dp = 2131165429;
    public static int dimen_63dp = 2131165430;
    public static int dimen_64dp = 2131165431;
    public static int dimen_6dp = 2131165432;
    public static int dimen_70dp = 2131165433;
    public static int dimen_720dp = 2131165434;
    public static int dimen_7dp = 2131165435;
    public static int dimen_80dp = 2131165436;
    public static int dimen_8dp = 2131165437;
    public static int dimen_92dp = 2131165438;
    /**
     * The IDs are in ascending order with gaps between groups, because the IDs are assigned across
     * every resource of the same type in the build, not only the ones listed here.
     */
    public static int menu_width = 2131165991;
    public static int popup_width = 2131166291;
    public static int start_animator_width = 2131166299;
    public static int tools_height = 2131166302;
    public static int yellow_button_small_width = 2131166311;
    public static int yellow_button_width = 2131166312;

    private R$dimen() {
    }
}
