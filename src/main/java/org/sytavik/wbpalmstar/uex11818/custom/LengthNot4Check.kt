/*
 * Returns true for any length other than 4, including empty text.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object LengthNot4Check {
    fun isValid(text: String): Boolean {
        return text.length != 4
    }
}
