/*
 * Records which library versions this install has run and compares the stored current version with
 * the built-in one. init() sets all state and must run before sdkVersion or getLastVersion() is
 * read. It loads the version bitmap, marks the running version when it is new or has changed, then
 * calls saveVersions() to store the first and current version codes.
 */
package app.version

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.config.shared_preferences.SafePrefs

internal object LibVersionTracker {
    private const val lib_version_codes = "lib_version_codes"
    private var currentVersion = 0
    private var firstVersion = 0
    private var lastVersion = 0
    private var newInstall = false
    private var versionBits = longArrayOf(0L)
    lateinit var sdkVersion: String

    // Each seen lib version is stored as one bit, packed into 64-bit words.
    private fun markCurrentVersion(editor: SharedPreferences.Editor) {
        // Version 69 goes into word 1 (69 / 64) at bit 4 (69 % 64 - 1).
        val i = currentVersion / 64
        val index = (currentVersion % 64) - 1
        if (i < versionBits.size) {
            versionBits[i] = versionBits[i] or (1L shl index)
            editor.putLong(lib_version_codes + i, versionBits[i])
        }
        // This apply also writes any zero words that loadVersionBits added to the same editor.
        editor.apply()
    }

    private fun loadVersionBits(prefs: SafePrefs, editor: SharedPreferences.Editor) {
        // Rounds up to whole words: version 69 needs (69 + 63) / 64 = 2 words, stored under the
        // key suffixes 0 and 1.
        val size = (currentVersion + 63) / 64
        versionBits = LongArray(size)
        for (i in 0 until size) {
            if (prefs.hasKey(lib_version_codes + i)) {
                versionBits[i] = prefs.getLong(lib_version_codes + i, 0L)
            } else {
                editor.putLong(lib_version_codes + i, 0L)
            }
        }
    }

    fun saveVersions(context: Context) {
        var edit = context.getSharedPreferences("ew_analytics_config", 0).edit()
        // A new install stores both codes, a changed version rewrites only the current code, and
        // an unchanged version writes nothing.
        if (newInstall) {
            edit.putInt("libFirstVersion", firstVersion)
            edit.putInt("libCurrentVersion", currentVersion)
        } else if (currentVersion != lastVersion) {
            edit.putInt("libCurrentVersion", currentVersion)
        } else {
            return
        }
        edit.apply()
    }

    fun getLastVersion(): Int {
        return lastVersion
    }

    fun init(context: Context) {
        currentVersion = 69
        sdkVersion = "2.1.7"
        val sharedPreferences = context.getSharedPreferences("ew_analytics_config", 0)
        val prefs = SafePrefs(sharedPreferences)
        // A result of -1 means no current version has ever been saved.
        var i = prefs.getInt("libCurrentVersion", -1)
        // No stored lib version for a user who is not new: treat it as version 1
        if (i == -1 && !UserStatus.isNewUser()) {
            i = 1
        }
        val edit = prefs.edit()
        loadVersionBits(prefs, edit)
        when (i) {
            -1 -> {
                newInstall = true
                lastVersion = currentVersion
                firstVersion = lastVersion
                markCurrentVersion(edit)
            }
            // Same version as the last run: there is nothing to mark, and the first version comes
            // from storage, defaulting to the current one.
            currentVersion -> {
                newInstall = false
                lastVersion = currentVersion
                firstVersion = prefs.getInt("libFirstVersion", i)
            }
            else -> {
                newInstall = false
                // A different stored version, including the 1 assumed above, becomes lastVersion
                // before the running version is marked.
                lastVersion = i
                firstVersion = prefs.getInt("libFirstVersion", i)
                markCurrentVersion(edit)
            }
        }
        saveVersions(context)
    }
}
