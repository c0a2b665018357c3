/*
 * Provides stateless Android helpers for the debugger screens: copying text to the clipboard,
 * building a single-line centred edit field, reading a string from the application's manifest
 * meta-data, and reading a raw resource as UTF-8 text. The helpers share no state and may be
 * called in any order.
 */
package debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText

object DebuggerUtils {

  fun copyToClipboard(c: Context, s: String?) {
    // Null, empty or whitespace-only text leaves the clipboard unchanged.
    s?.takeUnless { it.isBlank() }?.let {
      (c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
          ClipData.newPlainText(null, it))
    }
  }

  fun createEditText(c: Context): AppCompatEditText {
    return AppCompatEditText(c).apply {
      // Sizes are in dp scaled by density: at a density of 2.0 the field is 96 px tall with 40 px
      // side margins.
      val d = resources.displayMetrics.density
      layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * d).toInt())
          .apply {
            val p = (20 * d).toInt()
            setMargins(p, 0, p, 0)
          }
      gravity = Gravity.CENTER
      imeOptions = EditorInfo.IME_ACTION_DONE
      setLines(1)
      setMaxLines(1)
      setSingleLine()
      setTextColor(Color.BLACK)
    }
  }

  fun getMetaData(context: Context, key: String): String? {
    val metaData =
      context.packageManager.getApplicationInfo(
          context.packageName, PackageManager.GET_META_DATA).metaData
    // metaData is null when the manifest declares none: then there is no value either.
    return metaData?.getString(key)
  }

  fun readRawResource(context: Context, id: Int): String? {
    try {
      context.resources.openRawResource(id).bufferedReader(Charsets.UTF_8).use {
        var line: String?
        var sb = StringBuilder()
        // Every line gets a trailing newline, so a resource without a final newline gains one, and
        // an empty resource yields an empty string.
        while (it.readLine().also { line = it } != null) {
          sb.append(line).append("\n")
        }
        return sb.toString()
      }
    } catch (e: Exception) {
      // Any failure, such as an unknown resource id, is printed and becomes a null result.
      e.printStackTrace()
      return null
    }
  }
}
