package androidx.fragment;

public final class R {
    private R(){}

    public static final class anim{
        public static int fragment_fast_out_extra_slow_in=0x7f010024;

        private anim(){}
    }

    public static final class animator{
        public static int fragment_close_enter=0x7f020003;
        public static int fragment_close_exit=0x7f020004;
        public static int fragment_fade_enter=0x7f020005;
        public static int fragment_fade_exit=0x7f020006;
        public static int fragment_open_enter=0x7f020007;
        public static int fragment_open_exit=0x7f020008;

        private animator(){}
    }

    public static final class attr {
        public static int alpha=0x7f04005f;
        public static int font=0x7f040261;
        public static int fontProviderAuthority=0x7f040263;
        public static int fontProviderCerts=0x7f040264;
        public static int fontProviderFetchStrategy=0x7f040265;
        public static int fontProviderFetchTimeout=0x7f040266;
        public static int fontProviderPackage=0x7f040267;
        public static int fontProviderQuery=0x7f040268;
        public static int fontStyle=0x7f04026a;
        public static int fontVariationSettings=0x7f04026b;
        public static int fontWeight=0x7f04026c;
        public static int ttcIndex=0x7f040585;

        private attr()
        {
        }
    }

    public static final class color{
        public static int notification_action_color_filter=0x7f0603ac;
        public static int notification_icon_bg_color=0x7f0603ad;
        public static int ripple_material_light=0x7f0603c6;
        public static int secondary_text_default_material_light=0x7f0603c8;

        private color(){}
    }

    public static final class dimen{


        public static int compat_button_inset_horizontal_material=0x7f07008e;
        public static int compat_button_inset_vertical_material=0x7f07008f;
        public static int compat_button_padding_horizontal_material=0x7f070090;
        public static int compat_button_padding_vertical_material=0x7f070091;
        public static int compat_control_corner_material=0x7f070092;
        public static int compat_notification_large_icon_max_height=0x7f070093;
        public static int compat_notification_large_icon_max_width=0x7f070094;
        public static int notification_action_icon_size=0x7f0703fc;
        public static int notification_action_text_size=0x7f0703fd;
        public static int notification_big_circle_margin=0x7f0703fe;
        public static int notification_content_margin_start=0x7f0703ff;
        public static int notification_large_icon_height=0x7f070400;
        public static int notification_large_icon_width=0x7f070401;
        public static int notification_main_column_padding_top=0x7f070402;
        public static int notification_media_narrow_margin=0x7f070403;
        public static int notification_right_icon_size=0x7f070404;
        public static int notification_right_side_padding_top=0x7f070405;
        public static int notification_small_icon_background_padding=0x7f070406;
        public static int notification_small_icon_size_as_large=0x7f070407;
        public static int notification_subtext_size=0x7f070408;
        public static int notification_top_pad=0x7f070409;
        public static int notification_top_pad_large_text=0x7f07040a;

        private dimen(){}
    }

    public static final class drawable{
        public static int notification_action_background=0x7f08035b;
        public static int notification_bg=0x7f08035c;
        public static int notification_bg_low=0x7f08035d;
        public static int notification_bg_low_normal=0x7f08035e;
        public static int notification_bg_low_pressed=0x7f08035f;
        public static int notification_bg_normal=0x7f080360;
        public static int notification_bg_normal_pressed=0x7f080361;
        public static int notification_icon_background=0x7f080362;
        public static int notification_template_icon_bg=0x7f080364;
        public static int notification_template_icon_low_bg=0x7f080365;
        public static int notification_tile_bg=0x7f080366;
        public static int notify_panel_notification_icon_bg=0x7f080367;

        private drawable(){}
    }

