/*
 * Fetches an ad-list configuration and turns it into a ConfigInfo. The first init call does
 * one-time setup: it checks the app id and channel, enables the plugin option and initializes
 * IxtafenServiceConfig. While no config has loaded, every init call also reads the
 * "ad_list_block_url" parameter, downloads that file and passes its text to parseConfig. A
 * successful parse publishes the result to config and sets loaded, which stops further downloads.
 * configInfo calls init on each read, so reading it is enough to trigger loading.
 */
package ad.list

import android.content.Context
import app.ixtafen.GsonProvider
import com.ixtafen.ad.list.info.AdInfo
import com.ixtafen.ad.list.info.ConfigInfo
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.FileUtils
import com.ixtafen.service.core.JsonLocalizer
import com.ixtafen.service.core.LogUtils
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import config.AppConfig

object AdListConfig {
    /**
     * Guards the one-time setup. Because getAndSet lets only the first caller through, the setup
     * runs once even when init is called from several threads.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set only after a downloaded config parses. While it is false, every init call requests the
     * parameter and downloads the file again.
     */
    private var loaded = false
    /**
     * Holds the last config that parsed. It stays null until a parse succeeds and is replaced
     * whole on each later success.
     */
    private var config: ConfigInfo? = null

    @JvmStatic
    fun init(context: Context) {
        if (!initialized.getAndSet(true)) {
            val ixtafenAppId = AppConfig.getIxtafenAppId()
            val channel = AppConfig.getChannel()

            // A missing app id or channel is only logged, and setup carries on anyway.
            if (ixtafenAppId.isNullOrEmpty() || channel.isNullOrEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！")
            }

            AppConfig.getOptions().pluginConfig.setEnabled(true)
            IxtafenServiceConfig.init(context)
        }
        if (!loaded) {
            // The parameter's string value is used as the download URL. A null info starts no
            // download and leaves loaded false.
            IxtafenServiceConfig.getParam("ad_list_block_url") { info ->
                if (info != null) {
                    val fileDownloader = FileDownloader()
                    fileDownloader.setCacheFactory(FileDownloader.DefaultCachePolicy())
                    fileDownloader.download(info.string, object : FileDownloader.DownloadCallback() {
                        override fun onResult(downloadInfo: FileDownloader.DownloadInfo, result: FileDownloader.DownloadResult) {
                            // Only code 2 is treated as a finished download; other results leave
                            // loaded false so a later call tries again.
                            if (result.code == 2) {
                                val content: String? = FileUtils.ContentReader.readPathText(downloadInfo.path)
                                // A file that cannot be read is deleted. parseConfig then returns
                                // false for the null content, so loaded stays false and the next
                                // init downloads again.
                                if (content == null) FileUtils.deleteFile(downloadInfo.path)
                                if (parseConfig(context, content)) {
                                    loaded = true
                                }
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Builds a ConfigInfo from the JSON text and stores it in config only if the whole document
     * parses. Any missing required key or wrong type throws, is logged, returns false and keeps
     * the earlier config. Null or empty text returns false without logging.
     */
    private fun parseConfig(context: Context, configJson: String?): Boolean {
        if (configJson.isNullOrEmpty()) return false
        try {
            val json = JSONObject(configJson)
            val count = json.getInt("count")
            val offset = json.getInt("offset")
            val repeat = json.getBoolean("repeat")
            val interval = json.getInt("interval")
            val interval2 = json.getInt("interval2")
            val info = ConfigInfo()
            info.count = count
            info.offset = offset
            info.repeat = repeat
            info.interval = interval
            info.interval2 = interval2
            val configs = json.getJSONArray("configs")
            val len = configs.length()
            for (i in 0 until len) {
                val ad = configs.getJSONObject(i)
                val weight = ad.getInt("weight")
                val adId = ad.getString("ad_id")
                var link: String? = null
                if (ad.has("link")) {
                    link = ad.getString("link")
                    val creativeId = AppConfig.getMarketing().getCreative()
                    // The creative id and app id are appended only when a creative id exists, the
                    // link starts with the prefix tested here and it already has a query string.
                    // The "?" check ensures the "&" joins an existing query.
                    if (!creativeId.isNullOrEmpty() && link.startsWith("https://app.adjust.com") && link.contains("?")) {
                        link += "&creative=" + creativeId + "&campaign=" + AppConfig.getIxtafenAppId()
                    }
                }
                var pkg: String? = null
                if (ad.has("pkg")) {
                    pkg = ad.getString("pkg")
                }
                // Entries without a package are skipped entirely, before their locales are read.
                if (pkg.isNullOrEmpty()) continue
                val locales = ad.getJSONObject("locales")
                // This English entry only supplies defHash below and may be null.
                val defLocale = JsonLocalizer.getEnglish(locales)
                val localeObj = JsonLocalizer.getLocalizedObject(locales)
                // An entry with no localized object is dropped without an error, while the other
                // entries are still parsed.
                if (localeObj != null) {
                    val caption = localeObj.getString("caption")
                    val desc = localeObj.getString("alternativeText")
                    val mime = localeObj.getString("mime")
                    val url = localeObj.getString("url")
                    val adInfo = AdInfo()
                    adInfo.adId = adId
                    adInfo.url = url
                    adInfo.ad_group_id = ad.getString("adgroup_id")
                    // optString means a missing file_id does not abort the parse. Every getString
                    // call here throws on a missing key and fails the whole config.
                    adInfo.ad_material_id = localeObj.optString("file_id")
                    adInfo.adType = ad.getString("ad_type")
                    adInfo.caption = caption
                    adInfo.desc = desc
                    adInfo.pkg = pkg
                    adInfo.link = link
                    adInfo.weight = weight
                    adInfo.mime = mime
                    adInfo.hash = localeObj.getString("hash")
                    if (defLocale != null) {
                        adInfo.defHash = defLocale.getString("hash")
                    }
                    if (ad.has("localFirst")) {
                        adInfo.localFirst = ad.getBoolean("localFirst")
                    }
                    // Any mime type containing "image" makes an image ad. Every other type is
                    // treated as video, with img taken from previewUrl, else thumbnail, else left
                    // unset.
                    if (mime.contains("image")) {
                        adInfo.img = url
                        adInfo.type = AdInfo.TYPE_IMAGE
                    } else {
                        adInfo.video = url
                        adInfo.type = AdInfo.TYPE_VIDEO
                        if (localeObj.has("previewUrl")) {
                            adInfo.img = localeObj.getString("previewUrl")
                        } else if (localeObj.has("thumbnail")) {
                            adInfo.img = localeObj.getString("thumbnail")
                        }
                    }
                    info.addAdInfo(context, adInfo)
                }
            }
            // Sorts by highest weight first, so weights 1, 5 and 3 end up as 5, 3 and 1.
            info.adList.sortWith(Comparator { a, b -> b.weight.compareTo(a.weight) })
            config = info
            if (AppConfig.isDebug()) {
                LogUtils.log("IxtafenAdListBlock", "解析配置成功:" + GsonProvider.getGson().toJson(config))
            }
            return true
        } catch (e: Exception) {
            IxtafenLog.logLibError("IxtafenAdListBlock", "解析配置失败", e)
        }
        return false
    }

    /**
     * Each read calls init, so a read made before a successful load triggers another request and
     * download. It returns whatever has parsed so far, which can be null.
     */
    val configInfo: ConfigInfo?
        get() {
            val context = AppConfig.getContext()
            init(context)
            return config
        }

}
