package org.sytavik.wbpalmstar.uex11818.custom

import util.InputValidator

internal object InvalidTextCheck {
    /**
     * Inverts InputValidator, so true means InputValidator rejected the text.
     */
    fun isValid(text: String): Boolean {
        return !InputValidator.Companion.isValid(text)
    }
}
