package validator

import android.util.Patterns
import app.common.InputFilters

/** Checks of what the user types into the forms. */
class InputValidator private constructor() {

    /** An address of the form name@domain.tld. */
    fun isEmail(text: CharSequence?): Boolean = !text.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    companion object {
        private val instance = InputValidator()

        fun getInstance(): InputValidator = instance

        fun isEmail(text: CharSequence?): Boolean = instance.isEmail(text)

        /** A phone number of the country's format (app.common.InputFilters). */
        fun isPhone(text: CharSequence?): Boolean = !text.isNullOrBlank() && InputFilters.validatePhone(text.toString()) == null

        /** Whether the text is a well-formed address (the check the register forms' mail rule inverts). */
        fun isValid(text: CharSequence?): Boolean = isEmail(text)
    }
}
