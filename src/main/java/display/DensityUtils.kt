package display

import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.widget.TextView

/**
 * Screen density and text weight helpers. Sizes in the app are design sizes in dp multiplied by
 * [density], so 16 at density 2.0 gives 32 px.
 */
object DensityUtils {

    /** Pixels per dp of the device screen. */
    fun density(): Float = Resources.getSystem().displayMetrics.density

    fun getDensity(): Float = density()

    /** The typeface that weights are applied to when a view should not keep its own. */
    fun typeface(): Typeface = Typeface.DEFAULT

    /**
     * Gives the screen width shared among [columns] columns, and the whole screen width, in px.
     */
    fun width(columns: Number): Pair<Float, Float> {
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels.toFloat()
        val count = columns.toFloat()
        return Pair(if (count > 0f) screenWidth / count else screenWidth, screenWidth)
    }

    /**
     * Sets a CSS-like font weight (100..900) on the view's current typeface. Before Android P only
     * bold or normal can be shown: 600 and above become bold.
     */
    fun setFontWeight(textView: TextView, weight: Int) {
        val base = textView.typeface ?: typeface()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.typeface = Typeface.create(base, weight.coerceIn(1, 1000), false)
        } else {
            textView.setTypeface(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
