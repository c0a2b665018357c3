/*
 * Tips page of the feedback flow: four radio buttons, a text field, a submit button and an
 * animation view, all looked up on inflation outside the layout editor. The animation shows
 * loading while the manager's file list is empty and idle otherwise, and both inflation and reset
 * then call loadTips.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPageView {

    /**
     * Package-private and null until onFinishInflate; in the layout editor they stay null.
     */
    AppCompatRadioButton[] reasonButtons;
    FeedbackAnimView animView;
    EditText userInput;
    Button submitButton;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet set) {
        super(context, set);
    }

    public FeedbackTipsPage(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    private View findRequiredView(int id) {
        View view = findViewById(id);
        // Throws rather than returning null, so a layout missing one of these ids fails during
        // inflation.
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        } else {
            return view;
        }
    }

    static int getLayoutResId() {
        return R.layout.feedback_page_tips;
    }

    @NonNull
    @Override
    public FeedbackTipsPage getView() {
        return this;
    }

    @Override
    public void reset() {
        loadTips();
    }

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        reasonButtons = new AppCompatRadioButton[4];
        reasonButtons[0] = (AppCompatRadioButton) findRequiredView(R.id.feedback_reason_1);
        reasonButtons[1] = (AppCompatRadioButton) findRequiredView(R.id.feedback_reason_2);
        reasonButtons[2] = (AppCompatRadioButton) findRequiredView(R.id.feedback_reason_3);
        reasonButtons[3] = (AppCompatRadioButton) findRequiredView(R.id.feedback_reason_4);
        animView = (FeedbackAnimView) findRequiredView(R.id.feedback_tips_anim);
        userInput = (EditText) findRequiredView(R.id.feedback_tips_user_input);
        submitButton = (Button) findRequiredView(R.id.feedback_submit);

        FeedbackManager manager = FeedbackManager.getInstance();
        // The loading or idle state is chosen once at inflation, and reset does not change it.
        if (manager.getFiles().isEmpty()) {
            animView.showLoading();
        } else {
            animView.showIdle();
        }
        loadTips();
    }

    private void loadTips() {
        FeedbackManager.getInstance().getStartPage();
    }


}
