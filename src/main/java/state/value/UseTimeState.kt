/*
 * Keeps total foreground seconds under "useTime" in the default preferences. Reads add the seconds
 * since "resumeTime" while the app is in the foreground, the same way ForegroundTimeState does.
 * onLoad reads the stored total once, guarded by flag 2, and onCommit writes it back.
 */
package state.value

import app.prefs.PrefsHelper
import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool

/** Total foreground seconds persisted across launches. */
object UseTimeState : StateValue() {
    private fun elapsedSeconds(): Int =
        ((rawValue() as? Int) ?: 0) +
            ((System.currentTimeMillis() - StatePool.getLong("resumeTime")) / 1000).toInt()

    override fun getValue(): Any? =
        if (StatePool.getBoolean("foreground", true)) elapsedSeconds()
        else super.getValue()

    override fun onLoad() {
        if (stateHolder.hasFlag(2)) return
        val sp = PrefsHelper.getPreferences(PrefsHelper.defaultSpName)
        if (sp?.contains("useTime") == true) {
            // A stored Long is taken as milliseconds and an Int as seconds, so 90,500L loads as
            // 90. Any other type leaves nothing pending.
            when (val v = sp.all["useTime"]) {
                is Long -> setPending((v / 1000L).toInt(), 400)
                is Int  -> setPending(v, 400)
            }
        }
        stateHolder.addFlag(2)
    }

    override fun onCommit() {
        val edit = PrefsHelper.getPreferences(PrefsHelper.defaultSpName)?.edit()
        // Always writes an Int, or 0 when no Int is committed, so later loads take the Int branch.
        edit?.putInt("useTime", rawValue() as? Int ?: 0)
        edit?.apply()
    }

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(4)
    }

    fun commitElapsed() {
        setPending(elapsedSeconds(), 400)
        commit()
    }
}
