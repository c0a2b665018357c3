package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$dimen {
    public static int svg_lines_width = 2131166300;

    private R$dimen() {
    }
}
