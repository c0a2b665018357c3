package app.debugger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import debugger.DebuggerRegistry

/**
 * The debugger panel: the registry's groups in a list through [DebugAdapter]. The groups are made
 * visible only while the debugger is on (system property `debug.ixtafen.debugger` at the app's
 * start, or the stored switch); otherwise the list is empty.
 */
class DebuggerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebuggerRegistry.setForceVisible(DebuggerRegistry.isDebuggerEnabled)
        val adapter = DebugAdapter(DebuggerRegistry.visibleItems)
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        adapter.notifyDataSetChanged()
    }
}
