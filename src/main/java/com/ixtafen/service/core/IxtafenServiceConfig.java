/*
 * Fetches a per-app cloud configuration file and answers keyed parameter requests from it. init
 * runs once, sets the test and debug modes, loads a saved ad-config cache and, on a background
 * thread, copies bundled ad assets and starts the download. getParam queues a callback per key;
 * the download result either parses the file into RuleConfig and answers the queued keys, or
 * answers them with null. Static status moves from WAITING to DOWNLOADING, then COMPLETED or
 * FAILED, and FAILED lets the next getParam retry, up to five failures.
 */
package com.ixtafen.service.core;

import android.content.Context;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.AdConfigCache;
import com.ixtafen.service.core.info.ConfigParams;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import console.ConsoleSupport;
import app.ixtafen.SdkPreferences;
import app.ixtafen.SdkThreads;

public class IxtafenServiceConfig {
    /**
     * Maps a key to its AdConfigCache; init fills it from preferences only while it is empty, and
     * each successful download writes it back whole.
     */
    private static final Map adConfigCache = new HashMap();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Maximum age in milliseconds before the downloaded config file counts as stale; 21600000 ms
     * is six hours.
     */
    private static long configCacheTime = 21600000L; 
    private static Status status = Status.WAITING;
    private static boolean testMode = false;
    /**
     * Counts failed downloads; at 5, startDownload answers queued callbacks with null instead of
     * downloading, until cleanCache resets it.
     */
    private static int retryCount = 0;
    private static boolean debugMode = false;
    /**
     * Record that setTest or setDebug ran, so init keeps those values instead of taking
     * AppConfig.isDebug; a stored preference still overrides them.
     */
    private static boolean testModeSet = false;
    private static boolean debugModeSet = false;
    /**
     * Keyed by parameter name, so a second request for the same key before delivery replaces the
     * first callback.
     */
    private static final Map pendingCallbacks = new ConcurrentHashMap();

    public interface ConfigCallback {
        void onValueReady(ValueInfo value);
    }

    private enum Status {
        WAITING,
        DOWNLOADING,
        COMPLETED,
        FAILED
    }

    public static boolean shouldDownload(String url, File file) {
        return isCacheStale(url, file);
    }

    /**
     * Deletes the downloaded file and clears parsed rules, then sets FAILED with the retry count
     * at 0, so the next getParam starts a fresh download; with no app id nothing changes.
     */
    public static void cleanCache() {
        String ixtafenAppId = AppConfig.getAppId();
        if (ixtafenAppId == null || ixtafenAppId.isEmpty()) {
            return;
        }
        String configUrl = buildConfigUrl(ixtafenAppId);
        if (AppConfig.isChinaRegion()) {
            configUrl = "https://config-cn.example/cloud-configs/" + ixtafenAppId + ".json";
        }
        File file = FileDownloader.getFile(configUrl);
        if (file.exists()) {
            file.delete();
        }
        RuleConfig.clear();
        status = Status.FAILED;
        retryCount = 0;
    }

    static void persistCache() {
        saveConfigCache();
    }

    /**
     * The callback is queued before status is read, so a download finishing in between still finds
     * it. Under WAITING or DOWNLOADING it waits for the result; under FAILED a new attempt starts,
     * which answers null at once if retries are used up.
     */
    public static void getParam(@ConfigParams String key, ConfigCallback callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(key, callback);
        }

