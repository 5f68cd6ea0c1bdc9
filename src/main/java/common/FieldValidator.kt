package common

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * The four one-digit boxes of the fund password on the register forms: typing a digit moves on
 * to the next box; validate() asks for all four and shows the hint views when one is empty.
 */
class FieldValidator {

    private var fields: List<EditText> = emptyList()
    private var hints: List<View> = emptyList()
    private var error: Boolean? = null

    fun bindFields(fields: List<EditText>, hints: List<View>) {
        this.fields = fields
        this.hints = hints
        fields.forEachIndexed { index, field ->
            field.inputType = InputType.TYPE_CLASS_NUMBER
            field.filters = arrayOf(InputFilter.LengthFilter(1))
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrEmpty()) fields.getOrNull(index + 1)?.requestFocus()
                    if (error == true && fields.none { it.text.isEmpty() }) validate()
                }
            })
        }
    }

    /** True when every box holds its digit; otherwise the hints show. */
    fun validate(): Boolean {
        val missing = fields.any { it.text.isEmpty() }
        error = missing
        hints.forEach { it.visibility = if (missing) View.VISIBLE else View.GONE }
        return !missing
    }

    /** The result of the last validate() (null before the first). */
    fun hasError(): Boolean? = error

    fun clearFocus() = fields.forEach { it.clearFocus() }

    fun isFundPasswordEmpty(): Boolean = fields.all { it.text.isEmpty() }

    fun getFundPassword(): String = fields.joinToString("") { it.text.toString() }
}
