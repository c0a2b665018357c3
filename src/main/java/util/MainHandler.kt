package util

import android.os.Handler
import android.os.Looper

/** Handler on the main thread, used to post ad retries. */
object MainHandler : Handler(Looper.getMainLooper())
