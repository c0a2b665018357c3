/*
 * Single abstract type bundling click, checked-change, text and focus listener interfaces.
 */
package com.ixtafen.feedback.internal;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

public abstract class FeedbackInputListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TextWatcher, View.OnFocusChangeListener {
}
