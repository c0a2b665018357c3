package state;

/**
 * Process-wide app state the screens share: the start-up flags, whether ads are wanted, the
 * interstitial timing, the rating bookkeeping and the picture-unlock state. The stored values
 * are loaded at start by {@code app.media.AppSetup.initAppState}.
 */
public abstract class AppState {
    public static String packageName;
    /** True once the consent step of the first launch has passed. */
    public static boolean firstShowCmp;
    /** True once the splash has both its data and its animation. */
    public static boolean splashDone;
    /** True after a restore sends the app back through the splash. */
    public static boolean restarting;

    /** The VIP purchase (pref "noAD"): no ads, and every picture unlocked (the lock rule reads it). */
    public static boolean noAd;
    /** VIP owner: no ads and every picture unlocked. */
    public static boolean vip;
    public static boolean vipSubscribed;
    /** 1 = the pictures are unlocked. */
    public static int unlockState;
    /** Whether a picture can be unlocked by watching a video ad. */
    public static boolean videoUnlockEnabled;

    /** A full-screen ad is on screen, so no interstitial is asked for. */
    public static boolean interstitialShown;
    public static long lastInterstitialTime;
    /** Least time between two interstitials, in seconds. */
    public static int interstitialIntervalSeconds;
    /** Whether an ad view with no ad to show collapses. */
    public static boolean collapseAdView;

    /** Saves made (pref "saveCount"). */
    public static int saveCount;
    /** Rate prompts scheduled so far (pref "ShowRateDialogCount"). */
    public static int rateDialogCount;
    public static boolean rateDialogPending;
    /** Stars given in the last rate prompt the home screen showed; 0 = not rated. */
    public static int rateStatus;
    /** Drawing time counted so far, in seconds (pref "allTime"). */
    public static int savedTotalTime;
    public static int currentTotalTime;
    public static boolean showRateDialog;
}
