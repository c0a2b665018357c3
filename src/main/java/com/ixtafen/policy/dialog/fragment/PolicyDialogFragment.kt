package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * The no-argument constructor is the one the framework uses on recreation, so shownBefore stays true
 * there and the controller is rebuilt from the cache in onCreate.
 */
class PolicyDialogFragment() : DialogFragment() {
  private var controller: DialogController? = null
  private var request: DialogRequest? = null
  private var shownBefore = true

  constructor(controller: DialogController, request: DialogRequest) : this() {
    this.controller = controller
    this.request = request
    // A fragment built with a controller counts as a fresh show, so onStarted receives false here.
    shownBefore = false
    register(request)
  }

  fun dismissSafely() {
    if (isDetached || dialog == null) return
    if (isStateSaved) {
      dismissAllowingStateLoss()
    } else {
      dismiss()
    }
  }

  fun showSafely(manager: FragmentManager) {
    if (manager.isDestroyed) return
    if (manager.isStateSaved) {
      val ft: FragmentTransaction = manager.beginTransaction()
      // After state is saved, show() would throw, so the fragment is added directly and the commit
      // may be lost.
      ft.add(this, request?.tag)
      ft.commitAllowingStateLoss()
    } else {
      show(manager, request?.tag)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (controller == null) {
      val tag: String? = tag
      // On recreation the tag is the only link back to the request, and it holds only if register
      // ran before.
      val request = tag?.let { cache[it] }
      if (request == null) {
        // With no cached request there is nothing to rebuild, so the fragment stays but shows no
        // dialog.
        showsDialog = false
        return
      }
      val newController = request.builderFactory(activity ?: requireContext())
      if (!newController.canRestore(savedInstanceState)) {
        showsDialog = false
        dismissSafely()
        return
      }
      controller = newController
      this.request = request
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    request?.attachFragment(this)
    // A dialog from the controller wins; only a null falls back to the default dialog.
    controller?.getDialog()?.also { dialog -> return dialog }
    return super.onCreateDialog(savedInstanceState)
  }

  override fun onDismiss(dialog: DialogInterface) {
    controller?.onDismissed(isStateSaved, dialog)
    // A dismiss during state saving is treated as temporary, so the request keeps its arguments
    // for the recreated fragment.
    if (!isStateSaved) {
      val request = request ?: tag?.let { cache[it] }
      request?.release()
    }
    super.onDismiss(dialog)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    controller?.saveState()?.also {
      outState.putAll(it)
    }
    super.onSaveInstanceState(outState)
  }

  override fun onStart() {
    super.onStart()
    dialog?.let {
      controller?.onStarted(shownBefore, it)
      // Later starts of this fragment, back from the background, are not fresh shows.
      shownBefore = true
    }
  }

  companion object {
    // Requests by tag, used to rebuild the controller after the fragment is recreated
    val cache = hashMapOf<String, DialogRequest>()

    fun register(instance: DialogRequest) {
      // The first request registered under a tag is kept, and later ones with the same tag are
      // ignored.
      if (instance.tag in cache) return
      cache[instance.tag] = instance
    }

  }

  class DialogArgs(count: Int) {

    var fragment: PolicyDialogFragment? = null
    val values = arrayOfNulls<Any>(count)

  }

  class DialogRequest(val tag: String, argCount: Int, val builderFactory: (Context) -> DialogController) {

    var argHolder = DialogArgs(argCount)
    var notifyOnDismiss = true
    var isDismissed = false
    /** Read once by HealthTipsDialog and NetworkErrorDialog; the policy exit flow turns it off. */
    var isEnabled = false
    /** Cleared when the user leaves an exit-confirm dialog by either button. */
    var showNext = false

    val argValues: Array<Any?>
        get() = argHolder.values

    fun attachFragment(showingFragment: PolicyDialogFragment) {
      argHolder.fragment = showingFragment
    }

    fun release() {
      argHolder.fragment = null
      // With notifyOnDismiss false the argument values survive release, and only the fragment link
      // is cleared.
      if (notifyOnDismiss) {
        argValues.fill(null)
      }
    }

  }

  interface DialogController {

    fun canRestore(savedInstanceState: Bundle?): Boolean

    fun getDialog(): Dialog?

    fun onDismissed(stateSaved: Boolean, dialog: DialogInterface)

    fun onStarted(shownBefore: Boolean, dialog: Dialog)

    fun saveState(): Bundle?

  }

}
