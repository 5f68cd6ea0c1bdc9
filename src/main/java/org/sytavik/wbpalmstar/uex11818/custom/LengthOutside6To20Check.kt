/*
 * Returns true when the length is outside 6..20 inclusive, so 5 or 21 gives true.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object LengthOutside6To20Check {
    fun isValid(text: String): Boolean {
        return (text.length < 6) || (text.length > 20)
    }
}
