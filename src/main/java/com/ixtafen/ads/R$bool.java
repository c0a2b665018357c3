package com.ixtafen.ads;

/**
 * Boolean resource IDs share the 0x7f05 prefix; the value each one names can differ by device
 * configuration, as with is_tablet.
 */
public final class R$bool {

    public static int abc_action_bar_embed_tabs = 0x7f050000;

    public static int abc_config_actionMenuItemAllCaps = 0x7f050001;

    public static int config_materialPreferenceIconSpaceReserved = 0x7f050002;

    public static int dummy_bool = 0x7f050003;

    public static int enable_system_alarm_service_default = 0x7f050004;

    public static int enable_system_foreground_service_default = 0x7f050005;

    public static int enable_system_job_service_default = 0x7f050006;

    public static int is_tablet = 0x7f050007;

    public static int mtrl_btn_textappearance_all_caps = 0x7f050009;

    public static int workmanager_test_configuration = 0x7f05000b;

    /**
     * The private constructor keeps this class from being instantiated.
     */
    private R$bool() {}
}
