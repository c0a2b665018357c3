/*
 * Reports foreground time in seconds. While the pool's "foreground" flag is set (true if absent),
 * reads add the seconds since "resumeTime" to the committed count: 120 committed and a resume
 * 30,500 ms ago gives 150. commitElapsed folds that live total into the committed value at level
 * 400.
 */
package state.value

import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool

/** Foreground seconds, counting the time since the last resume while in the foreground. */
object ForegroundTimeState : StateValue() {
    private fun elapsedSeconds(): Int =
        ((rawValue() as? Int) ?: 0) +
            ((System.currentTimeMillis() - StatePool.getLong("resumeTime")) / 1000).toInt()

    override fun getValue(): Any? =
        if (StatePool.getBoolean("foreground", true)) elapsedSeconds()
        else super.getValue()

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(4)
    }

    fun commitElapsed() {
        setPending(elapsedSeconds(), 400)
        commit()
    }
}
