package app.version

import com.ixtafen.pool.StatePool

/**
 * Install state of the app.
 */
internal object UserStatus {

    /**
     * True when the app was never updated since it was installed (first install time equals last
     * update time), or when the package cannot be read.
     */
    fun isNewUser(): Boolean {
        val context = StatePool.getContext() ?: return true
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.firstInstallTime == info.lastUpdateTime
        } catch (e: Exception) {
            true
        }
    }
}
