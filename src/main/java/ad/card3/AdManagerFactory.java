/*
 * Loads a weighted card-ad configuration, shows it in a dialog, and reports each call, show, click
 * and close as an event. init fetches a remote config URL, then downloads and parses the JSON into
 * the shared static config. In some failure cases it falls back to the bundled asset config
 * instead. checkAdAvailable and hasAd answer from config once ready is set; before that they
 * trigger loading. tryShowAd asks for availability, and its callback opens the dialog and updates
 * the show counters. All state is static and shared by every caller.
 */
package ad.card3;

import ad.card2.NativeAdCardDialog;
import ad.listener.AdCardListener;
import ad.model.AdCardItem;
import ad.model.AdCardManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import config.AppConfig;
import app.ixtafen.GsonProvider;
import app.ixtafen.SdkThreads;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.CachePolicyDefaults;
import com.ixtafen.service.core.EventReporter;
import com.ixtafen.service.core.IxtafenServiceConfig;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.FileUtils;
import com.ixtafen.service.core.JsonLocalizer;
import com.ixtafen.service.core.LogUtils;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdManagerFactory {
    /**
     * Shared downloader, used only to prefetch the media of the top two items after a parse; init
     * declares its own instance with a 128-hour cache.
     */
    private static final FileDownloader downloader = new FileDownloader();
    /**
     * Extra key/value pairs merged into every reported event; putParam and reportEvent both
     * synchronize on this map.
     */
    private static final Map params = new HashMap();
    /**
     * Set when a remote config is parsed or the remote URL is empty; loading the bundled config
     * alone leaves it false, so later hasAd and availability checks call init again.
     */
    public static boolean ready = false;
    /**
     * Epoch millis of the last dialog show; 0 means none yet, which skips the cooldown check.
     */
    private static long lastShowTime = 0;
    /**
     * Compared against maxShow in isShowAllowed and incremented on each show; it starts at -1.
     */
    private static int showCount = -1;
    private static int shownCount = 0;
    /**
     * Parsed config: null until a parse succeeds, and set back to null when the remote URL is
     * empty.
     */
    private static AdCardManager config;
    /**
     * Guards only the one-time SDK setup in init; the remote fetch after it is not covered by this
     * flag.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Added as abtest to every event while non-empty.
     */
    private static String abTestName;

    static String setAbTest(String abTest) {
        abTestName = abTest;
        return abTestName;
    }

    private static boolean isShowAllowed(int offset) {
        // Three gates: offset is at least config.offset, the cooldown has passed (cdTime 30 needs
        // more than 30000 ms since lastShowTime), and showCount is below maxShow. Requires config
        // to be non-null.
        return offset >= config.offset && (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > config.cdTime * 1000L) && showCount < config.maxShow;
    }

    private static void reportEvent(Context context, String event, boolean hasAd, AdCardItem item) {
        Map hashMap;
        // Copy under the lock so a concurrent putParam cannot change the map while this event is
        // filled; the fixed keys below overwrite any caller params with the same name.
        synchronized (params) {
            hashMap = new HashMap(params);
        }
        hashMap.put("ad_type", "ew_card");
        hashMap.put("app_id", AppConfig.getIxtafenAppId());
        if (abTestName != null && !abTestName.isEmpty()) {
            hashMap.put("abtest", abTestName);
        }
        // ad_call carries whether a dialog was shown; ad_show and ad_click carry the item's ids,
        // or ad_id card when there is no item; other events such as ad_cancel get only the base
        // keys.
        if (event.equals("ad_call")) {
            hashMap.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (event.equals("ad_show") || event.equals("ad_click")) {
            if (item != null) {
                hashMap.put("ad_id", item.adId);
                hashMap.put("ad_material_type", item.materialType);
                // Material types containing local report the literal id local instead of the file
                // id.
                if (item.materialType.contains("local")) {
                    hashMap.put("ad_material_id", "local");
                } else {
                    hashMap.put("ad_material_id", item.fileId);
                }
                hashMap.put("ad_group_id", item.adGroupId);
            } else {
                hashMap.put("ad_id", "card");
            }
        }
        EventReporter.report(event, hashMap);
    }

    public static AdCardManager getConfig() {
        return config;
    }

    public static void checkAdAvailable(Context context, ReadyCallback callback) {
        // When ready, the answer comes synchronously on the caller's thread; otherwise it arrives
        // later on the main thread through loadAndNotify.
        if (ready) {
            AdCardManager current = config;
            if (current != null) {
                callback.onResult(current.hasAd(context));
            } else {
                callback.onResult(false);
            }
        } else {
            SdkThreads.dispatch(() -> loadAndNotify(context, callback));
        }
    }

    /**
     * 检查是否有可用的广告
     */
    public static boolean hasAd(Context context) {
        // Never blocks: before ready it starts init and returns false, even if the bundled config
        // is already loaded.
        if (ready) {
            AdCardManager current = config;
            if (current != null) {
                return current.hasAd(context);
            }
            return false;
        } else {
            init(context);
            return false;
        }
    }

    /**
     * 初始化方法，使用 AppConfig 中的方法获取参数。
     */
    public static void init(Context context) {
        // getAndSet lets the setup run once even when calls overlap; a missing app id or channel
        // is only logged and does not stop the setup.
        if (!initialized.getAndSet(true)) {

            String ixtafenAppId = AppConfig.getIxtafenAppId();
            String channel = AppConfig.getChannel();
            if (ixtafenAppId == null || ixtafenAppId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            AppConfig.getOptions().getPluginConfig().setEnabled(true);

            IxtafenServiceConfig.init(context);

        }

        // Runs on every call while not ready, so each call requests the ad_card_url parameter
        // again.
        if (!ready) {
            // 获取远程参数 URL
            IxtafenServiceConfig.getParam("ad_card_url", new IxtafenServiceConfig.ConfigCallback() {
                @Override
                public void onValueReady(ValueInfo valueInfo) {

                    if (valueInfo != null) {
                        String urlString = valueInfo.getString();
                        // An empty URL marks the feature ready with no config, so hasAd returns
                        // false from then on.
                        if (urlString == null || urlString.isEmpty()) {
                            ready = true;
                            config = null;
                            return;
                        }

                        setAbTest(valueInfo.isABTest ? valueInfo.abTestName : null);

                        FileDownloader downloader = new FileDownloader();
                        downloader.setCacheFactory(new FileDownloader.CachePolicy() {
                            @Override
                            public File getCacheFile(String url) {
                                return CachePolicyDefaults.getCacheFile(this, url);
                            }
                            @Override
                            public boolean isExpired(String url, File cache) {
                                // A cached config counts as stale after 128 hours (1000 * 60 * 60
                                // * 128 ms).
                                return System.currentTimeMillis() - cache.lastModified() > 1000L * 60 * 60 * 128;
                            }
                        });
                        downloader.download(valueInfo.getString(), new FileDownloader.DownloadCallback() {
                            @Override
                            public void onResult(FileDownloader.DownloadInfo downloadInfo, FileDownloader.DownloadResult downloadResult) {
                                // Code 2 parses the downloaded file, and code -1 falls through to
                                // the bundled config. Any other code returns with ready still
                                // false and config unchanged.
                                if (downloadResult.code == 2) {
                                    String config = FileUtils.ContentReader.readPathText(downloadInfo.path);
                                    // An unreadable file is deleted so a later download does not
                                    // reuse it; parseConfig then fails on null and the bundled
                                    // config is loaded.
                                    if (config == null) {
                                        FileUtils.deleteFile(downloadInfo.path);
                                    }
                                    // Only a successful remote parse sets ready.
                                    if (parseConfig(context, config)) {
                                        ready = true;
                                        return;
                                    }

                                } else if (downloadResult.code != -1) {
                                    return;
                                }

                                loadLocalConfig(context);
                            }
                        });

                    } else {
                        loadLocalConfig(context);
                    }

                }
            });
        }
    }

    /**
     * Stores the id and channel in AppConfig before init, so the emptiness check there sees them.
     */
    public static void initWithAppId(Context context, String appId, String channel) {
        AppConfig.getOptions()
                .setIxtafenAppId(appId)
                .setChannel(channel);
        init(context);
    }


    /**
     * Builds a new AdCardManager and assigns config only after every item is read. A JSONException
     * from any missing required key therefore returns false and keeps the previous config.
     */
    private static boolean parseConfig(Context context, String configJson) {
        if (configJson == null) {
            IxtafenLog.logLibError("IxtafenAdCard", "配置为null");
            // 使用自带配置
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(configJson);
            String popupTitle = JsonLocalizer.getLocalizedString(
                    jsonObject.getJSONObject("title"));
            String buttonText = JsonLocalizer.getLocalizedString(
                    jsonObject.getJSONObject("button"));

            // These six keys, plus title, button and configs, are required; getInt and getBoolean
            // throw when a key is absent, which aborts the whole parse.
            int cdTime = jsonObject.getInt("cdTime");
            boolean isOpen = jsonObject.getBoolean("isOpen");
            int offset = jsonObject.getInt("offset");
            int maxShow = jsonObject.getInt("maxShow");
            int loopCount = jsonObject.getInt("loopCount");
            int closeStartDelay = jsonObject.getInt("closeStartDelay");

            AdCardManager cardConfig = new AdCardManager();
            cardConfig.open = isOpen;
            cardConfig.title = popupTitle;
            cardConfig.cdTime = cdTime;
            cardConfig.offset = offset;
            cardConfig.maxShow = maxShow;
            cardConfig.loopCount = loopCount;
            cardConfig.closeStartDelay = closeStartDelay;

            JSONArray configs = jsonObject.getJSONArray("configs");
            int length = configs.length();
            int adWeight;
            String adId, caption, alternativeText, packageName, mime, link, url;
            for (int i = 0; i < length; i++) {
                JSONObject itemJson = configs.getJSONObject(i);
                adWeight = itemJson.getInt("weight");
                adId = itemJson.getString("ad_id");

                // 获取广告链接地址
                if (itemJson.has("link")) {
                    link = itemJson.getString("link");
                    String ixtafenMarketingCreative = AppConfig.getMarketing().getCreative();
                    // Creative and campaign are appended only to links that match the checked host
                    // prefix and already contain a query string, so the & joins an existing query.
                    if (ixtafenMarketingCreative != null &&
                            !ixtafenMarketingCreative.isEmpty()) {
                        if (link.startsWith("https://app.adjust.com") &&
                                link.contains("?")) {
                            link += "&creative=" + ixtafenMarketingCreative
                                    + "&campaign=" + AppConfig.getIxtafenAppId();
                        }
                    }
                } else {
                    link = null;
                }

                // 获取包名
                if (itemJson.has("pkg")) {
                    packageName = itemJson.getString("pkg");
                } else {
                    packageName = null;
                }

                // Items without a package name are skipped rather than failing the parse.
                if (packageName == null || packageName.isEmpty()) {
                    IxtafenLog.e("pkg不应为空");
                    continue;
                }

                JSONObject localesJson = itemJson.getJSONObject("locales");
                JSONObject englishLocaleJson = JsonLocalizer.getEnglish(localesJson);

                JSONObject localeJson = JsonLocalizer.getLocalizedObject(localesJson);
                // Items for which no localized object is found are skipped.
                if (localeJson == null) continue;

                // 从本地化配置中获取字段
                caption = localeJson.getString("caption");
                alternativeText = localeJson.getString("alternativeText");
                mime = localeJson.getString("mime");
                url = localeJson.getString("url");

                AdCardItem item = new AdCardItem();
                item.adId = adId;
                item.url = url;
                item.adGroupId = itemJson.getString("adgroup_id");

                // file_id is optional, unlike the surrounding getString calls, which throw when
                // their key is missing.
                item.fileId = localeJson.optString("file_id");

                item.adType = itemJson.getString("ad_type");

                item.caption = caption;
                item.alternativeText = alternativeText;
                item.packageName = packageName;
                item.link = link;
                item.weight = adWeight;
                item.mime = mime;

                item.hash = localeJson.getString("hash");
                // englishHash stays unset when the locales have no English entry.
                if (englishLocaleJson != null) {
                    item.englishHash = englishLocaleJson.getString("hash");
                }

                if (itemJson.has("localFirst")) {
                    item.localFirst = itemJson.getBoolean("localFirst");
                }

                // A mime containing image makes an image item (mediaType 1) whose preview is the
                // url itself. Anything else is video (mediaType 0), with previewUrl preferred over
                // thumbnail and otherwise no preview.
                if (mime.contains("image")) {
                    item.previewUrl = url;
                    item.mediaType = 1;
                } else {
                    item.videoUrl = url;
                    item.mediaType = 0;

                    if (localeJson.has("previewUrl")) {
                        item.previewUrl = localeJson.getString("previewUrl");
                    } else if (localeJson.has("thumbnail")) {
                        item.previewUrl = localeJson.getString("thumbnail");
                    }
                }

                // A per-locale button or title overrides the top-level localized default.
                String itemButtonText = buttonText;
                if (localeJson.has("button")) {
                    itemButtonText = localeJson.getString("button");
                }

                String itemTitle = popupTitle;
                if (localeJson.has("title")) {
                    itemTitle = localeJson.getString("title");
                }

                item.buttonText = itemButtonText;
                item.title = itemTitle;

                cardConfig.addItem(context, item);
            }

            // Highest weight first: weights 5, 20, 10 become 20, 10, 5. Integer.compare avoids the
            // overflow a subtraction could cause.
            Collections.sort(cardConfig.items, new Comparator<AdCardItem>() {
                @Override
                public int compare(AdCardItem o1, AdCardItem o2) {
                    return Integer.compare(o2.weight, o1.weight);
                }
            });

            downloader.setCacheFactory(new FileDownloader.DefaultCachePolicy());
            // Prefetches the media of the two heaviest items, or fewer if the list is shorter; the
            // null callback ignores the result.
            for (int i = 0; i < 2; i++) {
                if (i < cardConfig.items.size()) {
                    downloader.download(((AdCardItem) cardConfig.items.get(i)).url, null);
                }
            }

            config = cardConfig;

            if (AppConfig.isDebug()) {
                LogUtils.log("IxtafenAdCard", "解析配置成功:" + GsonProvider.getGson().toJson(config));
            }

            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
        }
        // 使用自带配置
        return false;
    }

    /**
     * Answers with whether an ad exists, then calls init so the remote config starts loading after
     * the bundled one was used.
     */
    private static void notifyReady(ReadyCallback callback, Context context) {
        if (config != null) {
            callback.onResult(config.hasAd(context));
        } else {
            callback.onResult(false);
        }
        init(context);
    }

    /**
     * Bound to the main looper, so ReadyCallback runs on the UI thread after background loading.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on an SDK thread: reads the bundled asset config off the main thread, then posts the
     * answer.
     */
    private static void loadAndNotify(Context context, ReadyCallback callback) {
        loadLocalConfig(context);
        mainHandler.post(() -> notifyReady(callback, context));
    }

    private static void showIfAvailable(boolean force, int offset, Context context, AdCardListener listener, boolean hasAd) {
        IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + hasAd);
        // force skips isShowAllowed but not the hasAd check. ad_call reports has_ad only when the
        // dialog actually opens, so a show blocked by the limits reports no_ad.
        if (hasAd && (force || isShowAllowed(offset))) {
            reportEvent(context, "ad_call", true, null);

            NativeAdCardDialog dialog = new NativeAdCardDialog(
                    context, config
            );
            dialog.setListener2(new AdListenerWrapper(context, listener));
            dialog.show();

            // The counters update after show(), so the cooldown starts when the dialog was opened.
            lastShowTime = System.currentTimeMillis();
            shownCount++;
            showCount++;
        } else {
            reportEvent(context, "ad_call", false, null);
        }
    }

    /**
     * Skips reading when any config already exists, so a parsed remote config is never replaced by
     * the bundled one; a failed parse here leaves config as it was.
     */
    private static void loadLocalConfig(Context context) {
        try {
            // 已有配置时不再读取自带配置
            if (config != null) {
                return;
            }

            parseConfig(context, FileUtils.ContentReader.readStreamText(context.getAssets()
                    .open("ixtafen_ad_card_config.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * 设置是否输出调试日志
     */
    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.setDebug(debug);
    }


    /**
     * The boolean passed is whether an ad is available, not whether loading finished.
     */
    public interface ReadyCallback {
        void onResult(boolean ready);
    }

    public static void placeholder() {
    }

    /**
     * A null value removes the key, so callers clear a param by passing null.
     */
    public static synchronized void putParam(String key, Object value) {
        synchronized (params) {
            if (value == null) params.remove(key);
            else params.put(key, value);
        }
    }

    /**
     * 尝试显示广告，忽略CD和次数限制
     *
     * @return 总是返回true
     */
    public static boolean tryShowAd(Context context) {
        // Forced show with offset -1 and no listener. The true result does not mean a dialog
        // appeared, since the decision happens later in the availability callback.
        return tryShow(context, true, -1, null);
    }

    private static boolean tryShow(Context context, boolean force, int offset, AdCardListener listener) {
        checkAdAvailable(context, hasAd -> showIfAvailable(force, offset, context, listener, hasAd));
        return true;
    }


    /**
     * Reports each dialog callback as an event, then forwards it to the caller's listener, which
     * may be null.
     */
    private static class AdListenerWrapper implements AdCardListener {
        private final Context context;
        private final AdCardListener listener;

        private AdListenerWrapper(Context context, AdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onAdShow(AdCardItem item) {
            reportEvent(context, "ad_show", true, item);
            if (listener != null) listener.onAdShow(item);
        }

        @Override
        public void onAdClick(AdCardItem item) {
            reportEvent(context, "ad_click", true, item);
            if (listener != null) listener.onAdClick(item);
        }

        @Override
        public void onClose() {
            // Closing is reported as ad_cancel.
            reportEvent(context, "ad_cancel", true, null);
            if (listener != null) listener.onClose();
        }

        @Override
        public void onShow() {
            // Reports the same ad_show event as onAdShow but without an item, so ad_id is card.
            reportEvent(context, "ad_show", true, null);
            if (listener != null) listener.onShow();
        }
    }
}
