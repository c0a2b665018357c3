/*
 * Computes a local day number, counted in days since the epoch. Without a debug or server-time
 * override, the day comes from the boot instant plus monotonic uptime rather than from the wall
 * clock alone. saveBootState stores the boot's local day and its offset from local midnight;
 * detectReboot decides when those records must be rewritten. refreshBootDate combines them with
 * elapsedRealtime, and getDay caches the result in two fields until the wall-clock day changes.
 */
package app.boot

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import app.prefs.PrefsHelper
import com.ixtafen.pool.StatePool
import java.util.TimeZone

object BootTime {

    /**
     * On API 24+, a change in the system boot count marks a new boot and the new count is stored.
     * Otherwise, or if that setting is missing, a stored "shutdown" flag decides. A true result
     * clears the flag and rewrites the boot records.
     */
    private fun detectReboot(context: Context): Boolean {
        var shutdown: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val count = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                val saved = PrefsHelper.getInt("bootCount")
                shutdown = count != saved
                if (shutdown) {
                    PrefsHelper.putDefault("bootCount", count)
                }
            } catch (e: Settings.SettingNotFoundException) {
                shutdown = PrefsHelper.getBoolean("shutdown")
            }
        } else {
            shutdown = PrefsHelper.getBoolean("shutdown")
        }
        if (shutdown) {
            PrefsHelper.putDefault("shutdown", false)
            saveBootState()
        }
        return shutdown
    }

    @JvmStatic
    fun toLocalDay(epochMs: Long): Int {
        // Uses the full offset at that instant, so daylight saving counts when picking the local day.
        val offset = TimeZone.getDefault().getOffset(epochMs)
        // Example: 90,000,000 ms with a +3,600,000 ms offset gives 93,600,000 / 86,400,000 = day
        // 1.
        return ((epochMs + offset) / 86400000L).toInt()
    }

    @JvmStatic
    fun toUtcDay(elapsed: Long): Int {
        // Plain division with no time zone offset, used to count whole days of uptime.
        return (elapsed / 86400000L).toInt()
    }

    private var cachedToday = 0

    private var cachedBootDay = 0

    private fun refreshBootDate(context: Context) {
        val originBootDate = PrefsHelper.getInt("bootDate")
        // today is the local day of the boot instant (now minus uptime); when it matches the
        // stored bootDate, the wall-clock day is used as is.
        val today = toLocalDay(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val todayNow = toLocalDay(System.currentTimeMillis())

        if (today != originBootDate) {
            var bootDate: Int
            if (detectReboot(context)) {
                // Reboot detected, the elapsed realtime was reset to zero.
                bootDate = PrefsHelper.getInt("bootDate")
            } else if (originBootDate == 0) {
                // Nothing saved yet, so the current boot is recorded first.
                saveBootState()
                bootDate = PrefsHelper.getInt("bootDate")
            } else {
                bootDate = originBootDate
            }
            // Adding the stored time from midnight to boot before dividing counts the midnights
            // crossed since boot. A boot at 20:00 local (72,000,000 ms) plus 5 hours of uptime is
            // 90,000,000 ms, so one day is added.
            val awakeDuration = PrefsHelper.getLong("bootOffset")
            val awakeDays = toUtcDay(SystemClock.elapsedRealtime() + awakeDuration)
            bootDate += awakeDays

            cachedBootDay = bootDate
        } else {
            cachedBootDay = todayNow
        }
        cachedToday = todayNow
    }

    private fun saveBootState() {
        val time = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val day = toLocalDay(time)
        PrefsHelper.putDefault("bootDate", day)
        val offset = TimeZone.getDefault().getOffset(time)
        // From local midnight to boot
        val offset2dayTime = time - (day * 86400000L - offset)
        PrefsHelper.putDefault("bootOffset", offset2dayTime)
    }

    /**
     * Returns the current local day number since the epoch.
     */
    fun getDay(context: Context): Int {
        // Order of precedence: a debug preference forces the wall clock, then a nonzero
        // serverTime, then the boot-based calculation.
        if (PrefsHelper.getBoolean("policy_localTime", false, "debugger_info")) {
            return toLocalDay(System.currentTimeMillis())
        }
        val serverTime = StatePool.getLong("serverTime", 0L)
        if (serverTime != 0L) return toLocalDay(serverTime)

        val todayNow = toLocalDay(System.currentTimeMillis())
        // Recomputes when the wall-clock day has moved or either cache is still 0.
        if (todayNow != cachedToday || cachedToday == 0 || cachedBootDay == 0) {
            refreshBootDate(context)
        }
        return cachedBootDay
    }
}
