package com.ixtafen.glibrary.common;

/**
 * String resource IDs used by the library; generated values that must match the resource table.
 */
public final class R$string {
    public static int format_feedback_info = 2132017516;
    public static int permission_setting = 2132017737;
    public static int sp_tag = 2132017811;

    private R$string() {
    }
}
