/*
 * Returns true only for zero-length text; whitespace-only text gives false.
 */
package org.sytavik.wbpalmstar.uex11818.custom

internal object EmptyTextCheck3 {
    fun isValid(text: String): Boolean {
        return text.isEmpty()
    }
}
