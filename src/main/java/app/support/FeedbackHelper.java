package app.support;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.learn_to_draw.BuildConfig;
import com.ixtafen.learn_to_draw.activity.PolicyActivity;
import com.ixtafen.learn_to_draw.activity.TermsActivity;
import com.ixtafen.pool.StatePool;
import com.ixtafen.sdkx.SdkxKt;

import java.util.Map;

import feedback.ui.FeedbackDialogs;

/**
 * The drawer menu's feedback, terms and privacy-policy items.
 */
public abstract class FeedbackHelper {

    /** Shows the feedback dialog over the activity on screen, for this version of the app. */
    public static void sendFeedback() {
        FragmentActivity activity = (FragmentActivity) StatePool.get("curActivity");
        FeedbackDialogs.createDefaultDialog(activity, BuildConfig.VERSION_NAME);
    }

    public static void openTerms(Activity activity) {
        activity.startActivity(new Intent(activity, TermsActivity.class));
    }

    public static void openPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, PolicyActivity.class));
    }

    /** Shows the ad card of the sdkX core with the given event parameters. */
    public static void openAdCard(Map<String, Object> eventParams) {
        SdkxKt.getSdkX().showAdCard(eventParams);
    }
}
