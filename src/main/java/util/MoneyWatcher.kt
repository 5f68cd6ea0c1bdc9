package util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an amount field grouped as it is typed ("1000000" shows "1,000,000"), at most maxLength
 * digits and decimals places after the point.
 */
class MoneyWatcher(private val editText: EditText, private val maxLength: Int, private val decimals: Int) : TextWatcher {
    private var editing = false

    /** Starts watching; with format the current text is grouped at once. */
    fun attach(format: Boolean): MoneyWatcher {
        editText.addTextChangedListener(this)
        if (format) afterTextChanged(editText.text)
        return this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null) return
        val raw = s.toString().replace(",", "")
        val whole = raw.substringBefore('.').filter { it.isDigit() }.take(maxLength)
        val fraction = if (decimals > 0 && raw.contains('.')) "." + raw.substringAfter('.').filter { it.isDigit() }.take(decimals) else ""
        val grouped = (whole.toBigIntegerOrNull()?.let { MoneyUtils.formatMoney(it) } ?: "") + fraction
        if (grouped == s.toString()) return
        editing = true
        editText.setText(grouped)
        editText.setSelection(grouped.length)
        editing = false
    }
}
