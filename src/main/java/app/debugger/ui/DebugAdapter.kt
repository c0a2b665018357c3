/*
 * Flattens a collection of debug items into one list: a plain item takes one row, and a group
 * takes a header row plus, while expanded, every row of its own adapter and then a divider row.
 * updateItemCount, getItemViewType and onBindViewHolder each walk the items in the same order, so
 * the row layout they assume must stay in step. View types are handed out lazily as indices into
 * viewTypeList, which onCreateViewHolder reads back to build each view. GroupObserver forwards a
 * group adapter's change events after shifting them by that group's cached header position.
 */
package app.debugger.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.DebugItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.LevelItem

class DebugAdapter(private val items: Collection<DebugItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat position of each group's header row, refreshed whenever getItemViewType walks past the
     * group; having an entry also means a GroupObserver is already registered for that group.
     */
    private val positions = HashMap<DebugItem, Int>(items.size)
    /**
     * Per item, maps the item's own view type, or its nested adapter's view types, to the index
     * this adapter assigned in viewTypeList.
     */
    private var nestedViewTypes = HashMap<DebugItem, HashMap<Int, Int>>()
    /**
     * Index i is view type i of this adapter; the pair records which item and which original view
     * type create that view.
     */
    private var viewTypeList = ArrayList<Pair<DebugItem, Int>>()
    /**
     * Shared by all LevelItems and keyed by getViewType(), so the first LevelItem seen with a
     * given type creates the views for every row of that type.
     */
    private var valueViewTypes = HashMap<Int, Int>(0)
    private var totalCount = 0

    init {
        // Keeps totalCount in step with this adapter's own insert, remove and full-change
        // notifications, including those GroupObserver forwards; range changes and moves leave the
        // count as it is.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateItemCount()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateItemCount()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateItemCount()
            }
        })
        updateItemCount()
    }

    /**
     * Example: items A, group G expanded with 2 rows, then B give 3 + 2 + 1 = 6 rows: A, G's
     * header, two children, the divider and B. Nested DebugAdapters are recounted first so their
     * itemCount is current.
     */
    fun updateItemCount() {
        var count = items.size
        items.forEach {
            if (it is GroupItem && it.isExpanded) {
                val adapter = it.adapter
                (adapter as? DebugAdapter)?.updateItemCount()
                count += adapter.itemCount + 1
            }
        }
        totalCount = count
    }

    override fun getItemCount(): Int {
        return totalCount
    }

    override fun getItemViewType(position: Int): Int {
        // index counts down as each item's rows are consumed, and the item that brings it to 0
        // owns the row.
        var index = position
        items.forEach {
            if (it is GroupItem) {
                positions[it].also{ its ->
                    if (its == null) {
                        it.adapter.registerAdapterDataObserver(GroupObserver(it))
                    }
                }
                // At this point index is the row's offset from this group's header, so position -
                // index is the header's flat position.
                positions[it] = position - index
                // -1 is the group header
                if (index == 0) {
                    return -1
                }
                index --
                if (it.isExpanded) {
                    val adapter = it.adapter
                    val count = adapter.itemCount
                    if (index < count) {
                        val viewType = adapter.getItemViewType(index)
                        // Level view types from a nested DebugAdapter pass through unchanged and
                        // are built by this adapter's own onCreateViewHolder; any other nested
                        // type gets a new index remembered per group.
                        return if (adapter is DebugAdapter && LevelItem.levels.contains(viewType)) {
                            viewType
                        } else {
                            val viewTypes = nestedViewTypes[it] ?: HashMap<Int, Int>().also { map ->
                                nestedViewTypes[it] = map
                            }
                            viewTypes[viewType] ?: viewTypeList.size.also { type ->
                                viewTypes[viewType] = type
                                viewTypeList.add(it to viewType)
                            }
                        }
                    } else {
                        // Trace for the six-row example at position 4: A leaves index 3, G's
                        // header leaves 2, 2 is not below count 2, so index becomes 0 and the
                        // divider type is returned.
                        index -= count
                        // -2 is the divider below the group's children
                        if (index == 0) {
                            return -2
                        }
                    }
                } else {
                    // a collapsed group takes only its header row
                    return@forEach
                }
            } else if (index == 0) {
                // Plain item: LevelItems share valueViewTypes through their own type, while every
                // other item gets a single per-item type keyed 0.
                val viewType: Int
                val viewTypes = if (it is LevelItem) {
                    viewType = it.getViewType()
                    valueViewTypes
                } else {
                    viewType = 0
                    nestedViewTypes[it] ?: HashMap<Int, Int>().also { map ->
                        nestedViewTypes[it] = map
                    }
                }
                return viewTypes[viewType] ?: viewTypeList.size.also { type ->
                    viewTypes[viewType] = type
                    viewTypeList.add(it to viewType)
                }
            }
            // Consumes this item's single row, or an expanded group's divider row; a collapsed
            // group skips this step because its header row was consumed earlier.
            index --
        }
        // Only reached when position lies past the last row.
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Same walk as getItemViewType, so each holder receives the item that produced its view
        // type.
        var index = position
        items.forEach {
            if (it is GroupItem) {
                if (index == 0) {
                    (holder as? GroupViewHolder)?.bind(it)
                    return
                }
                index --
                if (it.isExpanded) {
                    val count = it.adapter.itemCount
                    if (index < count) {
                        @Suppress("UNCHECKED_CAST")
                        (it.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, index)
                        return
                    }
                    index -= count
                    if (index == 0) {
                        it.divider.bind(holder.itemView)
                        return
                    }
                } else {
                    // a collapsed group takes only its header row
                    return@forEach
                }
            } else if (index == 0) {
                it.bind(holder.itemView)
                return
            }
            index --
        }
    }

    /**
     * -1 to -5 are fixed layouts; non-negative types index viewTypeList, where a group's entry
     * hands creation to the group's adapter with the original type and any other item inflates its
     * own view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            -1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_group, parent, false)
                return  GroupViewHolder(view)
            }
            -2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_divider_line, parent, false)
                return  SimpleViewHolder(view)
            }
            -3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_simple, parent, false)
                return  SimpleViewHolder(view)
            }
            -4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_value, parent, false)
                return  SimpleViewHolder(view)
            }
            -5 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_bool, parent, false)
                return  SimpleViewHolder(view)
            }
            else -> if (viewType in viewTypeList.indices) {
                val pair = viewTypeList[viewType]
                val first = pair.first
                if (first is GroupItem) {
                    return first.adapter.onCreateViewHolder(parent, pair.second)
                }
                val view = first.createView(parent)
                return  SimpleViewHolder(view)
            }
        }
        // Any type not handled above gets an empty View.
        return SimpleViewHolder(View(parent.context))
    }

    /**
     * Translates child positions into this list by adding the group's header position plus 1 for
     * the header row.
     */
    inner class GroupObserver(private val group: GroupItem): RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            // A full change of the group's data can change any row count, so the whole list is
            // refreshed.
            notifyDataSetChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            if (!group.isExpanded) return
            val start = positions[group]?:return
            notifyItemRangeChanged(start + positionStart + 1, itemCount)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val start = positions[group]?:return
            // Example: header at 1, a collapsed group of 2 rows is clicked; GroupViewHolder
            // inserts 3 at 0 after expanding, so this refreshes row 1 and inserts rows 2 to 4, the
            // children and the divider.
            notifyItemChanged(start)
            if (!group.isExpanded) return
            notifyItemRangeInserted(start + positionStart + 1, itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            if (!group.isExpanded) return
            val start = positions[group]?:return
            for (i in 0 until itemCount) {
                // Moves are forwarded one row at a time, keeping the same offset.
                notifyItemMoved(start + fromPosition + 1 + i, start + toPosition + 1 + i)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            // Not gated on isExpanded, because collapsing clears the flag before the rows still on
            // screen are reported as removed.
            val start = positions[group]?:return
            notifyItemChanged(start)
            notifyItemRangeRemoved(start + positionStart + 1, itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            if (!group.isExpanded) return
            val start = positions[group]?:return
            notifyItemRangeChanged(start + positionStart + 1, itemCount, payload)
        }
    }
}
