/*
 * Returns true for text shorter than 4 characters, so length 3 gives true and 4 false.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object ShortTextCheck {
    fun isValid(text: String): Boolean {
        return text.length < 4
    }
}
