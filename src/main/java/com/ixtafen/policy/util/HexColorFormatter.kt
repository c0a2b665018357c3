/*
 * Masks off the alpha byte and writes the remaining 24 bits as lowercase hex, left-padded to six
 * digits after '#'.
 */
package com.ixtafen.policy.util

/**
 * 将 ARGB int 格式化为 #RRGGBB 字符串。
 */
object HexColorFormatter {

    fun toHexColor(color: Int): String {
        return buildString {
            append('#')
            val hex = (color and 0xFFFFFF).toString(16)
            if (hex.length < 6) repeat(6 - hex.length) { append(0) }
            append(hex)
        }

    }
}
