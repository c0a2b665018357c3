/*
 * Single-method callback through which the picker widgets report each newly chosen color int.
 */
package com.ixtafen.learn_to_draw.widget;

public interface ColorChangeListener {
    void onColorChanged(int currentColor);
}
