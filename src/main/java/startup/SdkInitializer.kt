package startup

import android.app.Application
import android.content.Context

/**
 * Start of the events SDK: from [register] the tasks given to [TaskExecutor] wait; [initialize],
 * once the platforms are set up, runs them.
 */
object SdkInitializer {

    fun register(application: Application) {
        TaskExecutor.hold()
    }

    fun initialize(context: Context) {
        TaskExecutor.start()
    }
}
