/* Stand-in for the Fineboost utils library (com.fineboost.utils): only the members the app calls. */
package com.fineboost.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
