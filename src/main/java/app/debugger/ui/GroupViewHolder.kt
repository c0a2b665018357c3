/*
 * Shows a group's header row and toggles the group open or closed on click, then tells the group's
 * adapter which rows appear or vanish so the enclosing DebugAdapter can shift those events into
 * place.
 */
package app.debugger.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.GroupItem

class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var group: GroupItem? = null

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(data: GroupItem) {
        this.group = data
        itemView.apply {
            // Left padding is the right padding times level + 1, e.g. 16 px at level 1 gives 32;
            // right padding is set to itself, so rebinding never compounds.
            setPadding(paddingRight * (data.level + 1), 0, paddingRight, 0)
            findViewById<TextView>(R.id.content).text = data.title
            findViewById<ImageView>(R.id.arrow).rotation = if (data.isExpanded) 0f else 270f
        }
    }

    override fun onClick(v: View) {
        val group = group?:return
        if (group.isReadOnly) {
            return
        }
        val adapter = group.adapter
        (adapter as? DebugAdapter)?.updateItemCount()
        // The nested rows plus 1 for the divider; a nested DebugAdapter is recounted first.
        val count = adapter.itemCount + 1
        // The flag flips before notifying so observers of the adapter already see the new state.
        group.isExpanded = !group.isExpanded
        if (group.isExpanded) {
            adapter.notifyItemRangeInserted(0, count)
        } else {
            adapter.notifyItemRangeRemoved(0, count)
        }
    }
}
