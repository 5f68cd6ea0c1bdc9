/*
 * Inverts InputValidator's verdict, so true means the validator rejected the text.
 */
package org.sytavik.wbpalmstar.uex11818.custom

import validator.InputValidator

internal object InvalidTextCheck {
    fun isValid(text: String): Boolean {
        return !InputValidator.Companion.isValid(text)
    }
}
