package version

import android.app.Application
import android.content.pm.ApplicationInfo

object AppVersionHelper {

    /** Records whether the app is a debug build, from its debuggable flag. */
    @JvmStatic
    fun checkVersion(application: Application) {
        AppVersion.setDebug(application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
}
