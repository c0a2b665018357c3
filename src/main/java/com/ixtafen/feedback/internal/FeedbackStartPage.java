/*
 * First page of the feedback flow: up to four reason buttons filled from the manager's reason
 * list, plus an animation view that shows loading until that list has items. onFinishInflate,
 * outside the layout editor, looks up the views and binds the reasons, and reset binds them again
 * so a list that arrives later is shown. Clicking a reason opens a separate dialog, jumps to the
 * finish page, or opens the main page; in the first two cases the chosen type is recorded in the
 * dialog's form data first.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.InAppFeedbackDialog;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPageView {

    private Button[] reasonButtons;
    private FeedbackAnimView animView;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Throws rather than returning null, so a layout missing one of these ids fails during
     * inflation.
     */
    private View findRequiredView(int id) {
        View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        } else {
            return view;
        }
    }

    static int getLayoutResId() {
        return R.layout.feedback_page_start;
    }

    @NonNull
    @Override
    public FeedbackStartPage getView() {
        return this;
    }

    @Override
    public void reset() {
        bindReasons();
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

        reasonButtons = new Button[4];
        reasonButtons[0] = (Button) findRequiredView(R.id.feedback_reason_1);
        reasonButtons[1] = (Button) findRequiredView(R.id.feedback_reason_2);
        reasonButtons[2] = (Button) findRequiredView(R.id.feedback_reason_3);
        reasonButtons[3] = (Button) findRequiredView(R.id.feedback_reason_4);
        animView = (FeedbackAnimView) findRequiredView(R.id.feedback_start_anim);

        FeedbackManager manager = FeedbackManager.getInstance();
        // An empty list means no reasons are available yet, so the loading animation runs until
        // bindReasons finds some.
        if (manager.getItems().isEmpty()) {
            animView.showLoading();
        } else {
            animView.showIdle();
        }
        bindReasons();
    }

    private void bindReasons() {
        FeedbackManager mgr = FeedbackManager.getInstance();
        FeedbackDialogController dialog = mgr.getMainPage();
        // Without a main dialog there is nothing to bind to, and the buttons keep their state from
        // the layout.
        if (dialog == null) {
            return;
        }

        // At most four reason buttons exist in the layout
        int i = 0;
        // With six reasons only the first four are bound and the loop breaks when i reaches 4;
        // with two, only buttons 0 and 1 are made visible and the rest keep their layout
        // visibility.
        for (FeedbackConfig reason : mgr.getItems()) {
            Button button = reasonButtons[i];
            button.setVisibility(View.VISIBLE);
            // The label is the first value that FeedbackUtils finds for the dialog's page stack
            // among the reason's locales.
            button.setText(FeedbackUtils.findFirstLocaleValue(dialog.pageStack, reason.getLocales()));
            button.setOnClickListener(v -> onReasonClicked(reason, dialog, v));
            if (++i >= 4) {
                break;
            }
        }
        if (!mgr.getItems().isEmpty()) {
            animView.showIdle();
        }

    }

    private static void onReasonClicked(FeedbackConfig reason, FeedbackDialogController dialog, View clicked) {
        // opensDialog is tested first, so a reason with both flags opens the dialog and never goes
        // straight to the finish page.
        if (reason.opensDialog()) {
            // The current dialog is hidden before the new one is shown.
            dialog.hideDialog();
            dialog.submitter.formData.setFeedbackType(reason.getId(), reason.needsDetail());
            new InAppFeedbackDialog(clicked.getContext(), dialog, dialog.submitter.listener).show();
        } else if (reason.finishesDirectly()) {
            dialog.submitter.formData.setFeedbackType(reason.getId(), reason.needsDetail());
            dialog.showFinishPage();
        } else {
            dialog.showMainPage(reason, reason.needsDetail(), reason.needsDetail());
        }
    }

}
