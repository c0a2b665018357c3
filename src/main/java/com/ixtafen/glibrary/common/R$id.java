package com.ixtafen.glibrary.common;

/**
 * Resource IDs for this library's views; the values must match the generated resource table, so do
 * not edit them by hand.
 */
public final class R$id {
    public static int content = 2131427607;
    public static int imageloader_uri = 2131427932;
    public static int value = 2131428543;

    private R$id() {
    }
}
