/*
 * Validates and reads 18-character mainland resident ID numbers: pattern, birth date, check digit
 * and sex, plus age and minor status from a birth time. Each check is a separate stateless call,
 * so callers combine them as needed. Only parseBirthday and isFemale run matchesFormat themselves.
 * isValidChecksum and isValidBirthday index straight into the string and expect it to be long
 * enough.
 */
package com.ixtafen.policy.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * IdCardValidator
 *
 * 中国大陆18位居民身份证号码校验工具。
 * 无状态，可直接调用。
 */
object IdCardValidator {

    /**
     * 验证身份证号校验位（第18位）是否正确。
     */
    fun isValidChecksum(idCardNo: String): Boolean {
        var sum = 0
        val coefficients = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val parityBits = intArrayOf(1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2)
        for (i in 0 until 17) {
            try {
                // A non-digit anywhere in the first 17 characters ends the check with false.
                sum += idCardNo[i].toString().toInt() * coefficients[i]
            } catch (_: NumberFormatException) {
                return false
            }
        }
        // The weighted sum of the first 17 digits mod 11 picks the expected check value; for
        // example, a remainder of 2 maps to 10, which must be written as x or X.
        val parity = parityBits[sum % 11]
        val lastChar = idCardNo[17]
        // 最后一位可为数字或 x/X（代表 10）
        return if (lastChar == 'x' || lastChar == 'X') {
            parity == 10
        } else {
            try {
                lastChar.toString().toInt() == parity
            } catch (_: NumberFormatException) {
                false
            }
        }
    }

    /**
     * 验证身份证号中的出生日期是否有效（不能是未来日期且格式正确）。
     */
    fun isValidBirthday(idCardNo: String): Boolean {
        val birthdayStr = idCardNo.substring(6, 14)
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val date = format.parse(birthdayStr) ?: return false
            if (date.after(Date())) return false
            // Lenient parsing rolls an impossible day into the next month, for example a 30th of
            // February into March, so formatting back no longer matches and the date is rejected.
            format.format(date) == birthdayStr
        } catch (_: ParseException) {
            false
        }
    }

    /**
     * 身份证号基础格式 + 日期字段合法性校验（不含校验位）。
     */
    fun matchesFormat(idCardNo: String): Boolean {
        // Allows years 1900 to 2039, months 01 to 12 and days 01 to 31, without checking how many
        // days each month has.
        return idCardNo.matches(
            Regex("^[1-9]\\d{5}(19\\d{2}|20[0-3]\\d)((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")
        )
    }

    /**
     * 从身份证号解析出生时间戳。
     *
     * @return 成功返回毫秒时间戳，失败或格式不合法返回 null。
     */
    fun parseBirthday(idCardNo: String): Long? {
        if (!matchesFormat(idCardNo)) return null
        val birthdayStr = idCardNo.substring(6, 14)
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            format.parse(birthdayStr)?.time
        } catch (_: ParseException) {
            null
        }
    }

    /**
     * 根据出生时间戳计算当前年龄。
     */
    fun getAge(birthTimeMillis: Long): Int {
        val birthday = Calendar.getInstance().apply { timeInMillis = birthTimeMillis }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR)
        // Moving the birth date forward by the year difference gives this year's birthday, and if
        // it is still ahead, the last year is not complete: born in June, checked in March 24
        // years later, gives 23.
        birthday.add(Calendar.YEAR, age)
        if (birthday.time.after(Date())) age--
        return age
    }

    /**
     * 判断性别（true = 女性）。
     * 第17位为偶数表示女性。
     */
    fun isFemale(idCardNo: String): Boolean? {
        if (!matchesFormat(idCardNo)) return null
        return Character.digit(idCardNo[16], 10) % 2 == 0
    }

    /** 判断出生后是否尚未满 18 岁（未满时返回 true） */
    fun isMinor(birthTimeMillis: Long): Boolean {
        val birthday = Calendar.getInstance().apply { timeInMillis = birthTimeMillis }
        birthday.add(Calendar.YEAR, 18)
        return birthday.time.after(Date())
    }
}
