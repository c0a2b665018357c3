package config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's identity at the in-house services: app id, channel, app key, China region and debug.
 * The app id comes from the string resource {@code sdkX_ixtafen_app_id}, else from the manifest
 * meta-data {@code ixtafen_app_id}; China region from the meta-data {@code ixtafen_china_region}.
 */
public abstract class AppConfig {
    private static Context context;
    private static String appId;
    private static String channel;
    private static String appKey;
    private static boolean chinaRegion;
    private static boolean debug;

    /**
     * Reads the app id and region once; later calls only keep the newest application context.
     */
    public static void init(Context ctx) {
        boolean first = context == null;
        context = ctx.getApplicationContext();
        if (!first) return;
        int res = context.getResources().getIdentifier("sdkX_ixtafen_app_id", "string", context.getPackageName());
        if (appId == null && res != 0) {
            appId = context.getString(res);
        }
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                if (appId == null || appId.isEmpty()) appId = meta.getString("ixtafen_app_id");
                chinaRegion = meta.getBoolean("ixtafen_china_region", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getIxtafenAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setAppKey(String value) {
        appKey = value;
    }

    public static boolean isChinaRegion() {
        return chinaRegion;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }
}
