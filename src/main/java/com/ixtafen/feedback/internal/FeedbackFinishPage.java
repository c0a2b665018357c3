/*
 * Last page of the feedback flow: a layout holding a finish button and an animation view.
 * onFinishInflate looks both up by id and throws at once if either is missing, and the getters
 * return them or throw with a message when called before inflation has finished. reset does
 * nothing, as the page keeps no state of its own.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPageView {

    private FeedbackAnimView animView;
    private Button finishButton;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet set) {
        super(context, set);
    }

    public FeedbackFinishPage(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    private View findRequiredView(int id) {
        View view = findViewById(id);
        return Objects.requireNonNull(view, "View is null");
    }

    static int getLayoutResId() {
        return R.layout.feedback_page_finish;
    }

    @NonNull
    @Override
    public FeedbackFinishPage getView() {
        return this;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishButton = (Button) findRequiredView(R.id.feedback_finish_button);
        animView = (FeedbackAnimView) findRequiredView(R.id.feedback_finish_anim);
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        // Turns a call made before inflation into a NullPointerException with a clear message
        // instead of handing back null.
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    @NonNull
    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

}
