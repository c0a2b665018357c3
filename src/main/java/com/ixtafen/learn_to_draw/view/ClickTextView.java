/*
 * Text view that gives touch feedback by scaling itself to 90% while a press stays inside its
 * bounds. It tracks the press with a flag set on down and cleared on move-out or cancel.
 * ViewHitTest decides inside or outside. Every event is still passed to AppCompatTextView, so
 * normal click handling keeps working.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.ViewHitTest;

public class ClickTextView extends AppCompatTextView {
    private boolean pressed;

    public ClickTextView(Context context) {
        this(context, null);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Presses shrink the text to 90% while the finger is inside the view. Moving out, lifting
        // the finger or a cancel restores full scale.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true for a down inside the view claims the rest of the gesture. A down
                // outside returns false, so this view gets no further events for that gesture.
                if (ViewHitTest.isPointInsideView(this, event)) {
                    setScaleX(0.9f);
                    setScaleY(0.9f);
                    pressed = true;

                    super.onTouchEvent(event);
                    return true;
                } else {
                    pressed = false;

                    super.onTouchEvent(event);
                    return false;
                }
            }

            case MotionEvent.ACTION_MOVE: {
                if (pressed) {
                    if (!ViewHitTest.isPointInsideView(this, event)) {
                        pressed = false;
                        setScaleX(1f);
                        setScaleY(1f);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP:
                // Whether or not the finger lifts inside, full scale is restored below. The click
                // itself is left to the superclass call at the end.
                if (pressed) {
                    if (ViewHitTest.isPointInsideView(this, event)) {

                    }
                }

                setScaleX(1f);
                setScaleY(1f);
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                setScaleX(1f);
                setScaleY(1f);
                break;
        }

        // Moves, ups and cancels all fall through to the superclass, which keeps pressed state and
        // click listeners working.
        return super.onTouchEvent(event);
    }
}
