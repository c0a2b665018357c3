/*
 * Shown by createDialogWithConfig instead of the feedback form when FeedbackManager still holds a
 * pending request. The recreate button clears that request and the import button keeps it. Either
 * button dismisses this dialog and then hands the click to the stored listener, which opens the
 * feedback dialog. Outside touches do not close it.
 */
package feedback.ui;

import static com.ixtafen.feedback.internal.FeedbackUtils.dpToPx;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class RecoveryDialog extends Dialog implements View.OnClickListener {
    private final FeedbackDialogs.FeedbackConfig config;
    private final View.OnClickListener clickListener;

    public RecoveryDialog(
            Context context,
            FeedbackDialogs.FeedbackConfig config,
            View.OnClickListener clickListener) {
        super(context, config.themeRes);
        this.config = config;
        this.clickListener = clickListener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the recreate button drops the pending request; the import button also reaches this
        // method and leaves the request in place.
        if (v.getId() == R.id.feedback_recreate) {
            FeedbackManager.getInstance().clearRequest();
        }
        // Dismissing before forwarding means this dialog is already closed when the listener opens
        // the next one.
        dismiss();
        clickListener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_recovery_dialog);

        final boolean isTablet = FeedbackUtils.isTablet(getContext());
        Insets insets;
        if (getContext().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            insets = config.portraitInsets;
        } else {
            insets = config.landscapeInsets;
        }

        ViewGroup rootLayout = findViewById(R.id.feedback_root_layout);
        rootLayout.setPadding(dpToPx(getContext(), insets.left), dpToPx(getContext(), insets.top),
                dpToPx(getContext(), insets.right), dpToPx(getContext(), insets.bottom));

        // Both buttons are wired before the window check, so they still respond if sizing is
        // skipped.
        findViewById(R.id.feedback_recreate).setOnClickListener(this);
        findViewById(R.id.feedback_import).setOnClickListener(this);

        Window window = getWindow();
        if (window == null) return;

        int minWidthDp;

        if (!isTablet) {
            minWidthDp = 320;
        } else {
            minWidthDp = 380;
        }

        // Width in dp is min(320, insets + 290) on phones and min(380, insets + 350) on tablets,
        // with no landscape override. Example: a phone with 20 dp side insets gets min(320, 330) =
        // 320.
        int width = isTablet
                ? Math.min(minWidthDp, (int) (insets.left + 350 + insets.right))
                : Math.min(minWidthDp, (int) (insets.left + 290 + insets.right));

        window.setLayout(dpToPx(getContext(), width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(null);

        if (config.debugMode) {
            View debugView = findViewById(R.id.feedback_debug_view);
            debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
            debugView.setVisibility(View.VISIBLE);
        }
    }
}
