package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * Fades the dialog's pages in and out. The mode is the one {@link ViewAnimUtils} takes; the fade
 * does not depend on it.
 */
final class PageAnimator {
    private PageAnimator() {
    }

    static void hideAnimated(View view, short mode, int duration, Runnable endAction) {
        view.animate().cancel();
        view.animate().alpha(0F).setDuration(duration).withEndAction(endAction).start();
    }

    static void showAnimated(View view, short mode, int duration) {
        view.animate().cancel();
        view.setAlpha(0F);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1F).setDuration(duration).start();
    }
}
