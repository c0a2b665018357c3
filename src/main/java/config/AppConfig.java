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

    private static final Options options = new Options();
    private static final Marketing marketing = new Marketing();

    /** Setters for the app's identity, chained. */
    public static Options getOptions() {
        return options;
    }

    /** The install's marketing attribution. */
    public static Marketing getMarketing() {
        return marketing;
    }

    /** Sets the identity values that {@link AppConfig} hands out. */
    public static class Options {
        private final PluginConfig pluginConfig = new PluginConfig();

        public Options setIxtafenAppId(String value) {
            appId = value;
            return this;
        }

        public Options setChannel(String value) {
            channel = value;
            return this;
        }

        public PluginConfig getPluginConfig() {
            return pluginConfig;
        }
    }

    /** Whether the in-house plugins (the ad card) are switched on. */
    public static class PluginConfig {
        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** The marketing creative the install came from, null when unknown. */
    public static class Marketing {
        private String creative;

        public String getCreative() {
            return creative;
        }
    }
}
