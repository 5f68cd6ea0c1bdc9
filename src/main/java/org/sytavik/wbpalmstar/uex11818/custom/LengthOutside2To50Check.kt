/*
 * Returns true when the length is outside 2..50 inclusive, so 1 or 51 gives true.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object LengthOutside2To50Check {
    fun isValid(text: String): Boolean {
        return (text.length < 2) || (text.length > 50)
    }
}
