package com.ixtafen.policy.util

import android.app.Application
import android.content.Context
import com.ixtafen.pool.StatePool
import state.value.FunctionState

/**
 * Server time: the offset between the last server Date header and the device clock, kept in the
 * policy preferences so it survives restarts. Until a time has been saved, the device clock is
 * used.
 */
internal object ServerClock {
    private const val KEY_OFFSET = "server_time_offset"

    @Volatile
    private var offset: Long? = null
    private var registered = false

    /**
     * Loads the saved offset and offers it to the state pool as `serverTime` (null until known).
     */
    fun start(application: Application) {
        val prefs = PolicyPrefs.preferences(application)
        if (offset == null && prefs.hasKey(KEY_OFFSET)) {
            offset = prefs.getLong(KEY_OFFSET, 0L)
        }
        if (registered) return
        registered = true
        StatePool.registerStateFactory { key ->
            if (key == "serverTime") FunctionState<Long> { offset?.let { currentTime() } } else null
        }
    }

    /** Server time now; the device clock while the debug switch "policy_localTime" is on. */
    fun currentTime(): Long {
        val now = System.currentTimeMillis()
        if (PolicyDebugConfig.isLocalTimeEnabled) return now
        return now + (offset ?: 0L)
    }

    /** Used when a response carries no readable Date header. */
    fun defaultTime(): Long = System.currentTimeMillis()

    fun save(context: Context, serverTime: Long) {
        val newOffset = serverTime - System.currentTimeMillis()
        offset = newOffset
        PolicyPrefs.preferences(context).edit().putLong(KEY_OFFSET, newOffset).apply()
    }
}
