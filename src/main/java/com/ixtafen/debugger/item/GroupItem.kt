/*
 * A titled container that renders as an empty view and holds child items whose levels stay one
 * deeper than its own. It exposes the children as a read-only List and adds its own add and insert
 * methods. It keeps expansion state, a divider row and an adapter for the enclosing list, and
 * toJson nests each child's output under the title.
 */
package com.ixtafen.debugger.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.debugger.ui.DebugAdapter
import org.json.JSONObject

class GroupItem constructor(
    title: String,
    expand: Boolean = false,
    val isReadOnly: Boolean = false,
    adapter: RecyclerView.Adapter<*>? = null
) : DebugItem(null), List<DebugItem> {

    var title: String = title
        set(value) {
            field = value
        }
    /**
     * Read-only groups start expanded and ignore every later write, so they can never be
     * collapsed.
     */
    var isExpanded = isReadOnly || expand
        set(value) {
            if (!isReadOnly) {
                field = value
            }
        }

    override val size get() = itemCount

    val divider = DividerItem()
    private val items = ArrayList<DebugItem>()
    val adapter: RecyclerView.Adapter<*> = adapter ?: DebugAdapter(this)


    override fun onBind(view: View) {}

    override fun createView(parent: ViewGroup): View {
        return View(parent.context)
    }

    /**
     * A group is equal to a String that matches its title, which lets containsTitle find groups by
     * name.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is String) {
            other == title
        } else {
            other is GroupItem && title == other.title
        }
    }

    //region List

    val itemCount: Int get() = items.size

    fun insertItem(index: Int, value: DebugItem) {
        // The child's level comes from this group's current level; if the group's level changes
        // later, the DebugItem setter pushes the new depth down again.
        value.level = level + 1
        items.add(index, value)
    }

    fun addItem(value: DebugItem): Boolean {
        value.level = level + 1
        return items.add(value)
    }

    fun containsItem(element: DebugItem): Boolean {
        // List contains uses equals, so a separate SimpleItem or GroupItem with the same content
        // or title counts as present.
        return items.contains(element)
    }

    fun containsTitle(element: String): Boolean {
        // Only items whose equals accepts a String can match; a DividerItem keeps default equality
        // and never does.
        return items.any {
            it.equals(element)
        }
    }

    fun indexOfItem(element: DebugItem): Int {
        return items.indexOf(element)
    }

    fun lastIndexOfItem(element: DebugItem): Int {
        return items.lastIndexOf(element)
    }

    fun add(element: DebugItem): Boolean = addItem(element)

    fun add(index: Int, element: DebugItem) {
        insertItem(index, element)
    }

    override fun contains(element: DebugItem): Boolean = containsItem(element)

    override fun containsAll(elements: Collection<DebugItem>): Boolean {
        return items.containsAll(elements)
    }

    override fun get(index: Int): DebugItem {
        return items[index]
    }

    override fun indexOf(element: DebugItem): Int = indexOfItem(element)

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun iterator(): Iterator<DebugItem> {
        return items.iterator()
    }

    override fun lastIndexOf(element: DebugItem): Int = lastIndexOfItem(element)

    override fun listIterator(): ListIterator<DebugItem> {
        return items.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<DebugItem> {
        return items.listIterator(index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<DebugItem> {
        return items.subList(fromIndex, toIndex)
    }
    //endregion

    override fun toJson(parent: JSONObject) {
        // JSONObject.put replaces existing keys, so children that share a key keep only the last
        // one, and sibling groups that share a title overwrite each other in the parent.
        JSONObject().apply {
            forEach {
                it.toJson(this)
            }
            parent.put(title, this)
        }
    }
}
