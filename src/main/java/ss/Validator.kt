package ss

import app.common.InputFilters

/** Checks of what the user types on the money screens. */
object Validator {

    /** A real name: letters and single spaces (after trimming), at most the real-name length. */
    fun isValidFullName(name: String?): Boolean {
        val normalized = InputFilters.normalizeName(name ?: "")
        return normalized.isNotEmpty() &&
            normalized.length <= InputFilters.getRealNameMaxLength() &&
            normalized.all { it.isLetter() || it == ' ' || it == '.' }
    }
}
