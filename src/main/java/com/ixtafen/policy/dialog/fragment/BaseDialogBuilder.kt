/*
 * Base for the dialog builders. It keeps an arguments bundle and the show and dismiss listeners,
 * and serves as the DialogController that a PolicyDialogFragment calls back into. show2 shows the
 * dialog through a new PolicyDialogFragment when the context is a FragmentActivity, and otherwise
 * builds it with getDialog and shows it directly. saveState stashes the listener references in the
 * shared DialogRequest's argValues, and canRestore reads them back. isDismissed on that request is
 * set true when the dialog starts and reset to false on a dismissal.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BaseDialogBuilder(
    private val context: Context, protected val dialogType: PolicyDialogFragment.DialogRequest
) : PolicyDialogFragment.DialogController{
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var onShowListener: DialogInterface.OnShowListener? = null
    private var fragment: PolicyDialogFragment? = null
    private val arguments: Bundle = Bundle()
    
    abstract fun onCreateDialog(args: Bundle): Dialog

    override fun getDialog(): Dialog {
        val dialog = onCreateDialog(arguments)
        // A missing key reads as 0, which changes no flags. Flags are added before any are
        // cleared, so a flag named in both keys ends up cleared.
        val addFlag = arguments.getInt("addWindowFlagsTag")
        if (addFlag != 0) {
            dialog.window?.addFlags(addFlag)
        }
        val clearFlag = arguments.getInt("clearWindowFlagsTag")
        if (clearFlag != 0) {
            dialog.window?.clearFlags(clearFlag)
        }
        return dialog
    }

    override fun onDismissed(supportInstanceState: Boolean, dialog: DialogInterface) {
        // When supportInstanceState is true, neither the listener nor the request's isDismissed
        // changes.
        if(!supportInstanceState) {
            onDismissListener?.onDismiss(dialog)
            dialogType.isDismissed = false
        }

    }

    override fun onStarted(supportInstanceState: Boolean, dialog: Dialog) {
        onShowListener?.onShow(dialog)
        dialogType.isDismissed = true
    }

    override fun saveState(): Bundle {
        // Slots 0 and 1 of the request's argValues hold the listeners, because they are not stored
        // in the returned bundle.
        dialogType.argValues[0] = onDismissListener
        dialogType.argValues[1] = onShowListener
        return arguments
    }

    override fun canRestore(bundle: Bundle?): Boolean {
        var canRestore = false
        // Restoring requires the supportInstanceStateTag flag in the bundle. The listeners are
        // reinstalled through the open setters so subclass overrides run, and the saved bundle is
        // then merged over the current arguments.
        if(bundle != null && bundle.getBoolean("supportInstanceStateTag", false)){
            canRestore = true
            (dialogType.argValues[0] as? DialogInterface.OnDismissListener)?.let {
                setOnDismissListener(it)
            }
            (dialogType.argValues[1] as? DialogInterface.OnShowListener)?.let {
                setOnShowListener(it)
            }
            arguments.putAll(bundle)
        }
        return canRestore
    }
    
    /**
     * Unlike getDialog, this applies no window flags.
     */
    fun createDialog(): Dialog = onCreateDialog(arguments)
    
    protected val args: Bundle
        get() = arguments
    
    protected val context2: Context
        get() = context
    
    protected val fragmentHelper: PolicyDialogFragment?
        get() = fragment

    /**
     * putAll merges the bundles, so any key already present is overwritten by the value in args.
     */
    fun withArguments(args: Bundle): BaseDialogBuilder {
        arguments.putAll(args)
        return this
    }

    protected open fun setOnDismissListener(l: DialogInterface.OnDismissListener): BaseDialogBuilder {
        onDismissListener = l
        return this
    }

    protected open fun setOnShowListener(l: DialogInterface.OnShowListener): BaseDialogBuilder {
        onShowListener = l
        return this
    }

    fun show2() {
        if(context is FragmentActivity){
            // When the tag is set and the request's isDismissed is true, the call returns without
            // showing anything.
            if (arguments.getBoolean("supportInstanceStateTag", false)
                && dialogType.isDismissed) {
                // 恢复后已在显示，不再重复显示
                return
            }
            fragment = PolicyDialogFragment(this, dialogType)
            fragment?.showSafely((context as FragmentActivity).supportFragmentManager)
        }else {
            // This branch creates no fragment, and context never changes, so fragmentHelper is
            // null for dialogs shown this way.
            getDialog().show()
        }
    }

    companion object
}