    public static final class id{
        public static int accessibility_action_clickable_span=0x7f0b0024;
        public static int accessibility_custom_action_0=0x7f0b0025;
        public static int accessibility_custom_action_1=0x7f0b0026;
        public static int accessibility_custom_action_10=0x7f0b0027;
        public static int accessibility_custom_action_11=0x7f0b0028;
        public static int accessibility_custom_action_12=0x7f0b0029;
        public static int accessibility_custom_action_13=0x7f0b002a;
        public static int accessibility_custom_action_14=0x7f0b002b;
        public static int accessibility_custom_action_15=0x7f0b002c;
        public static int accessibility_custom_action_16=0x7f0b002d;
        public static int accessibility_custom_action_17=0x7f0b002e;
        public static int accessibility_custom_action_18=0x7f0b002f;
        public static int accessibility_custom_action_19=0x7f0b0030;
        public static int accessibility_custom_action_2=0x7f0b0031;
        public static int accessibility_custom_action_20=0x7f0b0032;
        public static int accessibility_custom_action_21=0x7f0b0033;
        public static int accessibility_custom_action_22=0x7f0b0034;
        public static int accessibility_custom_action_23=0x7f0b0035;
        public static int accessibility_custom_action_24=0x7f0b0036;
        public static int accessibility_custom_action_25=0x7f0b0037;
        public static int accessibility_custom_action_26=0x7f0b0038;
        public static int accessibility_custom_action_27=0x7f0b0039;
        public static int accessibility_custom_action_28=0x7f0b003a;
        public static int accessibility_custom_action_29=0x7f0b003b;
        public static int accessibility_custom_action_3=0x7f0b003c;
        public static int accessibility_custom_action_30=0x7f0b003d;
        public static int accessibility_custom_action_31=0x7f0b003e;
        public static int accessibility_custom_action_4=0x7f0b003f;
        public static int accessibility_custom_action_5=0x7f0b0040;
        public static int accessibility_custom_action_6=0x7f0b0041;
        public static int accessibility_custom_action_7=0x7f0b0042;
        public static int accessibility_custom_action_8=0x7f0b0043;
        public static int accessibility_custom_action_9=0x7f0b0044;
        public static int action_container=0x7f0b0050;
        public static int action_divider=0x7f0b0052;
        public static int action_image=0x7f0b0053;
        public static int action_text=0x7f0b005a;
        public static int actions=0x7f0b005b;
        public static int async=0x7f0b00bf;
        public static int blocking=0x7f0b00d0;
        public static int chronometer=0x7f0b00f5;
        public static int dialog_button=0x7f0b0137;
        public static int forever=0x7f0b020b;
        public static int fragment_container_view_tag=0x7f0b020c;
        public static int icon=0x7f0b0251;
        public static int icon_group=0x7f0b0254;
        public static int info=0x7f0b0261;
        public static int italic=0x7f0b0269;
        public static int line1=0x7f0b0277;
        public static int line3=0x7f0b0278;
        public static int normal=0x7f0b03ae;
        public static int notification_background=0x7f0b03b0;
        public static int notification_main_column=0x7f0b03b1;
        public static int notification_main_column_container=0x7f0b03b2;
        public static int right_icon=0x7f0b041c;
        public static int right_side=0x7f0b041d;
        public static int special_effects_controller_view_tag=0x7f0b045a;
        public static int tag_accessibility_actions=0x7f0b0479;
        public static int tag_accessibility_clickable_spans=0x7f0b047a;
        public static int tag_accessibility_heading=0x7f0b047b;
        public static int tag_accessibility_pane_title=0x7f0b047c;
        public static int tag_screen_reader_focusable=0x7f0b0480;
        public static int tag_transition_group=0x7f0b0482;
        public static int tag_unhandled_key_event_manager=0x7f0b0483;
        public static int tag_unhandled_key_listeners=0x7f0b0484;
        public static int text=0x7f0b0486;
        public static int text2=0x7f0b0487;
        public static int time=0x7f0b049a;
        public static int title=0x7f0b049e;
        public static int view_tree_lifecycle_owner=0x7f0b04cc;
        public static int view_tree_saved_state_registry_owner=0x7f0b04ce;
        public static int view_tree_view_model_store_owner=0x7f0b04cf;
        public static int visible_removing_fragment_view_tag=0x7f0b04d1;



        private id(){}
    }

    public static final class integer{
        public static int status_bar_notification_info_maxnum=0x7f0c004c;

        private integer(){}
    }

    public static final class layout{
        public static int custom_dialog=0x7f0e0049;
        public static int notification_action=0x7f0e0123;
        public static int notification_action_tombstone=0x7f0e0124;

