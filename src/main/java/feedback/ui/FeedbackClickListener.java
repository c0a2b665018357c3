/*
 * Holds the arguments needed to open the feedback dialog and forwards them on each click.
 * RecoveryDialog uses it to move on to the feedback dialog after one of its buttons is pressed.
 */
package feedback.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class FeedbackClickListener implements View.OnClickListener {
  public final FragmentActivity activity;
  public final String appId;
  public final String eid;
  public final String packageName;
  public final FeedbackDialogs.FeedbackConfig config;

  public FeedbackClickListener(FragmentActivity activity, String appId, String eid, String packageName,
      FeedbackDialogs.FeedbackConfig config, FeedbackDialogs.FeedbackListener listener) {
    this.activity = activity;
    this.appId = appId;
    this.eid = eid;
    this.packageName = packageName;
    this.config = config;
  }

  @Override
  public final void onClick(View v) {
    // Each click opens a new dialog through FeedbackDialogs.showFeedback and passes the clicked
    // view as fab.
    FeedbackDialogs.showFeedback(activity, appId, eid, packageName, config, null, v);
  }
}
