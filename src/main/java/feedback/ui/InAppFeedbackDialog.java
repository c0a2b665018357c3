/*
 * Shows a feedback dialog around a FeedbackDialogController that the caller already built, rather
 * than creating one. onCreate sets the content, wraps the controller in a FeedbackDialogListener
 * and sizes the window. A dismiss by any route reaches that listener's onDismiss. Width follows
 * the same phone, tablet and landscape rule as FeedbackDialog, but height always wraps the
 * content.
 */
package feedback.ui;

import static com.ixtafen.feedback.internal.FeedbackUtils.dpToPx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackDialogController;
import com.ixtafen.feedback.internal.FeedbackDialogListener;
import com.ixtafen.feedback.internal.FeedbackUtils;

public class InAppFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {
    private final FeedbackDialogController presenter;
    private final FeedbackDialogs.FeedbackConfig config;

    private FeedbackDialogListener inAppPresenter;

    public InAppFeedbackDialog(
            Context context,
            FeedbackDialogController presenter,
            FeedbackDialogs.FeedbackConfig config
    ) {
        super(context, config.themeRes);
        this.presenter = presenter;
        this.config = config;

        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_in_app_dialog);
        // Created before the window check, so it exists even when there is no window; onDismiss
        // calls it without a null check.
        inAppPresenter = new FeedbackDialogListener(this, presenter);


        Window window = getWindow();
        if (window == null) return;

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
        // The root wraps its content, so the window, also WRAP_CONTENT, is only as tall as the
        // form.
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rootLayout.setLayoutParams(lp);

        int minWidthDp;

        if (!isTablet) {
            minWidthDp = 320;
        } else {
            minWidthDp = 380;
        }

        // Width in dp is the smaller of 320 (phone) or 380 (tablet) and the insets plus 290 or
        // 350. Example: a tablet with 10 dp side insets gets min(380, 370) = 370.
        int width = isTablet
                ? Math.min(minWidthDp, (int) (insets.left + 350 + insets.right))
                : Math.min(minWidthDp, (int) (insets.left + 290 + insets.right));

        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape width becomes min(420, insets + 400), and no height cap is applied.
            width = Math.min(420, (int) (insets.left + 400 + insets.right));
        }

        window.setLayout(dpToPx(getContext(), width), WindowManager.LayoutParams.WRAP_CONTENT);
        // Null removes the window's background drawable, leaving only what the layout draws.
        window.setBackgroundDrawable(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        inAppPresenter.onDismiss();
    }
}
