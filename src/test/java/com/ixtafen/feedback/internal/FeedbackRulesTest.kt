/*
 * Tests the feedback internals without the dialogs. It covers how locale codes are derived and
 * matched, which fields a multipart request carries with and without the user's text, and the
 * remote reason tree and submit against the server from startStandIn. It also checks when
 * FeedbackManager counts a request as pending. codes builds a configuration context with the given
 * locale list, and fields turns a MultipartBody into a name-to-text map from each part's
 * Content-Disposition name and body.
 */
package com.ixtafen.feedback.internal

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import okhttp3.MultipartBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.close
import standin.startStandIn
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FeedbackRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun codes(vararg locales: Locale): List<*> {
        val config = Configuration(context.resources.configuration).apply { setLocales(LocaleList(*locales)) }
        // getLocaleCodes reads a context whose configuration carries only the given locales.
        return FeedbackUtils.getLocaleCodes(context.createConfigurationContext(config))
    }

    @Test
    fun localeCodesFallBackToEnglish() {
        // The list ends with en as fallback; Simplified Chinese also yields the joined zhCN
        // between zh-CN and zh, and for Germany, US and France only the first locale contributes.
        assertEquals(listOf("fr-FR", "fr", "en"), codes(Locale.FRANCE))
        assertEquals(listOf("zh-CN", "zhCN", "zh", "en"), codes(Locale.SIMPLIFIED_CHINESE))
        assertEquals(listOf("de-DE", "de", "en"), codes(Locale.GERMANY, Locale.US, Locale.FRANCE))
        val titles = mapOf("zh" to "中文", "en" to "English")
        // findFirstLocaleValue walks the codes in order and returns the first one present in the
        // map, zh here; when no code is present, as for fr, the result is null.
        assertEquals("中文", FeedbackUtils.findFirstLocaleValue(listOf("zh-CN", "zhCN", "zh", "en"), titles))
        assertNull(FeedbackUtils.findFirstLocaleValue(listOf("fr"), titles))
    }

    private fun MultipartBody.fields(): Map<String, String> = parts.associate { part ->
        val name = Regex("name=\"([^\"]*)\"").find(part.headers!!["Content-Disposition"]!!)!!.groupValues[1]
        name to Buffer().also { part.body.writeTo(it) }.readUtf8()
    }

    @Test
    fun requestBodyCarriesDetailsAndOnlyAllowedExtras() {
        // Three bytes are enough: the attachment is checked only for being the last part and for
        // its content type.
        val shot = File(context.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val request = FeedbackRequestBuilder(context, "app", "secret", "1.0.29", null)
            .setFeedbackType("crash", false).setDescription("desc").setContact("me")
            .setExtraParams(mapOf("language" to "xx", "level" to 3))
        request.attachments.add(FeedbackRequestBuilder.Attachment("a.png", shot))

        // With false, the body holds exactly these six fields in this order, with no description,
        // contact or file; the device id passed in appears as identifier inside the details JSON.
        val plain = (request.buildRequestBody(false, "dev-1") as MultipartBody).fields()
        assertEquals(listOf("app_id", "app_version", "feedback_type_id", "device", "country", "details"), plain.keys.toList())
        assertEquals("1.0.29", plain["app_version"])
        val details = JSONObject(plain["details"]!!)
        assertEquals("xx", details.getString("language"))
        assertEquals("dev-1", details.getString("identifier"))
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, details.getString("system_version"))
        assertFalse(details.has("type"))

        // With true, feedback_desc and contact are added and the attachment is the last part,
        // typed image/png.
        val full = request.buildRequestBody(true, "dev-1") as MultipartBody
        assertEquals("desc", full.fields()["feedback_desc"])
        assertEquals("me", full.fields()["contact"])
        assertEquals("image/png", full.parts.last().body.contentType().toString())
    }

    @Test
    fun remoteTreeAndTwoStepSubmitAgainstTheStandIn() {
        val server = startStandIn()
        try {
            val client = FeedbackHttpClient()
            // The server's tree for learn_to_draw has four reasons; below them, nodes are told
            // apart by needsDetail and by being a FeedbackLeafNode.
            val reasons = FeedbackRemote.fetchFeedbackConfig(client, "learn_to_draw") as List<FeedbackConfig>
            assertEquals(listOf("bug", "xd45kd8jfn661jqa", "idea", "like"), reasons.map { it.id })
            val scenes = reasons[0].children as List<FeedbackConfig>
            assertTrue(scenes[1].needsDetail())
            assertTrue((scenes[0].children[1] as FeedbackConfig).needsDetail())
            assertTrue(scenes[0].children[0] is FeedbackConfig.FeedbackLeafNode)
            // An unknown app id yields an empty list rather than an error.
            assertTrue(FeedbackRemote.fetchFeedbackConfig(client, "unknown").isEmpty())

            // Passing the version where the secret goes makes the server reject the submit and
            // submitFeedback return false; with the right secret it returns true and exactly one
            // feedback arrives.
            val wrongSecret = FeedbackRequestBuilder(context, "learn_to_draw", "1.0.29", "1.0.29", null).setFeedbackType("like", false)
            assertFalse(FeedbackRemote.submitFeedback(client, wrongSecret, false, "dev-1"))
            val right = FeedbackRequestBuilder(context, "learn_to_draw", "learn_to_draw_secret", "1.0.29", null).setFeedbackType("like", false)
            assertTrue(FeedbackRemote.submitFeedback(client, right, false, "dev-1"))
            assertEquals("like", server.feedbacks.single().fields["feedback_type_id"])
        } finally {
            server.close()
        }
    }

    @Test
    fun aRequestWithNothingWrittenIsNotPending() {
        val manager = FeedbackManager.getInstance()
        manager.items.clear()
        // A bare request, even with one item added, is not pending, and the check also empties
        // items and drops the request from the manager.
        manager.setRequest(FeedbackRequestBuilder(context, "a", "b", "c", null))
        assertFalse(manager.hasPendingRequest())
        manager.items.add(FeedbackConfig("like", false))
        assertFalse(manager.hasPendingRequest())
        assertTrue(manager.items.isEmpty())
        assertNull(manager.request)
    }
}
