/*
 * Keeps a process-wide registry of debugger info groups in two parallel lists, keys and items,
 * aligned by index so that findItem can map a key's position to its item. The enabled flag starts
 * from a state pool entry. If that is false, isDebuggerEnabled reads the flag from the
 * "debugger_info" preferences file once. registerItem drops new items while the debugger is off.
 * Items appear through visibleItems only after setForceVisible(true).
 */
package debugger

import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.pool.PoolEditor
import com.ixtafen.pool.StatePool
import app.prefs.PrefsHelper
import state.value.PrefsState
import state.value.StateValue

object DebuggerRegistry {

  private var prefsLoaded = false
  private var forceVisible = false
  private var debuggerEnabled = true == StatePool.getState("debug.ixtafen.debugger").getBoolean()
  val infoKeys = ArrayList<String>(16)
  private val infoItems = ArrayList<GroupItem>(16)
  var stateFactory: PoolEditor = object : PoolEditor() {
    override fun create(key: String): StateValue = PrefsState(key, "debugger_info", null)
  }
    private set
  val visibleItems: Collection<GroupItem>
    get() {
      return if (forceVisible) infoItems else emptyList()
    }

  init {
    infoKeys.add(0, "appInfo")
    infoItems.add(0, GroupItem("应用信息", false, true))
  }

  @JvmStatic
  fun findItem(key: String): GroupItem? {
    // infoKeys and infoItems must stay the same length, because adding to only one of them shifts
    // every later lookup to the wrong item.
    val index = infoKeys.indexOf(key)
    return if (index == -1) null else infoItems[index]
  }

  @JvmStatic
  fun registerItem(key: String, item: GroupItem) {
    if (!isDebuggerEnabled) return
    infoKeys.add(key)
    infoItems.add(item)
  }

  fun clearPreferences(): Unit {
    val preferences = PrefsHelper.getPreferences("debugger_info")
    val editor = preferences?.edit() ?: return
    editor.clear()
    editor.apply()
  }

  // When the pool flag is off, the stored flag is read once from preferences.
  val isDebuggerEnabled: Boolean
    get() {
      val e = debuggerEnabled
      if (!e && !prefsLoaded) {
        val preferences = PrefsHelper.getPreferences("debugger_info")
        if (preferences != null) {
          debuggerEnabled = preferences.getBoolean("debugger_enable", false)
          // If the preferences are unavailable, prefsLoaded stays false, so the next read tries
          // again.
          prefsLoaded = true
        }
        return debuggerEnabled
      }
      return e
    }

  fun setDebuggerEnabled(enabled: Boolean): Unit = PrefsHelper.put("debugger_enable", enabled, "debugger_info").also { debuggerEnabled = enabled }

  fun getForceVisible(): Boolean = forceVisible

  fun setForceVisible(visible: Boolean): Unit {
    forceVisible = visible
  }
}
