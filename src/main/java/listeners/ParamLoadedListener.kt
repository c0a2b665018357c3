package listeners

/**
 * Told when a remote-config source has loaded its params.
 */
interface ParamLoadedListener {
    fun onParamsLoaded()
}
