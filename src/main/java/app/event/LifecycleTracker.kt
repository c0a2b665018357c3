/*
 * Stores analytics events with their parameters, plus named string values, in a local database,
 * writing on a background RxJava io worker. init starts a plain thread that opens the database and
 * builds the three recorder services. Until that thread sets the worker, or if RxJava is absent,
 * logEvent and logMessage drop their calls. The worker is set before the database opens, so a
 * write that runs before the recorders exist finds them null and returns without storing anything.
 */
package app.event

import android.app.Application
import app.event.entity.EventEntity
import app.event.entity.EventParamEntity
import app.event.entity.UserPropertyEntity
import com.ixtafen.event.database.dao.EventDaoMaster
import event.service.CounterService
import event.service.EntryService
import event.service.RecordService
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

internal object LifecycleTracker {
    fun init(application: Application) {
        Thread(Runnable { initDatabase(application) }).start()
    }

    /**
     * All four fields are written by the init thread and read from callers' threads and the worker
     * thread, which is why each one is volatile.
     */
    @Volatile
    private var worker: Scheduler.Worker? = null

    @Volatile
    private var eventRecorder: EntryService? = null
    @Volatile
    private var paramRecorder: CounterService? = null
    @Volatile
    private var logRecorder: RecordService? = null

    private fun initDatabase(application: Application) {
        // Skip initialization when RxJava is not on the classpath
        try {
            // Loading the class throws when RxJava is missing, and returning leaves every field
            // null, so all logging becomes a no-op.
            Schedulers::class.java
        } catch (e: Throwable) {
            return
        }
        worker = Schedulers.io().createWorker()
        val helper = EventDatabaseHelper(application)
        // writableDatabase opens or creates the database here, on the init thread rather than the
        // caller's thread.
        val daoMaster = EventDaoMaster(helper.writableDatabase)
        val daoSession = daoMaster.newSession()
        eventRecorder = EntryService(daoSession)
        paramRecorder = CounterService(daoSession)
        logRecorder = RecordService(daoSession)
    }

    /**
     * Inserts the event row first and uses the returned id to link each parameter row. With no
     * event recorder the whole event is lost; with no parameter recorder the event is kept without
     * parameters.
     */
    private fun writeEvent(event: String, platform: Int, params: Map<String, Any>?) {
        // One timestamp is shared by the event row and all of its parameter rows.
        val now = System.currentTimeMillis()
        val eventEntity = EventEntity(event, now, 0, platform)
        val recorder = eventRecorder ?: return
        val id = recorder.insertOrReplace(eventEntity)
        if (params != null) {
            val counter = paramRecorder ?: return
            val paramEntities = ArrayList<EventParamEntity>(params.size)
            for ((key, value) in params) {
                // Int widens to Long and Float to Double, so {"n" to 3} stores 3L. Any other type,
                // such as a List, is stored as its toString text.
                when (value) {
                    is String -> paramEntities.add(
                        EventParamEntity(key, value, id, event, now, 0)
                    )

                    is Int -> paramEntities.add(
                        EventParamEntity(key, value.toLong(), id, event, now, 0)
                    )

                    is Long -> paramEntities.add(
                        EventParamEntity(key, value, id, event, now, 0)
                    )

                    is Float -> paramEntities.add(
                        EventParamEntity(key, value.toDouble(), id, event, now, 0)
                    )

                    is Double -> paramEntities.add(
                        EventParamEntity(key, value, id, event, now, 0)
                    )

                    is Boolean -> paramEntities.add(
                        EventParamEntity(key, value, id, event, now, 0)
                    )

                    else -> paramEntities.add(
                        EventParamEntity(key, value.toString(), id, event, now, 0)
                    )
                }
            }
            // Parameters go in as one batch; an empty map inserts an empty list.
            counter.insertAll(paramEntities)
        }
    }

    private fun writeLog(name: String, value: String?, platform: Int) {
        // The null-safe call drops the value when the recorder is not ready; a null value is
        // passed through unchanged.
        logRecorder?.insertOrReplace(
            UserPropertyEntity(
                name, value, System.currentTimeMillis(), 0, platform)
        )
    }

    /** [platform] is the bitmask of the platforms the event was sent to. */
    fun logEvent(event: String, params: Map<String, Any>?, platform: Int) {
        // The lambda captures the caller's map itself, so changes made to it before the task runs
        // are what get written.
        worker?.schedule { writeEvent(event, platform, params) }
    }

    fun logMessage(name: String, value: String?, platform: Int) {
        worker?.schedule { writeLog(name, value, platform) }
    }
}
