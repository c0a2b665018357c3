package listeners

/**
 * The app's hook asked while a config value resolves; the SDK holds none
 * ([com.ixtafen.config.EwConfigSDK.getLoadListener] answers null).
 */
interface LoadListener
