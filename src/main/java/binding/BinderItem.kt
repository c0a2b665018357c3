package binding

import android.content.Context
import android.view.View
import com.ixtafen.debugger.item.SimpleItem

/**
 * Debugger text row whose content and value are filled in by [binder] on every bind, so it shows
 * live state; a click runs [actionHandler].
 */
class BinderItem(
    private val binder: (View) -> Unit,
    actionHandler: ((Context) -> Unit)? = null
) : SimpleItem("", null, false, null, actionHandler) {

    override fun onBind(view: View) {
        super.onBind(view)
        binder(view)
    }

    /** Rows have no fixed title, so each is only equal to itself. */
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)
}
