package app.ads3

import ad.list.AdListConfig
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.stopServiceConfig
import standin.resetAdList
import standin.startServiceConfig
import standin.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdQueueTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    private fun ad(id: String, weight: Int, extra: String) =
        """{"ad_id": "$id", "adgroup_id": "g", "ad_type": "list", "weight": $weight, $extra
            "locales": {"en": {"caption": "c", "alternativeText": "t", "mime": "image/png", "url": "https://cdn.appvendor.example/list/$id.png", "hash": "$id"}}}"""

    @Test
    fun servedAdListPlacesAdsAtOffsetAndIntervalAndATapOpensTheLinkOrStoreAndSwapsTheAd() {
        val root = tmp.newFolder()
        // offset 2, interval 3 (both bounds), two slots, no repeat; the entry without pkg is skipped
        File(root, "cdn.config.example/ad-configs/ad_list_q89.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"count": 2, "offset": 2, "repeat": false, "interval": 3, "interval2": 3, "configs": [
                ${ad("light", 1, "\"pkg\": \"com.example.light\",")},
                ${ad("linked", 3, "\"pkg\": \"com.example.linked\", \"link\": \"https://apps.example/linked\",")},
                ${ad("nopkg", 9, "")},
                ${ad("store", 2, "\"pkg\": \"com.example.store\",")}]}""")
        val server = startServiceConfig(root, app,
            """{"ad_list_block_url": "https://cdn.config.example/ad-configs/ad_list_q89.json"}""")
        try {
            AdListConfig.init(app)
            waitUntil { AdListConfig.configInfo != null }
            val queue = AdQueue.build(object : AdQueue.OnListener { override fun canLoad() = true })
            val placed = (0..9).mapNotNull { i -> queue.obtainAd(i)?.let { i to it } }
            // heaviest first, at offset 2 then 2 + interval; the count caps it at two
            assertEquals(listOf(2 to "linked", 5 to "store"), placed.map { it.first to it.second.nativeAd.adId })

            // A tap opens the link; the tapped ad drops to weight 0 and an unshown ad takes its place.
            val swapped = queue.fetchAd(app, placed[0].second)!!
            assertEquals("https://apps.example/linked", shadowOf(app).nextStartedActivity.dataString)
            assertEquals("light" to 2, swapped.nativeAd.adId to swapped.position)
            // No link: the store page in the Play Store app; with every unshown ad skipped the
            // skipped one comes back.
            val back = queue.fetchAd(app, placed[1].second)!!
            val store: Intent = shadowOf(app).nextStartedActivity
            assertEquals("market://details?id=com.example.store" to "com.android.vending", store.dataString to store.`package`)
            assertEquals("linked" to 5, back.nativeAd.adId to back.position)
            assertNull(queue.obtainAd(8))
        } finally {
            server.stopServiceConfig()
            resetAdList()
        }
    }
}
