package com.ixtafen.learn_to_draw;

/**
 * IDs of array resources, looked up by name through these fields.
 */
public final class R$array {
    public static int colors1 = 2130903042;
    public static int colors2 = 2130903043;

    private R$array() {
    }
}
