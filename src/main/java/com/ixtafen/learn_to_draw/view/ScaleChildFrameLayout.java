/*
 * Lets the user pan and pinch-zoom the child painting view, while forwarding single-finger strokes
 * to it. onInterceptTouchEvent lets each down reach the children and takes the later events of the
 * gesture. onTouchEvent then either forwards one-finger events to PaintingView, rewritten by
 * translateEvent into its unscaled coordinates, or, once two pointers are down, ends any forwarded
 * stroke and drives the view's scale and translation. The dragging and scaling flags carry state
 * between events and are reset when a pointer lifts or the gesture is cancelled.
 */
package com.ixtafen.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtafen.learn_to_draw.R;

import app.media.ViewHitTest;

public class ScaleChildFrameLayout extends FrameLayout {

    private PaintingView paintingView;

    /**
     * dragging means a one-finger stroke is being forwarded; scaling means the start values of a
     * pinch have been recorded.
     */
    boolean scaling = false;
    boolean dragging = false;

    float startFocusX;
    float startFocusY;
    float startTranslationX;
    float startTranslationY;
    /**
     * Focus point at pinch start, measured from the view's center and divided by startScale.
     */
    float pivotX;
    float pivotY;
    /**
     * Added to x / scale to map layout coordinates into the painting view's own coordinates.
     */
    float offsetX;
    float offsetY;
    double scaleDistance;
    float startScale;

    public ScaleChildFrameLayout(Context context) {
        this(context, null);
    }

    public ScaleChildFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // During construction from XML the children are not added yet, so this may be null;
        // onTouchEvent looks it up again.
        paintingView = findViewById(R.id.painting_view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false for a down lets the children see it; true for every later action routes
        // those events to onTouchEvent.
        return ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paintingView == null) {
                    paintingView = findViewById(R.id.painting_view);
                }
                // Forwarding starts only when ViewHitTest reports the point outside the painting
                // view.
                if (!ViewHitTest.isPointInsideView(paintingView, event)) {
                    dragging = true;

                    // Undoes a scale about the view's center. With width 200, left 0, no
                    // translation and scale 2, offsetX = 100 - 100 / 2 = 50, so a touch at x 100
                    // maps to 100 / 2 + 50 = 100, the center.
                    offsetX = paintingView.getWidth() / 2f - (paintingView.getLeft() + paintingView.getTranslationX() + paintingView.getWidth() / 2f) / paintingView.getScaleX();
                    offsetY = paintingView.getHeight() / 2f - (paintingView.getTop() + paintingView.getTranslationY() + paintingView.getHeight() / 2f) / paintingView.getScaleX();
                    paintingView.onTouchEvent(translateEvent(event, false));
                }
                // Consuming the down makes this layout receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // A second finger ends the forwarded stroke with an ACTION_UP, so the painting
                    // view does not keep drawing.
                    if (dragging) {
                        paintingView.onTouchEvent(translateEvent(event, true));
                        dragging = false;
                    }
                    float deltaX = event.getX(0) - event.getX(1);
                    float deltaY = event.getY(0) - event.getY(1);

                    if (paintingView == null) {
                        paintingView = findViewById(R.id.painting_view);
                    }
                    if (!scaling) {
                        scaling = true;
                        startScale = paintingView.getScaleX();
                        scaleDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                        startFocusX = (event.getX(0) + event.getX(1)) / 2f;
                        startFocusY = (event.getY(0) + event.getY(1)) / 2f;

                        pivotX = (startFocusX - (paintingView.getTranslationX() + paintingView.getWidth() / 2f + paintingView.getLeft())) / startScale;
                        pivotY = (startFocusY - (paintingView.getTranslationY() + paintingView.getHeight() / 2f + paintingView.getTop())) / startScale;

                        startTranslationX = paintingView.getTranslationX();
                        startTranslationY = paintingView.getTranslationY();
                    } else {
                        // Scale follows the ratio of finger spans: a span going from 100 to 200
                        // with startScale 1 gives 2. Past the minimum scale or 6 the value is
                        // clamped and scaling is reset, so the next move starts a new pinch from
                        // the clamped state.
                        float scale = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY) / scaleDistance) * startScale;
                        if (scale < paintingView.getMinScale()) {
                            scale = paintingView.getMinScale();
                            scaling = false;
                        } else if (scale > 6) {
                            scale = 6;
                            scaling = false;
                        }
                        paintingView.setScaleX(scale);
                        paintingView.setScaleY(scale);

                        // Translation follows the moving focus, and pivotX * (startScale - scale)
                        // keeps the content under the first focus in place; with pivot 50 going
                        // from scale 1 to 2 this adds -50.
                        paintingView.setTranslationX((event.getX(0) + event.getX(1)) / 2f - startFocusX + startTranslationX + pivotX * (startScale - scale));
                        paintingView.setTranslationY((event.getY(0) + event.getY(1)) / 2f - startFocusY + startTranslationY + pivotY * (startScale - scale));
                    }
                    return true;
                }
                if (dragging) {
                    paintingView.onTouchEvent(translateEvent(event, false));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A cancel is passed on as it is, so the painting view ends the stroke.
                if (dragging) {
                    paintingView.onTouchEvent(translateEvent(event, event.getAction() != MotionEvent.ACTION_CANCEL));
                }
                scaling = false;
                dragging = false;
                break;
        }
        return false;
    }

    /**
     * Builds a single-pointer event from pointer 0's coordinates, mapped into the painting view's
     * unscaled space; end turns it into ACTION_UP.
     */
    private MotionEvent translateEvent(MotionEvent ev, boolean end) {
        return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                end ? MotionEvent.ACTION_UP : ev.getAction(),
                ev.getX() / paintingView.getScaleX() + offsetX, ev.getY() / paintingView.getScaleY() + offsetY,
                ev.getMetaState());
    }
}
