/*
 * Routes preference reads and writes through StatePool readers keyed by file name and key.
 * openState attaches a PrefsState source when the reader has flag 1, prepares the reader, applies
 * any non-null default and loads only for reads. The typed getters then fall back to their
 * default. getPreferences caches SharedPreferences objects in the same pool under the bare file
 * name.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool
import state.value.PrefsState

object PrefsHelper {

    /**
     * Keys in this file are pooled without a prefix; only this object can reassign it.
     */
    var defaultSpName: String = "sp_ixtafen"
        private set

    @JvmStatic
    fun saveValue(key: String, spfValue: PrefsState, spfName: String = defaultSpName) {
        // Stores the state object directly, skipping openState, so no source, default or load is
        // applied.
        val spfKey = buildKey(key, spfName)
        StatePool[spfKey] = spfValue
    }

    @JvmStatic
    fun getState(key: String, defVal: Any?, spfName: String): PoolReader {
        return openState(key, defVal, spfName, true)
    }

    private fun buildKey(key: String, spfName: String): String {
        // Keys in a non-default file get a prefix, e.g. key "a" in file "x" becomes "x-a", so
        // equal keys in different files stay apart.
        return if (spfName != PrefsHelper.defaultSpName) "$spfName-$key" else key
    }

    @JvmStatic
    fun put(key: String, value: Any, spfName: String) {
        // Opens the reader without a default and without loading, then writes the value.
        openState(key, null, spfName, false).setValue(value)
    }

    @JvmStatic
    fun putDefault(key: String, value: Any) {
        openState(key, null, defaultSpName, false).setValue(value)
    }

    private fun openState(key: String, defVal: Any?, spfName: String, commit: Boolean): PoolReader {
        val spfPoolKey = buildKey(key, spfName)
        val poolReader = StatePool.getState(spfPoolKey, false)
        // A PrefsState source for this key and file is attached only when flag 1 is set on the
        // reader.
        if (poolReader.hasFlag(1)) {
            poolReader.setSource(PrefsState(key, spfName, null))
        }
        poolReader.prepare()
        // Null defaults are skipped, so getString reads have no fallback value.
        if (defVal != null) poolReader.applyDefault(defVal, 100, false)
        // Only getState passes commit as true; put and putDefault write without loading first.
        if (commit) poolReader.load()
        return poolReader
    }

    @JvmStatic
    fun getString(key: String, spfName: String) = getState(key, null, spfName).getString()

    /**
     * A null reading falls back to defVal, which was also applied to the reader as its default.
     */
    @JvmStatic
    fun getBoolean(key: String, defVal: Boolean = false, spfName: String = defaultSpName) = getState(key, defVal, spfName).getBoolean() ?: defVal

    @JvmStatic
    fun getInt(key: String, defVal: Int = 0, spfName: String = defaultSpName) = getState(key, defVal, spfName).getInt() ?: defVal

    @JvmStatic
    fun getLong(key: String, defVal: Long = 0L, spfName: String = defaultSpName) = getState(key, defVal, spfName).getLong() ?: defVal

    @JvmStatic
    fun getPreferences(spfName: String = defaultSpName): SharedPreferences? {
        // The file name itself is the pool key for the cached SharedPreferences, unlike the
        // key-based entries that buildKey produces.
        val obj = StatePool[spfName]
        var sp = obj as? SharedPreferences
        if (sp == null) {
            // Returns null when nothing is cached and the pool has no context.
            val appContext: Context? = StatePool.getContext()
            if (appContext != null) {
                sp = appContext.getSharedPreferences(spfName, Context.MODE_PRIVATE)
                if (sp != null) {
                    StatePool.put(spfName, sp)
                }
            }
        }
        return sp
    }

}
