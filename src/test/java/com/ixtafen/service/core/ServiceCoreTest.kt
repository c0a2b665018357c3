package com.ixtafen.service.core

import android.content.Context
import android.widget.ImageView
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.lib.console.IxtafenConsole
import com.ixtafen.lib.console.imp.SwitchCallback
import com.ixtafen.service.core.info.ValueInfo
import debugger.DebuggerRegistry
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import standin.close
import standin.resetServiceConfig
import standin.startStandIn
import standin.waitUntil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start chain.
@Config(application = android.app.Application::class)
class ServiceCoreTest {
    /**
     * A new temp folder for each test, deleted by the rule afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun served(root: File, path: String, bytes: ByteArray) =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    @Test
    fun getParamAnswersNullAfterAFailedDownloadThenTheServedValue() {
        val root = tmp.newFolder()
        val server = startStandIn(root)
        try {
            resetServiceConfig()
            IxtafenServiceConfig.init(context)
            val answers = Collections.synchronizedList(ArrayList<Any?>())
            IxtafenServiceConfig.getParam("ad_card_url") { answers.add(it) }
            waitUntil { answers.size == 1 }
            // No config file is served yet, so the first lookup gets null.
            assertNull(answers[0])

            // Once the file exists, a later lookup downloads again and answers with a ValueInfo
            // for the key.
            served(root, "cdn.config.example/cloud-configs/learn_to_draw.json",
                """{"ad_card_url": {"value": "https://h.example/card.json", "test_value": "t", "abtest": "b2"}}""".toByteArray())
            IxtafenServiceConfig.getParam("ad_card_url") { answers.add(it) }
            waitUntil { answers.size == 2 }
            val value = answers[1] as ValueInfo
            assertEquals("https://h.example/card.json", value.string)
            // The served entry carries an abtest field, and isABTest reads true.
            assertTrue(value.isABTest)
            // The answer for an unknown key is already in the list when getParam returns, with no
            // wait. The callback maps that null answer to "none".
            IxtafenServiceConfig.getParam("unknown") { answers.add(it ?: "none") }
            assertEquals("none", answers[2])
        } finally {
            server.close()
        }
    }

    /** Downloads [url], returning the codes the callback got before the call returned and after. */
    private fun download(downloader: FileDownloader, url: String): Pair<List<Int>, List<Int>> {
        // Synchronized, since the callback may add from the download thread while this thread
        // reads.
        val codes = Collections.synchronizedList(ArrayList<Int>())
        downloader.download(url, object : FileDownloader.DownloadCallback() {
            override fun onResult(info: FileDownloader.DownloadInfo, result: FileDownloader.DownloadResult) {
                codes.add(result.code)
            }
        })
        // A snapshot taken as soon as download returns. Any code in it means the callback ran
        // before the call returned.
        val atOnce = ArrayList(codes)
        // The wait ends at the first code that is not 1, which the tests take as the outcome.
        waitUntil { codes.any { it != 1 } }
        return atOnce to codes
    }

    @Test
    fun downloaderNamesCachesAndReusesFiles() {
        // getPrefix gives the extension without the query string. getUrlMd5 gives b for this URL.
        assertEquals("png", FileDownloader.getPrefix("a/b.png?x=1"))
        assertEquals("b", FileDownloader.getUrlMd5("https://h.example/a/b.png?x=1"))
        // The default cache policy keeps a file that is 460,000 s old and expires one that is
        // 461,000 s old, so its limit lies between the two, about 5.3 days.
        val aged = tmp.newFile().apply { setLastModified(System.currentTimeMillis() - 460_000_000L) }
        assertFalse(FileDownloader.DefaultCachePolicy().isExpired("u", aged))
        aged.setLastModified(System.currentTimeMillis() - 461_000_000L)
        assertTrue(FileDownloader.DefaultCachePolicy().isExpired("u", aged))
        val root = tmp.newFolder()
        val server = startStandIn(root)
        try {
            FileDownloader.init(context)
            val url = "https://cdn.config.example/files/pic.png"
            // getFile maps a URL to its file name under the home path.
            assertEquals(File(FileDownloader.getHomePath() + "pic.png"), FileDownloader.getFile(url))
            // A non-HTTP URL fails with -1 before download returns.
            assertEquals(listOf(-1), download(FileDownloader(), "ftp://h.example/pic.png").first)

            // A real 8×8 PNG, so the image loader below can decode it.
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            served(root, "cdn.config.example/files/pic.png", png)
            // A fresh download ends with 2 and leaves only the final file, with no .cache file
            // beside it.
            val fresh = download(FileDownloader(), url).second
            assertEquals(2, fresh.last())
            assertArrayEquals(png, FileDownloader.getFile(url).readBytes())
            assertFalse(File(FileDownloader.getFile(url).path + ".cache").exists())
            val twice = Collections.synchronizedList(ArrayList<Int>())
            // Two downloaders started on the same URL both end with 2.
            repeat(2) {
                FileDownloader().download(url, object : FileDownloader.DownloadCallback() {
                    override fun onResult(info: FileDownloader.DownloadInfo, result: FileDownloader.DownloadResult) {
                        twice.add(result.code)
                    }
                })
            }
            waitUntil { twice.count { it == 2 } == 2 }

            val view = ImageView(context)
            // display sets a drawable once the file is available.
            ImageLoader.getInstance().display(view, url)
            waitUntil { view.drawable != null }

            val cached = FileDownloader().apply { setCacheFactory(FileDownloader.DefaultCachePolicy()) }
            // With the cache policy and a fresh local file, the result 2 is already in the list
            // when download returns.
            assertEquals(listOf(2), download(cached, url).first)
            File(root, "cdn.config.example/files/pic.png").delete()
            // With the served file gone, a plain downloader still ends with 2 from the local copy.
            // With the local file also gone, it ends with -1.
            assertEquals(2, download(FileDownloader(), url).second.last())
            FileDownloader.getFile(url).delete()
            assertEquals(-1, download(FileDownloader(), url).second.last())
        } finally {
            server.close()
        }
    }

