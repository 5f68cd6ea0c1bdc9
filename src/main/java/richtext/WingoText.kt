package richtext

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import drawable.ColorBallDrawable

/** The Wingo colours: red, green, violet. */
private val RED = Color.parseColor("#FF5050")
private val GREEN = Color.parseColor("#3CC878")
private val VIOLET = Color.parseColor("#7864FF")

/**
 * A Wingo bet content as shown in lists: a number (0–9) or a colour becomes a ball of ballSize px
 * in its colours (ring strokeWidth px) followed by the content; other contents (big, small) stay
 * text. The text is textSize px.
 */
fun String.styleText(ballSize: Int, textSize: Float, strokeWidth: Float): CharSequence {
    val colors: Pair<Int, Int>? = when (val n = trim().toIntOrNull()) {
        null -> when (trim().lowercase()) {
            "red" -> RED to RED
            "green" -> GREEN to GREEN
            "violet" -> VIOLET to VIOLET
            else -> null
        }
        0 -> RED to VIOLET
        5 -> GREEN to VIOLET
        else -> if (n % 2 == 0) RED to RED else GREEN to GREEN
    }
    val text = if (colors == null) SpannableString(this) else SpannableString("  $this")
    if (colors != null) {
        val ball = ColorBallDrawable(colors.first, colors.second, strokeWidth).apply { setBounds(0, 0, ballSize, ballSize) }
        text.setSpan(ImageSpan(ball), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text.setSpan(AbsoluteSizeSpan(textSize.toInt()), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return text
}
