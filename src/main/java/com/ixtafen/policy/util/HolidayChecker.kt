package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.EwConfigSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * HolidayChecker
 *
 * 法定节假日判断工具。
 * 本地数据：从 CDN 拉取指定月份的节假日 JSON，缓存 long（bit 位标记各日期）。
 * 远程数据：通过 EwConfigSDK 的 ewHolidays 配置项传入（字符串，默认 "[]"）。
 */
object HolidayChecker {

    // long 的每个 bit 对应一天：day = (1 << dayOfMonth)
    private var holidayBits: Long = 0L

    fun refreshHolidays(context: Context) {
        // The key uses the device clock and default locale, for example "202503". One cached entry
        // per month means a successful fetch happens at most once a month.
        val monthKey = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date())
        val prefs = PolicyPrefs.preferences(context)
        if (prefs.hasKey(monthKey)) {
            // A cached month is trusted as is; a month stored as 0 is never fetched again.
            holidayBits = prefs.getLong(monthKey, 0)
            return
        }
        // 拉取 CDN 节假日数据（月份做 key，如 202503）
        if (monthKey.length != 6) return
        val year = monthKey.substring(0, 4)
        val month = monthKey.substring(4)
        // 键长度为 5，自第 4 个字符起为日期
        val json = PolicyHttpUtil
            .fetchJson("https://files.example/holiday/$year/$month.json") ?: return
        // A new month starts from no holidays, not from the last month's days.
        holidayBits = 0L
        for (key in json.keys()) {
            if (key.contains(month) && key.length == 5) {
                val day = json.optJSONObject(key)
                if (day != null && day.has("holiday") && day.optBoolean("holiday", false)) {
                    try {
                        val d = key.substring(3).toInt()
                        // Each day sets bit d, and days up to 31 fit in the 64-bit Long. For
                        // example, day 5 adds 0x20.
                        holidayBits = holidayBits or (1L shl d)
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // Only reached after the fetch returned JSON. A failed fetch returns earlier and writes
        // nothing, so the next call retries.
        val editor = prefs.edit()
        editor.putLong(monthKey, holidayBits)
        editor.apply()
    }

    fun isHoliday(calendar: Calendar): Boolean {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The bits belong to whichever month was last refreshed; the calendar's month is not
        // compared here.
        if ((holidayBits and (1L shl day)) != 0L) return true

        // 远程 ewHolidays 补充判断
        val holidaysJsonStr = EwConfigSDK.umengSource.getStringValue("ewHolidays", "[]")
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.time)
        // This is a plain substring search for yyyyMMdd inside the raw config string, not a JSON
        // parse.
        return holidaysJsonStr.contains(dateStr)
    }
}
