package app.media;

import android.content.Context;

import state.AppState;

/**
 * Start-up of the app's own state: loads what the screens stored into {@link AppState} and sets
 * up {@link Analytics}.
 */
public abstract class AppSetup {

    public static void initAppState(Context context, String packageName) {
        AppState.packageName = packageName;
        AppState.noAd = PrefsHelper.getBooleanPref(context, "noAD", false);
        AppState.saveCount = PrefsHelper.getIntPref(context, "saveCount", 0);
        AppState.rateDialogCount = PrefsHelper.getIntPref(context, "ShowRateDialogCount", 0);
        AppState.savedTotalTime = PrefsHelper.getIntPref(context, "allTime", 0);
        Analytics.setUp();
    }
}
