/*
 * Compound color picker: it inflates a layout holding a saturation/value spectrum, a hue slider
 * with a tinted thumb, and previous/current color swatches, all driven from one shared HSV array.
 * setPrevColor or setCurrentColor converts a color into that array, and applyHsv pushes it to the
 * slider position, slider gradient and spectrum. A hue drag rewrites the hue and recolors the
 * spectrum. That spectrum then samples its pixel under the indicator and reports it back through
 * onColorChanged, which updates the current swatch and forwards to the external listener. Thumb
 * placement needs a measured width, so it is deferred until layout or first window focus.
 */
package com.ixtafen.learn_to_draw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixtafen.learn_to_draw.R;

import java.util.Arrays;

import app.media.GraphicsUtil;

public class ColorPicker extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ColorChangeListener {
    /**
     * Working HSV shared by the slider and spectrum: hue in degrees, saturation and value in 0..1.
     */
    private final float hsv[] = new float[3];
    /**
     * Last color reported by the spectrum or set by setPrevColor; this is what getColor returns
     * and what the previous swatch shows on detach.
     */
    private int color;
    private int currentColor;

    /**
     * Scratch array reused to build the fully saturated, full-value hue that tints the thumb.
     */
    private final float hsvTemp[] = new float[3];

    private ColorSpectrumView spectrumView;
    HueSlider hueSlider;
    private View prevColorView;
    private View currentColorView;
    private ImageView thumbView;
    /**
     * Set on the first focused window so the thumb is positioned once, after views have real
     * widths.
     */
    private boolean laidOut;
    private ColorChangeListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ColorPicker(Context context) {
        super(context);
        initViews();
    }

    /**
     * The layout must provide colorSpectrum, hue, prevColor, currentColor and color_thumb; the
     * slider gets range 360 so one progress step is one degree of hue.
     */
    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.color_picker, this);

        spectrumView = (ColorSpectrumView) findViewById(R.id.colorSpectrum);
        hueSlider = new HueSlider(findViewById(R.id.hue), 360, this);

        prevColorView = findViewById(R.id.prevColor);
        currentColorView = findViewById(R.id.currentColor);

        thumbView = (ImageView) findViewById(R.id.color_thumb);

        spectrumView.setOnColorChangeListener(this);
    }


    /**
     * The slider is inverted: progress = (max - hue) % max, so hue 90 gives 270 and hue 0 gives 0,
     * matching the 360 - progress read back in onProgressChanged.
     */
    private void applyHsv() {
        int s = Math.round(hsv[1] * 100);
        s = Math.max(Math.min(s, 100), 0);
        int v = Math.round(hsv[2] * 100);
        v = Math.max(Math.min(v, 100), 0);

        hueSlider.setProgress((hueSlider.getMax() - hsv[0]) % hueSlider.getMax());

        setHueSliderColors();
        updateSpectrumColor();
    }

    private void updateSpectrumColor() {
        spectrumView.setColor(hsv);

        Arrays.fill(hsvTemp, 1);
        hsvTemp[0] = hsv[0];
        thumbView.setColorFilter(Color.HSVToColor(hsvTemp));
    }

    /**
     * Maps progress 0..max linearly onto 0..(width - thumbWidth), e.g. progress 180 of 360 with
     * width 500 and thumb 40 gives 230 px.
     */
    private void updateThumbPosition() {
        float translationX = (float) GraphicsUtil.linearInterpolate(hueSlider.getProgress(),
                0, hueSlider.getMax(), 0, getWidth() - thumbView.getWidth());
        thumbView.setTranslationX(translationX);
    }

    /**
     * Seven stops at hues 0, 60, ..., 360, so the gradient starts and ends on red.
     */
    private void setHueSliderColors() {
        float hsv[] = new float[3];
        Arrays.fill(hsv, 1);
        int colors[] = new int[7];
        for (int i = 0; i < 7; i++) {
            hsv[0] = (i * 60);
            colors[i] = Color.HSVToColor(hsv);
        }

        hueSlider.setColors(colors);
    }

    @Override
    public void onColorChanged(int currentColor) {
        this.color = currentColor;
        currentColorView.setBackgroundColor(currentColor);
        if (listener != null) {
            listener.onColorChanged(currentColor);
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        prevColorView.setBackgroundColor(color);
    }

    /**
     * Only user drags are handled; programmatic setProgress from applyHsv does not re-enter here.
     * The new color reaches the listener indirectly, when the recolored spectrum samples and
     * reports its pixel.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            hsv[0] = 360 - hueSlider.getProgress();
            currentColor = Color.HSVToColor(hsv);

            float translationX = (float) GraphicsUtil.linearInterpolate(progress,
                    0, seekBar.getMax(), 0, getWidth() - thumbView.getWidth());
            thumbView.setTranslationX(translationX);

            updateSpectrumColor();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !laidOut) {
            laidOut = true;

            // Layout thumb position, only after view is initialized.
            updateThumbPosition();
        }
    }

    /**
     * Same flow as setPrevColor but leaves the swatches and the color field untouched. If width is
     * still zero, a one-shot global layout listener places the thumb once the view is measured.
     */
    public void setCurrentColor(int color) {
        this.currentColor = color;

        Color.colorToHSV(color, hsv);

        applyHsv();
        if (getWidth() > 0) {
            updateThumbPosition();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        updateThumbPosition();
                    }
                }
            });
        }
    }

    public void setIndicatorCircleOnly(boolean indicatorCircleOnly) {
        spectrumView.setIndicatorCircleOnly(indicatorCircleOnly);
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The previous swatch shows the raw value, even 0 (transparent); for 0 the working color falls
     * back to red, so the picker starts on hue 0.
     */
    public void setPrevColor(int prevColor) {
        prevColorView.setBackgroundColor(prevColor);
        if (prevColor == 0)
            prevColor = Color.RED;
        currentColorView.setBackgroundColor(prevColor);

        currentColor = color = prevColor;

        Color.colorToHSV(prevColor, hsv);

        applyHsv();
        if (getWidth() > 0) {
            updateThumbPosition();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        updateThumbPosition();
                    }
                }
            });
        }
    }
}
