package app.common

import android.text.InputFilter
import android.text.InputType
import androidx.annotation.StringRes
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.R

/**
 * Input rules of the forms (register, phone, real name, payment note). The phone rules follow the
 * country theme: "ph" numbers are a 9 and nine more digits, with an optional leading 0 (at most
 * 11 characters); other themes take 9 or 10 digits.
 */
object InputFilters {
    private const val REAL_NAME_MAX_LENGTH = 50

    private fun isPh() = ThemeManager.currentTheme() == "ph"

    fun getCountryCallingCode(): String = when (ThemeManager.currentTheme()) {
        "ph" -> "+63"
        "cn" -> "+86"
        else -> "+84"
    }

    fun getPhoneMaxLength(): Int = if (isPh()) 11 else 10

    fun phoneType(): Int = InputType.TYPE_CLASS_NUMBER

    /** Null when [phone] is a valid number of the theme's country, else the message of [errorRes]. */
    fun validatePhone(
        phone: String,
        @StringRes errorRes: Int = if (isPh()) R.string.phone_format_error_ph else R.string.phone_format_error,
    ): String? {
        val pattern = if (isPh()) Regex("0?9\\d{9}") else Regex("\\d{9,10}")
        return if (pattern.matches(phone)) null else ThemeManager.context.getString(errorRes)
    }

    fun getRealNameMaxLength(): Int = REAL_NAME_MAX_LENGTH

    /** The name as sent: trimmed, with each run of spaces inside it made one space. */
    fun normalizeName(name: String): String = name.trim().replace(Regex("\\s+"), " ")

    /** Drops emoji and other symbols that are not text (surrogate pairs, other-symbol chars). */
    fun emojiFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i]
            val type = Character.getType(c)
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) changed = true
            else kept.append(c)
        }
        if (changed) kept else null
    }

    /** Drops white space. */
    fun spaceFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val part = source.subSequence(start, end)
        if (part.any { it.isWhitespace() }) part.filterNot { it.isWhitespace() } else null
    }
}
