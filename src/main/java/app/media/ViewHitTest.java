package app.media;

import android.view.MotionEvent;
import android.view.View;

public abstract class ViewHitTest {

    /**
     * True when the event's screen position lies within the view's bounds on screen.
     */
    public static boolean isPointInsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }
}
