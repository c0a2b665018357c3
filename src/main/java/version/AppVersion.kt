package version

/**
 * What the config SDK knows of the app's build; set by [AppVersionHelper.checkVersion].
 */
object AppVersion {
    private var debug = false

    /** True for a debuggable (debug) build of the app. */
    @JvmStatic
    fun isDebug(): Boolean = debug

    internal fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
