package com.ixtafen.pool

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import state.value.StateValue
import state.value.SystemPropertyState
import java.util.concurrent.ConcurrentHashMap

/**
 * The app-wide pool of named states. A key's holder is made on first use, with the source that the
 * first registered factory gives for it; keys that start with "debug." read the system property of
 * that name (settable with adb); any other key gets a plain [StateValue]. The pool also keeps the current
 * activity (`curActivity`), whether the app is in the foreground (`foreground`), when an activity
 * last resumed (`resumeTime`) and whether one is pausing (`activityPausing`).
 */
class StatePool {
    companion object {
        private val readers = ConcurrentHashMap<String, PoolReader>()
        private val factories = ArrayList<(String) -> StateValue?>()
        private var context: Context? = null
        private var started = 0

        /** The running application, as the platform's ActivityThread knows it. */
        private val currentApplication by lazy {
            runCatching { Class.forName("android.app.ActivityThread").getMethod("currentApplication") }.getOrNull()
        }

        /** Keeps the running application's context and follows its activities. */
        private fun attach() {
            val app = runCatching { currentApplication?.invoke(null) as? Application }.getOrNull() ?: return
            if (this.context === app) return
            // The pool belongs to one application: a new one starts with no states.
            this.context = app
            readers.clear()
            started = 0
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    put("curActivity", activity)
                }

                override fun onActivityStarted(activity: Activity) {
                    started++
                    put("foreground", true)
                }

                override fun onActivityResumed(activity: Activity) {
                    put("curActivity", activity)
                    put("activityPausing", false)
                    put("resumeTime", System.currentTimeMillis())
                }

                override fun onActivityPaused(activity: Activity) {
                    put("activityPausing", true)
                }

                override fun onActivityStopped(activity: Activity) {
                    if (--started <= 0) put("foreground", false)
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {
                    if (get("curActivity") === activity) put("curActivity", null)
                }
            })
        }

        @JvmStatic
        fun getContext(): Context? {
            attach()
            return context
        }

        /** Adds a factory asked for the source of each key not made yet; null leaves it to the next. */
        @JvmStatic
        fun registerStateFactory(factory: (String) -> StateValue?) {
            synchronized(factories) { factories.add(factory) }
        }

        /** The holder of [key]; with [load] its source is loaded and committed first. */
        @JvmStatic
        @JvmOverloads
        fun getState(key: String, load: Boolean = true): PoolReader {
            attach()
            val reader = readers[key] ?: synchronized(readers) {
                readers.getOrPut(key) {
                    PoolReader(key).also { reader ->
                        val source = synchronized(factories) { factories.toList() }
                            .firstNotNullOfOrNull { it(key) }
                            ?: if (key.startsWith("debug.")) SystemPropertyState() else null
                        if (source != null) reader.setSource(source)
                    }
                }
            }
            if (load) reader.load()
            return reader
        }

        /** Makes [value] the source of [key]. */
        @JvmStatic
        operator fun set(key: String, value: StateValue) {
            getState(key, false).setSource(value)
        }

        @JvmStatic
        operator fun get(key: String): Any? = getState(key).getValue()

        @JvmStatic
        fun put(key: String, value: Any?) {
            getState(key, false).setValue(value)
        }

        @JvmStatic
        @JvmOverloads
        fun getBoolean(key: String, defValue: Boolean = false): Boolean = get(key) as? Boolean ?: defValue

        @JvmStatic
        @JvmOverloads
        fun getLong(key: String, defValue: Long = 0L): Long = (get(key) as? Number)?.toLong() ?: defValue
    }
}
