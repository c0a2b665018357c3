/*
 * Checks the event SDK against its own database under Robolectric. start initialises the SDK for
 * every EventPlatform value, then reads the static logRecorder field of LifecycleTracker by
 * reflection and waits until the database open has replaced it. rows polls the database through a
 * fresh DAO session until the caller's condition holds, because writes land asynchronously. The
 * tests log events and user properties through the SDK and its per-platform objects, then compare
 * the stored names, params, values and platform numbers.
 */
package com.ixtafen.event

import android.app.Application
import android.os.Bundle
import app.event.EventDatabaseHelper
import app.event.entity.EventEntity
import app.event.entity.EventParamEntity
import app.event.entity.UserPropertyEntity
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.database.dao.EventDaoMaster
import com.ixtafen.event.database.dao.EventParamDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EwEventSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Starts the SDK on all platforms and waits until its database (opened on a thread) is ready. */
    private fun start() {
        // The field is read before init, so the wait can tell a newly set recorder from one an
        // earlier test left behind.
        val recorder = Class.forName("app.event.LifecycleTracker").getDeclaredField("logRecorder")
            .apply { isAccessible = true }
        val before = recorder.get(null)
        EwEventSDK.init(app, EventPlatform.values(), false)
        // Reference inequality detects the replacement; if it never happens the wait ends after 5
        // s without failing, and a later assertion fails instead.
        awaitTrue { recorder.get(null) !== before }
    }

    private fun awaitTrue(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms until the check passes or the 5 s deadline passes, and returns either
        // way, so callers assert afterwards.
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /** Rows of [type] in the "ew_event" database, once [done] holds for them (writes are async). */
    private fun <T> rows(type: Class<T>, done: (List<T>) -> Boolean): List<T> {
        var rows = emptyList<T>()
        awaitTrue {
            // Each poll opens a new session so rows written since the last try are seen; the last
            // list read is returned even if done never held.
            rows = EventDaoMaster(EventDatabaseHelper(app).readableDatabase).newSession().loadAll<T, Any>(type)
            done(rows)
        }
        return rows
    }

    @Test
    fun loggedEventsLandInTheEventDatabaseWithTheirParamsAndPlatforms() {
        start()
        // level is a default of 3 but pay_ok passes 5 explicitly, and the stored 5 shows the
        // explicit value wins; the default is removed again before plain is logged.
        EwEventSDK.addDefaultEventParameters(app, "level", 3)
        EwEventSDK.logEvent(app, "pay_ok", mapOf("price" to 4.5f, "paid" to true, "level" to 5, "item_id" to "vip"))
        EwEventSDK.yifanPlatform.logEvent(app, "only_yifan", Bundle().apply {
            putString("a", "b")
            // A null string value is dropped, so only_yifan stores just a and the default level.
            putString("gone", null)
        })
        EwEventSDK.removeDefaultEventParameter(app, "level")
        EwEventSDK.logEvent(app, "plain")

        val events = rows(EventEntity::class.java) { it.size == 3 }
        // Expects platform 7 for events logged through EwEventSDK itself and 4 for the one logged
        // through yifanPlatform alone.
        assertEquals(listOf("pay_ok" to 7, "only_yifan" to 4, "plain" to 7), events.map { it.name to it.platform })
        val session = EventDaoMaster(EventDatabaseHelper(app).readableDatabase).newSession()
        fun params(event: EventEntity) = session.queryBuilder(EventParamEntity::class.java)
            .where(EventParamDao.Properties.EventId.eq(event.id)).list()
            .associate { it.name to (it.strValue ?: if (it.type == EventParamEntity.TYPE_DOUBLE) it.doubleValue else it.longValue) }
        assertEquals(mapOf("price" to 4.5, "paid" to 1L, "level" to 5L, "item_id" to "vip"), params(events[0]))
        assertEquals(mapOf("a" to "b", "level" to 3L), params(events[1]))
        assertEquals(emptyMap<String, Any>(), params(events[2]))
    }

    @Test
    fun userPropertiesAreSavedReadBackAndRecordedWithTheirPlatforms() {
        // A stale ew_channel is put into the ew_analytics preferences before start, and start is
        // expected to replace it with GP.
        app.getSharedPreferences("ew_analytics", 0).edit().putString("ew_channel", "old").commit()
        start()
        assertEquals("GP", EwEventSDK.getUserProperty("ew_channel"))
        EwEventSDK.setUserProperty(app, "vip", true)
        // Property values are kept as strings: true is read back, and written to ew_analytics, as
        // "true".
        assertEquals("true", EwEventSDK.getUserProperty("vip"))
        assertEquals("true", app.getSharedPreferences("ew_analytics", 0).getString("vip", null))

        // Set through umengPlatform only, so its row is expected with platform 0, while vip, set
        // through EwEventSDK, has 5.
        EwEventSDK.umengPlatform.setUserProperty(app, "mark", 1)
        // ew_channel is set while the database opens, so its row may or may not be there.
        val properties = rows(UserPropertyEntity::class.java) { rows -> rows.any { it.name == "mark" } }
            .filter { it.name != "ew_channel" }
        assertEquals(listOf(Triple("vip", "true", 5), Triple("mark", "1", 0)),
            properties.map { Triple(it.name, it.value, it.platform) })
    }
}
