package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$mipmap {
    public static int ic_launcher = 2131820545;

    private R$mipmap() {
    }
}
