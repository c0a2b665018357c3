package version

import app.prefs.PrefsHelper
import com.ixtafen.config.EwConfigSDK.RemoteSource

/**
 * The chosen remote-config source, kept by its number in prefs "ew_analytics_config".
 */
object RemoteSourceStore {
    private const val KEY = "remote_source"
    private const val FILE = "ew_analytics_config"

    /** The saved source; Firebase when none is saved. */
    fun load(): RemoteSource {
        val saved = PrefsHelper.getInt(KEY, RemoteSource.FIREBASE.source, FILE)
        return RemoteSource.values().firstOrNull { it.source == saved } ?: RemoteSource.FIREBASE
    }

    fun save(source: RemoteSource) {
        PrefsHelper.put(KEY, source.source, FILE)
    }
}
