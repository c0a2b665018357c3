/*
 * Shows the feedback form in a window sized from the config's insets, the device class (tablet or
 * phone) and the orientation. onCreate builds a FeedbackDialogController that runs the form and
 * tells it whether the landscape height is tight. The dialog is its own dismiss listener, so any
 * dismissal cancels that controller. Outside touches do not close it.
 */
package feedback.ui;

import static com.ixtafen.feedback.internal.FeedbackUtils.dpToPx;
import static com.ixtafen.feedback.internal.FeedbackUtils.getScreenHeight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackDialogController;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {
    private final FeedbackDialogs.FeedbackConfig config;
    private final String appId;
    private final String eid;
    private final String apkPackageName;
    private final FeedbackFragment host;

    private FeedbackDialogController presenter;

    public FeedbackDialog(Context context, String appId, String eid,
                          String apkPackageName, FeedbackDialogs.FeedbackConfig config,
                          FeedbackFragment host, FeedbackDialogs.FeedbackListener listener) {
        // Reads the theme from config, so config must be non-null here; createDialogWithConfig
        // substitutes a default FeedbackConfig when given null.
        super(context, config.themeRes);
        this.config = config;
        this.appId = appId;
        this.eid = eid;
        this.apkPackageName = apkPackageName;
        this.host = host;

        setCanceledOnTouchOutside(false);
        // Registering itself means onDismiss runs however the dialog is closed, whether by back,
        // code or the form.
        setOnDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog);

        Window window = getWindow();
        // Without a window, no sizing is done and the controller is not created.
        if (window == null) return;

        // Portrait insets in portrait, landscape insets in landscape.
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

        int minWidthDp;

        if (!isTablet) {
            minWidthDp = 320;
        } else {
            minWidthDp = 380;
        }

        // Width in dp is the smaller of the device cap and the insets plus the content width. A
        // phone with 16 dp side insets gets min(320, 16 + 290 + 16 = 322) = 320; with zero insets
        // it gets 290. A tablet with the same insets gets min(380, 382) = 380.
        int width = isTablet
                ? Math.min(minWidthDp, (int) (insets.left + 350 + insets.right))
                : Math.min(minWidthDp, (int) (insets.left + 290 + insets.right));

        boolean isLandscape = false;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width becomes min(420, insets + 400). Height is capped at 420 dp in
            // pixels, which is 840 px at density 2. An 800 px screen keeps WRAP_CONTENT and passes
            // isLandscape true to the controller, while a 1000 px screen gets 840 px and false.
            width = Math.min(420, (int) (insets.left + 400 + insets.right));

            int screenHeight = getScreenHeight(window);
            int maxHeight = dpToPx(getContext(), 420);
            isLandscape = screenHeight <= maxHeight;
            height = screenHeight > maxHeight ?
                    maxHeight : WindowManager.LayoutParams.WRAP_CONTENT;
        }

        presenter = new FeedbackDialogController(this, appId,
                eid, apkPackageName, host, config, null, isLandscape);

        window.setLayout(dpToPx(getContext(), width), height);
        // A transparent window background leaves only what the layout itself draws.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (config.debugMode) {
            View debugView = findViewById(R.id.feedback_debug_view);
            debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
            debugView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        presenter.cancel();
    }
}