        public static int notification_template_custom_big=0x7f0e012b;
        public static int notification_template_icon_group=0x7f0e012c;
        public static int notification_template_part_chronometer=0x7f0e0130;
        public static int notification_template_part_time=0x7f0e0131;

        private layout(){}
    }

    public static final class string{
        public static int status_bar_notification_info_overflow=0x7f140295;

        private string(){}
    }

    public static final class style{
        public static int TextAppearance_Compat_Notification=0x7f150244;
        public static int TextAppearance_Compat_Notification_Info=0x7f150245;

        public static int TextAppearance_Compat_Notification_Line2=0x7f150247;


        public static int TextAppearance_Compat_Notification_Time=0x7f15024a;


        public static int TextAppearance_Compat_Notification_Title=0x7f15024c;


        public static int Widget_Compat_NotificationActionContainer=0x7f1503bd;




        public static int Widget_Compat_NotificationActionText=0x7f1503be;

        private style(){}
    }

    public static final class styleable{
        public static int[] ColorStateListItem={0x10101a5,0x101031f,0x1010647,0x7f04005f,0x7f0402d9};
        public static int ColorStateListItem_android_alpha=1;
        public static int ColorStateListItem_android_color=0;
        public static int ColorStateListItem_android_lStar=2;
        public static int ColorStateListItem_alpha=3;
        public static int ColorStateListItem_lStar=4;

        public static int[] FontFamily={0x7f040263,0x7f040264,0x7f040265,0x7f040266,0x7f040267,0x7f040268,0x7f040269};
        public static int[] FontFamilyFont={0x1010532,0x1010533,0x101053f,0x101056f,0x1010570,0x7f040261,0x7f04026a,0x7f04026b,0x7f04026c,0x7f040585};
        public static int FontFamilyFont_android_font=0;
        public static int FontFamilyFont_android_fontStyle=2;
        public static int FontFamilyFont_android_fontVariationSettings=4;
        public static int FontFamilyFont_android_fontWeight=1;
        public static int FontFamilyFont_android_ttcIndex=3;
        public static int FontFamilyFont_font=5;
        public static int FontFamilyFont_fontStyle=6;
        public static int FontFamilyFont_fontVariationSettings=7;
        public static int FontFamilyFont_fontWeight=8;
        public static int FontFamilyFont_ttcIndex=9;
        public static int FontFamily_fontProviderAuthority=0;

        public static int FontFamily_fontProviderCerts=1;

        public static int FontFamily_fontProviderFetchStrategy=2;

        public static int FontFamily_fontProviderFetchTimeout=3;

        public static int FontFamily_fontProviderPackage=4;

        public static int FontFamily_fontProviderQuery=5;

        public static int FontFamily_fontProviderSystemFontFamily=6;

        public static int[] Fragment={0x1010003,0x10100d0,0x10100d1};
        public static int[] FragmentContainerView={0x1010003,0x10100d1};
        public static int FragmentContainerView_android_name=0;

        public static int FragmentContainerView_android_tag=1;

        public static int Fragment_android_id=1;

        public static int Fragment_android_name=0;

        public static int Fragment_android_tag=2;

        public static int[] GradientColor={0x101019d,0x101019e,0x10101a1,0x10101a2,0x10101a3,0x10101a4,0x1010201,0x101020b,0x1010510,0x1010511,0x1010512,0x1010513};


        public static int[] GradientColorItem={0x10101a5,0x1010514};
        public static int GradientColorItem_android_color=0;
        public static int GradientColorItem_android_offset=1;
        public static int GradientColor_android_centerColor=7;
        public static int GradientColor_android_centerX=3;
        public static int GradientColor_android_centerY=4;
        public static int GradientColor_android_endColor=1;

        public static int GradientColor_android_endX=10;

        public static int GradientColor_android_endY=11;

        public static int GradientColor_android_gradientRadius=5;

        public static int GradientColor_android_startColor=0;


        public static int GradientColor_android_startX=8;

        public static int GradientColor_android_startY=9;

        public static int GradientColor_android_tileMode=6;
        public static int GradientColor_android_type=2;
        private styleable(){}
    }
}
