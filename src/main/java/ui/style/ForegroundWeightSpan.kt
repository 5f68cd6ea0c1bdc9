/*
 * Recolours and reweights a text run at each draw; the colour's own alpha is scaled, not replaced.
 */
package ui.style

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.text.style.CharacterStyle

/** Text in a colour (alphaPercent of it, 100 = opaque) and a font weight (100–900). */
class ForegroundWeightSpan(private val color: Int, private val alphaPercent: Int, private val weight: Int) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        // Integer maths: alpha 255 at alphaPercent 40 gives 255*40/100 = 102.
        tp.color = Color.argb(Color.alpha(color) * alphaPercent / 100, Color.red(color), Color.green(color), Color.blue(color))
        // Older APIs can only fake bold, from weight 600.
        if (Build.VERSION.SDK_INT >= 28) tp.typeface = Typeface.create(tp.typeface, weight, false)
        else tp.isFakeBoldText = weight >= 600
    }
}
