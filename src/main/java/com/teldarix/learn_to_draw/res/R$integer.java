package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$integer {
    public static int svg_scale = 2131492941;

    private R$integer() {
    }
}
