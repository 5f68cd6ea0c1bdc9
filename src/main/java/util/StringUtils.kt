/*
 * Colours each occurrence of a separator in the text by walking the indexOf matches and spanning
 * each one, then sets the styled text on the TextView.
 */
package util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.graphics.Color
import android.widget.TextView

object StringUtils {
    /** Shows text with its separators in the accent colour, e.g. "1/2/3" with "/" coloured. */
    fun setTextWithSeparator(textView: TextView, text: String, separator: String) {
        val builder = SpannableStringBuilder(text)
        var at = text.indexOf(separator)
        // An empty separator ends the loop at once, because indexOf would otherwise keep returning
        // the same index.
        while (at >= 0 && separator.isNotEmpty()) {
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#3A81E5")), at, at + separator.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            at = text.indexOf(separator, at + separator.length)
        }
        textView.text = builder
    }
}
