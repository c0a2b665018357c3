/*
 * Holds the integer resource IDs of four string resources, three of them unit-ID strings;
 * instances cannot be created.
 */
package com.teldarix.baselibrary;

public final class R$string {
    public static int app_module_name = 2132017242;
    public static int max_banner_unit_id = 2132017591;
    public static int max_interstitial_unit_id = 2132017592;
    public static int max_video_unit_id = 2132017593;

    private R$string() {
    }
}
