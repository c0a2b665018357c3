package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * Slides the panels of the main page. Mode 1 brings a view in; any other mode takes it out and
 * then hides it.
 */
final class ViewAnimUtils {
    private ViewAnimUtils() {
    }

    /**
     * Forward: the incoming view comes from the right, the outgoing one leaves to the left.
     */
    static void slideForward(View view, short mode, int duration) {
        slide(view, mode, duration, 1);
    }

    /**
     * Back: the incoming view comes from the left, the outgoing one leaves to the right.
     */
    static void slideBack(View view, short mode, int duration) {
        slide(view, mode, duration, -1);
    }

    private static void slide(View view, short mode, int duration, int direction) {
        view.animate().cancel();
        float width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        if (mode == 1) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(direction * width);
            view.setAlpha(0F);
            view.animate().translationX(0F).alpha(1F).setDuration(duration).start();
        } else {
            view.animate().translationX(-direction * width).alpha(0F).setDuration(duration)
                    .withEndAction(() -> {
                        view.setVisibility(View.GONE);
                        view.setTranslationX(0F);
                        view.setAlpha(1F);
                    }).start();
        }
    }
}
