/*
 * Returns true unless the length is exactly 9 or 10; empty text gives true.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object LengthOutside9To10Check2 {
    fun isValid(text: String): Boolean {
        return (text.length < 9) || (text.length > 10)
    }
}
