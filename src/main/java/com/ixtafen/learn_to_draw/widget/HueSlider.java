/*
 * Wraps a layout containing a gradient strip and a SeekBar into a hue slider. The gradient runs
 * right to left, so the first color of setColors sits at the right end. Progress is read and
 * written as float but stored by the SeekBar as int.
 */
package com.ixtafen.learn_to_draw.widget;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.SeekBar;

import com.ixtafen.learn_to_draw.R;

public class HueSlider {
    private final View gradientView;

    private final android.widget.SeekBar seekBar;
    private GradientDrawable gradientDrawable;
    private int[] colors;

    HueSlider(View view, int range, SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        gradientView = view.findViewById(R.id.gradient);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, null);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBar.setMax(range);
        // Half the handle drawable's width is used as thumb offset so the thumb's center can reach
        // both ends of the track.
        int thumbOffset = view.getContext().getResources().getDrawable(R.drawable.color_picker_advanced_select_handle).getIntrinsicWidth() / 2;
        seekBar.setThumbOffset(thumbOffset);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public float getProgress() {
        return seekBar.getProgress();
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
        gradientDrawable.setColors(this.colors);
        gradientView.setBackground(gradientDrawable);
    }

    public void setProgress(float hue) {
        // Fractional hues are truncated toward zero, e.g. 89.7 becomes 89.
        seekBar.setProgress((int) hue);
    }

}
