package com.ixtafen.lib.console.imp;

/**
 * Told when a console switch is turned on or off.
 */
public interface SwitchCallback {
    default void onSwitch(boolean on) {
    }
}
