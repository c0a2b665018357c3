/*
 * Wraps a Runnable with a priority and creation time so that priority queues can order it. After
 * each run it logs the elapsed seconds when a debug printer is active.
 */
package app.thread

import com.ixtafen.debugger.util.DebugLogger
import com.ixtafen.img_loader.thread.Priority
import debug.DebugMode

class PriorityRunnable(private val name: String?,
					   private val priority: Priority,
					   private val runnable: Runnable,
					   private val isNetwork: Boolean = false) : Runnable {

	private val createTime = System.currentTimeMillis()

	operator fun compareTo(other: Any): Int {
		if (other is PriorityRunnable) {
			return if (other.priority != this.priority) {

				// A higher priority.value sorts first: this 5 against other 3 gives -2, so this
				// one runs earlier.
				other.priority.value - this.priority.value

			} else if (this.priority.order) {

				(this.createTime - other.createTime).toInt()

			} else {

				(other.createTime - this.createTime).toInt()

			}
		}
		// Any argument that is not a PriorityRunnable ranks after this one.
		return -1
	}

	override fun run() {
		val startTime = if (DebugMode.isOn()) System.currentTimeMillis() else 0L
		runnable.run()
		logger.getActivePrinter()?.let { printer->
			val d = System.currentTimeMillis() - startTime
			// Non-network tasks that take over five seconds are logged as errors. Other durations
			// are logged as info, in whole seconds.
			if (d > 5 * 1000 && !isNetwork) {
				printer.error("占用超时", d / 1000, runnable)
			}
			else {
				if (isNetwork) printer.info("网络用时", d / 1000, runnable)
				else printer.info("本地用时", d / 1000, runnable)
			}
		}
    }

	companion object {
        private val logger = DebugLogger("ThreadLog", "线程")
	}

}