        if (status == Status.COMPLETED) {
            callback.onValueReady(RuleConfig.getValue(key));
            pendingCallbacks.remove(key);
        } else if (status == Status.FAILED) {
            startDownload();
        }
    }

    /**
     * synchronized plus the status check keeps the init thread and getParam callers from starting
     * two downloads at once.
     */
    private static synchronized void startDownload() {
        if (retryCount >= 5) {
            IxtafenLog.logLibInfo("IxtafenService", "超出重试次数，本次启动不再重新下载");
            // Loops over a snapshot so removals do not disturb iteration, and looks each callback
            // up in the live map, so one already answered and removed is skipped.
            Map copy = new HashMap(pendingCallbacks);
            for (String key : (Set<String>) copy.keySet()) {
                ConfigCallback cb = (ConfigCallback) pendingCallbacks.get(key);
                if (cb != null) {
                    cb.onValueReady(null);
                    pendingCallbacks.remove(key);
                }
            }
            return;
        }

        if (status != Status.WAITING && status != Status.FAILED) {
            return;
        }

        String ixtafenAppId = AppConfig.getAppId();
        if (ixtafenAppId == null || ixtafenAppId.isEmpty()) {
            IxtafenLog.logLibError("IxtafenService", "IxtafenAppId不能为空");
            status = Status.FAILED;
            Map copy = new HashMap(pendingCallbacks);
            for (String key : (Set<String>) copy.keySet()) {
                ConfigCallback cb = (ConfigCallback) pendingCallbacks.get(key);
                if (cb != null) {
                    cb.onValueReady(null);
                    pendingCallbacks.remove(key);
                }
            }
            return;
        }

        String configUrl = buildConfigUrl(ixtafenAppId);
        if (debugMode) {
            IxtafenLog.logLibInfo("IxtafenService", configUrl);
        }

        FileDownloader downloader = new FileDownloader();
        downloader.setCacheFactory(new CacheFactory());

        // Set before download is called, so concurrent getParam calls see DOWNLOADING and wait
        // instead of starting another attempt.
        status = Status.DOWNLOADING;
        downloader.download(configUrl, new FileDownloader.DownloadCallback() {
            // Result codes other than 2 and -1 match neither branch, which leaves status at
            // DOWNLOADING and the callbacks queued.
            @Override
            public void onResult(FileDownloader.DownloadInfo info, FileDownloader.DownloadResult result) {
                // 2: download finished, -1: download failed
                if (result.code == 2) {
                    String content = FileUtils.ContentReader.readPathText(info.path);
                    // Parsing uses testMode as it stands when the download ends; a parse error is
                    // only logged and status still becomes COMPLETED, so callbacks get whatever
                    // RuleConfig then returns.
                    applyRuleConfig(content, testMode);

                    status = Status.COMPLETED;

                    Map copy = new HashMap(pendingCallbacks);
                    for (String key : (Set<String>) copy.keySet()) {
                        ValueInfo value = RuleConfig.getValue(key);
                        ConfigCallback cb = (ConfigCallback) copy.get(key);
                        if (cb != null) {
                            cb.onValueReady(value);
                            pendingCallbacks.remove(key);
                        }
                    }
                    IxtafenLog.logLibInfo("IxtafenService", "解析路由配置成功");

                    persistCache();
                } else if (result.code == -1) {
                    // No retry is scheduled here; the next getParam sees FAILED and starts one.
                    retryCount++;
                    status = Status.FAILED;

                    Map copy = new HashMap(pendingCallbacks);
                    for (String key : (Set<String>) copy.keySet()) {
                        ConfigCallback cb = (ConfigCallback) pendingCallbacks.get(key);
                        if (cb != null) {
                            cb.onValueReady(null);
                            pendingCallbacks.remove(key);
                        }
                    }
                }
            }
        });
    }

    /**
     * getAndSet lets only the first call run. AppConfig and SdkPreferences are set up first
     * because the mode and cache reads below need them. A stored preference wins over setTest or
     * setDebug, and those win over AppConfig.isDebug; a debug build with setTest(false) and a
     * stored true ends in test mode.
     */
    public static void init(Context context) {
        if (!initialized.getAndSet(true)) {
            AppConfig.init(context);
            SdkPreferences.init(context);
            FileDownloader.init(context);
            registerDebugSwitches();

            if (!testModeSet) {
                testMode = AppConfig.isDebug();
            }
            if (!debugModeSet) {
                debugMode = AppConfig.isDebug();
            }

            String testVal = SdkPreferences.getString("ixtafen_service_is_test", null);
            if (testVal != null) {
                testMode = Boolean.parseBoolean(testVal);
            }

            String debugVal = SdkPreferences.getString("ixtafen_service_is_debug", null);
            if (debugVal != null) {
                debugMode = Boolean.parseBoolean(debugVal);
            }

            loadCacheFromPrefs();

            // Asset copying and then the first download run off the caller's thread.
            SdkThreads.dispatch(() -> prepareAndDownload(context));
        }
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isTest() {
        return testMode;
    }

    private static void applyRuleConfig(String json, boolean isTest) {
        if (json == null) {
            IxtafenLog.logLibError("IxtafenService", "空的规则配置");
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            RuleConfig.parse(root, isTest);
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenService", "规则配置失败", e);
        }
    }

    /**
     * Returns 0 when the key is absent or not readable as a long.
     */
    private static long optLong(JSONObject obj, String key) {
        if (obj.has(key)) {
            try {
                return obj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * Region picks the host, and the app id becomes the file name with .json appended.
     */
    private static String buildConfigUrl(String ixtafenAppId) {
        if (!AppConfig.isChinaRegion()) {
            return "https://cdn.config.example/cloud-configs/" + ixtafenAppId + ".json";
        }
        return "https://config-cn.example/cloud-configs/" + ixtafenAppId + ".json";
    }

    private static String optString(JSONObject obj, String key) {
        if (obj.has(key)) {
            try {
                return obj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies each file in the assets ads folder to the downloader home path only when no file of
     * that name exists there, so files already present are kept. The name is appended to
     * getHomePath() with no separator added, and an IOException ends the loop, so the remaining
     * files are not copied.
     */
    private static void copyAdAssets(Context context) {
        try {
            String[] names = context.getAssets().list("ads");
            if (names != null) {
                for (String name : names) {
                    String targetPath = FileDownloader.getHomePath() + name;
                    if (!FileUtils.fileExists(targetPath)) {
                        InputStream is = context.getAssets().open("ads/" + name);
                        // A failed copy leaves no partial file behind to win over the asset later.
                        if (is != null && !FileUtils.copyStreamToFile(is, targetPath)) {
                            FileUtils.deleteFile(targetPath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the map already holds entries. A malformed entry throws out of the loop,
     * so entries read before it are kept and later ones are lost.
     */
    private static void loadCacheFromPrefs() {
        if (adConfigCache.isEmpty()) {
            String configJson = SdkPreferences.getString("ixtafen_service_config_cache", null);
            if (configJson != null && !configJson.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(configJson);
                    Iterator<String> keys = root.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject item = root.getJSONObject(key);
                        String url = optString(item, "url");
                        String urlTest = optString(item, "urlTest");
                        long time = optLong(item, "time");
                        long timeTest = optLong(item, "timeTest");

                        AdConfigCache cache = new AdConfigCache(key);
                        cache.url = url;
                        cache.urlTest = urlTest;
                        cache.time = time;
                        cache.timeTest = timeTest;

                        adConfigCache.put(key, cache);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The skip-once flag forces one stale answer and is then cleared. With six hours, a file
     * modified seven hours ago is stale and one modified five hours ago is not; a missing file has
     * lastModified 0, so it counts as stale.
     */
    private static boolean isCacheStale(String url, File file) {
        if (SdkPreferences.getBoolean("ixtafen_service_skip_once_cache", false)) {
            SdkPreferences.putBoolean("ixtafen_service_skip_once_cache", false);
            return true;
        }

        // Only the cloud config url uses the age check; every other url is always treated as stale.
        if (url.equals(buildConfigUrl(AppConfig.getAppId()))) {
            long currentTime = System.currentTimeMillis();
            long fileTime = file.lastModified();
            return (currentTime - fileTime) > configCacheTime;
        }

        return true;
    }

    private static void prepareAndDownload(Context context) {
        copyAdAssets(context);
        startDownload();
    }

    /**
     * The switches exist only in debug builds with console support; each stores its value for the
     * next init and applies it at once through setTest or setDebug.
     */
    private static void registerDebugSwitches() {
        if (AppConfig.isDebug()) {
            if (ConsoleSupport.isSupported()) {
                IxtafenConsole.registerSwitch("风眼服务测试模式", new SwitchCallback() {
                    @Override
                    public void onSwitch(boolean on) {
                        SdkPreferences.putString("ixtafen_service_is_test", String.valueOf(on));
                        setTest(on);
                    }
                });
                IxtafenConsole.registerSwitch("风眼服务详细日志", new SwitchCallback() {
                    @Override
                    public void onSwitch(boolean on) {
                        SdkPreferences.putString("ixtafen_service_is_debug", String.valueOf(on));
                        setDebug(on);
                    }
                });
            }
        }
    }

    /**
     * Starts a plain download of the config url with no callback and no cache factory; status,
     * RuleConfig and pending callbacks are not changed here.
     */
    public static void reDownloadConfig() {
        String ixtafenAppId = AppConfig.getAppId();
        if (ixtafenAppId == null || ixtafenAppId.isEmpty()) {
            IxtafenLog.logLibError("IxtafenService", "IxtafenAppId不能为空");
            return;
        }

        String configUrl = buildConfigUrl(ixtafenAppId);
        if (debugMode) {
            IxtafenLog.logLibInfo("IxtafenService", "重新下载：" + configUrl);
        }

        FileDownloader downloader = new FileDownloader();
        downloader.download(configUrl);
    }

    /**
     * Rebuilds the whole preferences entry from the map and skips null values; org.json drops a
     * key put with a null value, so a null url reads back as null through optString.
     */
    private static synchronized void saveConfigCache() {
        JSONObject root = new JSONObject();
        for (String key : (Set<String>) adConfigCache.keySet()) {
            AdConfigCache cache = (AdConfigCache) adConfigCache.get(key);
            if (cache != null) {
                JSONObject item = new JSONObject();
                try {
                    item.put("url", cache.url);
                    item.put("urlTest", cache.urlTest);
                    item.put("time", cache.time);
                    item.put("timeTest", cache.timeTest);
                    root.put(key, item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SdkPreferences.putString("ixtafen_service_config_cache", root.toString());
    }

    /**
     * Seconds are widened to long before multiplying, so 3600 becomes 3600000 ms with no int
     * overflow.
     */
    public static void setConfigCacheTime(int seconds) {
        configCacheTime = seconds * 1000L;
    }

    public static void setDebug(boolean isDebug) {
        debugMode = isDebug;
        debugModeSet = true;
    }

    public static void setTest(boolean isTest) {
        testMode = isTest;
        testModeSet = true;
    }

    /**
     * Makes the next isCacheStale call return true once, whatever the file age.
     */
    public static void skipOnceCache() {
        SdkPreferences.putBoolean("ixtafen_service_skip_once_cache", true);
    }
}
