package app.compat.suppress

import android.os.Build
import app.util.suppress.ThrowableSuppressor

/**
 * Android-aware suppressor that uses the best available API for the current runtime.
 */
abstract class SdkAwareSuppressor : ThrowableSuppressor() {

  private object SdkVersionHolder {
    /**
     * Read reflectively so a missing Build class yields null instead of throwing; non-positive
     * values count as unknown.
     */
    val sdkInt: Int? = try {
      val versionClass = Class.forName("android.os.Build\$VERSION")
      (versionClass.getField("SDK_INT").get(null) as? Int)
        ?.takeIf { it > 0 }
    } catch (ignored: Throwable) {
      null
    }
  }

  // An unknown SDK version counts as supported
  private fun isAtLeast(sdk: Int): Boolean =
    SdkVersionHolder.sdkInt?.let { it >= sdk } ?: true

  override fun suppress(cause: Throwable, exception: Throwable) {
    // Throwable.addSuppressed exists from API 19 (KITKAT); older runtimes take the reflective
    // path.
    if (isAtLeast(Build.VERSION_CODES.KITKAT)) {
      cause.addSuppressed(exception)
    } else {
      super.suppress(cause, exception)
    }
  }
}
