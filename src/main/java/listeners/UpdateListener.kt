package listeners

/**
 * The app's hook told when remote config was updated ([com.ixtafen.config.EwConfigSDK.notifyConfigUpdated]).
 */
interface UpdateListener {
    fun onConfigUpdated()
}
