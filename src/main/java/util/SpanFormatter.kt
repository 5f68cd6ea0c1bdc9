/*
 * Colours listed parts of a text in one resource colour, matching them in order, each after the
 * previous match.
 */
package util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.appearance.ThemeManager

/** A text with some of its parts in a highlight colour (a colour resource). */
object SpanFormatter {
    fun format(text: String, highlights: List<String>, colorRes: Int): CharSequence {
        val spannable = SpannableString(text)
        val color = ContextCompat.getColor(ThemeManager.context, colorRes)
        var from = 0
        for (part in highlights) {
            val at = text.indexOf(part, from)
            // A missing or empty part is skipped with the search point unchanged: parts "b", "a"
            // in "ab" colour only "b".
            if (part.isEmpty() || at < 0) continue
            spannable.setSpan(ForegroundColorSpan(color), at, at + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = at + part.length
        }
        return spannable
    }
}
