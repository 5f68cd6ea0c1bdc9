/*
 * Turns totalText into styled text: it splits the text on " - ", colours a range of each part, and
 * gives any part ending with a compareList entry a weight span over that suffix. The base colour
 * becomes colorSelected when playCode is in subPlayNameCode.changeColorList. The parts are
 * rejoined with " - ", then the character before each multiple of maxLength becomes a line break.
 */
package ui.style

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.SubPlayNameCode

object SpanTextBuilder {
    fun buildColoredText(
        color: Int,
        colorSelected: Int,
        textWeight: Int,
        colorInt: Int,
        compareList: List<String>,
        start: Int,
        totalText: String,
        maxLength: Int,
        ending: Boolean,
        playCode: Int,
        subPlayNameCode: SubPlayNameCode
    ): SpannableStringBuilder {
        // A four-character text starting with a space loses all its spaces, so " 1 2" becomes "12"
        // and then takes the two-character path below.
        val newStr = if (totalText.length == 4 && totalText[0].toString() == " ") {
            totalText.replace(" ", "")
        } else {
            totalText
        }

        return SpannableStringBuilder().also { stringBuilder ->
            val parts = newStr.replace("\n", " ").split(" - ")

            parts.forEachIndexed { index, rawPart ->
                var part = rawPart
                // If not ending, the last start characters are coloured: "abcdef" with start 2
                // colours "ef", and start longer than the part colours all of it. If ending, the
                // first start characters are coloured.
                var prefixLength = if (ending) 0 else if (part.length - start < 0) 0 else part.length - start
                var endIndex = if (ending) minOf(start, part.length) else part.length

                // Padding to " 12 " makes the range 1 to 3 cover exactly the two original
                // characters.
                if (newStr.length == 2) {
                    part = " $part "
                    prefixLength = 1
                    endIndex = 3
                }

                val item = SpannableString(part)

                val colorPrefix = if (subPlayNameCode.changeColorList.any { it == playCode }) {
                    colorSelected
                } else {
                    color
                }

                item.setSpan(
                    ForegroundColorSpan(colorPrefix),
                    prefixLength,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                compareList.forEach { value ->
                    if (value.length >= 2) {
                        // On the two-character path a match is the whole padded pair, not a
                        // suffix.
                        if (newStr.length == 2 && part.substring(1, 3) == value) {
                            item.setSpan(
                                ForegroundWeightSpan(colorInt, 100, textWeight),
                                prefixLength,
                                endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else if (part.endsWith(value)) {
                            item.setSpan(
                                ForegroundWeightSpan(colorInt, 100, textWeight),
                                part.length - value.length,
                                part.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }

                stringBuilder.append(item)

                // The separator goes between parts only, never after the last one.
                if (index != parts.lastIndex) {
                    stringBuilder.append(" - ")
                }
            }

            // The bound is read once; each replace swaps one character for one, so the length
            // holds steady. With maxLength 5, indexes 4 and 9 become newlines. Text longer than
            // one character needs a nonzero maxLength, because i % 0 throws ArithmeticException.
            for (i in 0 until stringBuilder.length) {
                if (i != 0 && i % maxLength == 0 && newStr.length != maxLength) {
                    stringBuilder.replace(i - 1, i, "\n")
                }
            }
        }
    }
}
