package com.teldarix.learn_to_draw.res;

/**
 * Fields are not final, so they cannot serve as switch case labels.
 */
public final class R$array {
    public static int list_name = 2130903045;

    private R$array() {
    }
}