    /**
     * Adapts a lambda over the result code to a DownloadCallback.
     */
    private fun calling(onCode: (Int) -> Unit) = object : FileDownloader.DownloadCallback() {
        override fun onResult(info: FileDownloader.DownloadInfo, result: FileDownloader.DownloadResult) = onCode(result.code)
    }

    @Test
    fun aDownloadQueuedBehindAnotherDownloaderStillReportsAfterThatOneIsStopped() {
        val root = tmp.newFolder()
        val server = startStandIn(root)
        try {
            FileDownloader.init(context)
            // Both files are served, and the pair holds their URLs.
            val (one, two) = listOf("one.png", "two.png").map { served(root, "cdn.config.example/files/$it", byteArrayOf(1, 2, 3)); "https://cdn.config.example/files/$it" }
            val firstHeld = CountDownLatch(1)
            val secondStarted = CountDownLatch(1)
            val secondHeld = CountDownLatch(1)
            val other = FileDownloader()
            // the other downloader's first download holds the single download thread
            other.download(one, calling { firstHeld.await() })
            // Holds only our downloader's codes. The other downloader's callbacks just count down
            // or block on latches.
            val codes = Collections.synchronizedList(ArrayList<Int>())
            FileDownloader().download(one, calling { codes.add(it) })
            // The other downloader's second callback signals that it started, then blocks until
            // released.
            other.download(two, calling { secondStarted.countDown(); secondHeld.await() })
            // the first download ends and takes ours off the queue; the other's second one now holds the thread
            firstHeld.countDown()
            // Confirms that the other downloader's second download holds the thread before it is
            // stopped. The wait is bounded at 10 s.
            assertTrue(secondStarted.await(10, TimeUnit.SECONDS))
            // Stopping the other downloader and then releasing its callback must not cancel ours,
            // which should still end with 2.
            other.stop()
            secondHeld.countDown()
            waitUntil { codes.any { it != 1 } }
            assertEquals(2, codes.last())
        } finally {
            server.close()
        }
    }

    /**
     * Sets the default locale for a single call and restores it in finally, so later tests see the
     * old locale even if the call throws.
     */
    private fun localized(locale: Locale, json: String): Any? {
        val saved = Locale.getDefault()
        Locale.setDefault(locale)
        try {
            return JsonLocalizer.getLocalized(JSONObject(json))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun localizerPicksTheDeviceLanguage() {
        val all = """{"en": "Hi", "zh": "你好", "zh-Hant": "妳好", "fr": "Salut"}"""
        // Simplified Chinese takes zh, and Traditional takes zh-Hant, falling back to en when that
        // entry is absent. French matches fr, German falls back to en, and with neither a match
        // nor en the result is null.
        assertEquals("你好", localized(Locale.SIMPLIFIED_CHINESE, all))
        assertEquals("妳好", localized(Locale.TRADITIONAL_CHINESE, all))
        assertEquals("Hi", localized(Locale.TRADITIONAL_CHINESE, """{"en": "Hi", "zh": "你好"}"""))
        assertEquals("Salut", localized(Locale.FRANCE, all))
        assertEquals("Hi", localized(Locale.GERMANY, all))
        assertNull(localized(Locale.GERMANY, """{"fr": "Salut"}"""))
    }

    @Test
    fun consoleSwitchTellsItsCallback() {
        DebuggerRegistry.setDebuggerEnabled(true)
        var state: Boolean? = null
        IxtafenConsole.registerSwitch("verbose", object : SwitchCallback {
            override fun onSwitch(on: Boolean) { state = on }
        })
        // The console's item list is searched with equals against the switch name.
        val switch = DebuggerRegistry.findItem("ixtafen_console")!!.first { it.equals("verbose") } as BoolItem
        // Setting the item reaches the callback before this call returns.
        switch.setValue(context, true)
        assertEquals(true, state)
    }
}
