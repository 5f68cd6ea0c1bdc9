/*
 * Returns true when the text is empty, holds any character outside ASCII letters and digits, or is
 * longer than 16 characters, so "abc_1" gives true and "abc123" false.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object AlphanumericUsernameCheck {
    fun isValid(text: String): Boolean {
        return !(text.matches(Regex("^[0-9a-zA-Z]+$"))) || text.length>16
    }
}
