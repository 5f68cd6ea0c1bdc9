/*
 * Holds the number as text in an EditText. The buttons read it, add or subtract one, clamp it and
 * write it back. Typed input is only clamped when setMax or refreshValue runs.
 */
package widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** A number between 1 and a maximum, with minus and plus buttons around its field. */
class StepperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var max = Int.MAX_VALUE
    private val minus = button("-") { step(-1) }
    private val field = EditText(context).apply {
        gravity = Gravity.CENTER
        inputType = InputType.TYPE_CLASS_NUMBER
        setText("1")
    }
    private val plus = button("+") { step(1) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(minus)
        addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(plus)
    }

    private fun button(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        // These paddings are pixels, not dp.
        setPadding(24, 8, 24, 8)
        setOnClickListener { onClick() }
    }

    private fun step(delta: Int) {
        // An empty field counts as 0, so plus gives 1 and minus also gives 1; with max 5 and the
        // field at 5, plus stays at 5. max is raised to at least 1 so the range is never empty,
        // since coerceIn throws when its minimum exceeds its maximum.
        setDefaltEditTextValue((getEditTextValue() + delta).coerceIn(1, max.coerceAtLeast(1)))
    }

    /** The typed text. */
    fun getEditText(): String = field.text.toString()

    /** The number (0 when the field holds none). */
    fun getEditTextValue(): Int = getEditText().trim().toIntOrNull() ?: 0

    fun setDefaltEditTextValue(value: Int) {
        field.setText(value.toString())
    }

    /** Puts the number back within 1..max. */
    fun refreshValue() = setDefaltEditTextValue(getEditTextValue().coerceIn(1, max.coerceAtLeast(1)))

    fun setMax(max: Int) {
        this.max = max
        // Only a value above the new max is rewritten; one below 1 stays until refreshValue.
        if (getEditTextValue() > max) refreshValue()
    }

    /** With false the number changes only through the buttons. */
    fun setEditable(editable: Boolean) {
        // Without focus the keyboard cannot open on the field, but setText from the buttons still
        // works.
        field.isFocusable = editable
        field.isFocusableInTouchMode = editable
    }

    fun clearEditFocus() = field.clearFocus()

    fun setOnEditFocusChangeListener(listener: (View, Boolean) -> Unit) {
        field.setOnFocusChangeListener { v, hasFocus -> listener(v, hasFocus) }
    }
}
