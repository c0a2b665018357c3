/*
 * Describes a feedback page by its layout id, root view and reset hook.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

public interface FeedbackPageView {
    int getLayoutId();
    View getView();
    void reset();
}
