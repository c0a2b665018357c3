package feedback.ui;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;

import java.util.Map;
import java.util.Objects;

public abstract class FeedbackDialogs {
  public static void showFeedback(FragmentActivity activity, String appId, String eid,
      String packageName, FeedbackConfig config, FeedbackDialogs.FeedbackListener listener,
      View fab) {
    showFeedbackDialog(activity, appId, eid, packageName, config, listener, fab);
  }

  /**
   * Returns without showing if the activity is finishing or destroyed, since a dialog cannot
   * attach to a dead window.
   */
  private static void showFeedbackDialog(final FragmentActivity activity, final String appId,
      final String eid, final String packageName, FeedbackConfig config, FeedbackListener listener,
      View fab) {
    if (activity.isFinishing() || activity.isDestroyed()) return;
    FeedbackFragment host = findOrAddFragment(activity);
    new FeedbackDialog(activity, appId, eid, packageName, config, host, listener).show();
  }

  /**
   * Reuses an existing headless fragment, taking the last one found, so repeated calls don't stack
   * hosts.
   */
  public static FeedbackFragment findOrAddFragment(FragmentActivity activity) {
    FragmentManager fm = activity.getSupportFragmentManager();
    FeedbackFragment fragment = null;
    for (Fragment childFragment : fm.getFragments()) {
      if (childFragment instanceof FeedbackFragment) fragment = (FeedbackFragment) childFragment;
    }
    if (fragment == null) {
      fragment = FeedbackFragment.newInstance();
      // State loss is allowed so a call after onSaveInstanceState doesn't throw; the fragment may
      // then not survive recreation.
      fm.beginTransaction().add(fragment, "FeedbackLifecycle").commitAllowingStateLoss();
    }
    return fragment;
  }

  /**
   * Shows the feedback dialog with the app id and secret from the string resources.
   */
  public static Dialog createDefaultDialog(FragmentActivity activity, String packageName) {
    return createDialog(activity, packageName, activity.getString(R.string.sdkX_ixtafen_app_id),
        activity.getString(R.string.sdkX_ixtafen_app_secret));
  }

  /**
   * Display the feedback dialog using default feedback configuration.
   *
   * @param activity the current activity
   * @return the created dialog to allow control of dialog behaviors
   */
  public static Dialog createDialog(FragmentActivity activity, String appId, String eid,
      String packageName) {
    return createDialogWithConfig(activity, appId, eid, packageName, null, null);
  }

  /**
   * Display feedback dialog with the given feedback configuration.
   *
   * @param activity the current activity
   * @param config the feedback configuration
   * @return the created dialog to allow control of dialog behaviors
   */
  public static Dialog createDialogWithConfig(FragmentActivity activity, String appId, String eid,
      String packageName, FeedbackConfig config, FeedbackListener listener) {
    Objects.requireNonNull(activity, "Activity must be non-null.");
    // A null config falls back to defaults; appId and eid must be non-null or this throws.
    if (config == null) config = new FeedbackConfig();
    Objects.requireNonNull(appId);
    Objects.requireNonNull(eid);
    // A pending request shows the recovery dialog first; its buttons then open the normal dialog
    // through FeedbackClickListener.
    if (FeedbackManager.getInstance().hasPendingRequest()) {
      Dialog dialog = new RecoveryDialog(activity, config,
          new FeedbackClickListener(activity, appId, eid, packageName, config, listener));
      dialog.show();
      return dialog;
    } else {
      Dialog dialog =
          new FeedbackDialog(activity, appId, eid, packageName, config, findOrAddFragment(activity),
              listener);
      dialog.show();
      return dialog;
    }
  }

  public interface FeedbackListener {
  }

  /**
   * Extra configurations for the feedback dialog.
   */
  public final static class FeedbackConfig {
    /**
     * Insets of the feedback dialog, in DPs.
     */
    final Insets portraitInsets = new Insets(), landscapeInsets = new Insets();

    Map extraInfo = null;
    /**
     * The theme resource id of the feedback dialog.
     */
    int themeRes = R.style.FeedbackDefaultStyle;

    /**
     * Set to true to show layout debug view.
     */
    boolean debugMode = false;

    public Map getExtraInfo() {
      return extraInfo;
    }
  }
}
