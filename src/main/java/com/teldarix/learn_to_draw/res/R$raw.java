package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$raw {
    public static int resourse = 2131951635;

    private R$raw() {
    }
}
