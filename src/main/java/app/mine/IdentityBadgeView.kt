/*
 * Styles a level badge made of three image parts and a label by overriding hooks of
 * BaseIdentityView. One hook sizes the badge in density-scaled pixels. Eight other hooks each give
 * one level its own set of left, middle and right images, text color and text. The private dp
 * helper does every dp-to-pixel conversion used here.
 */
package app.mine

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import app.home3.R
import androidx.core.content.ContextCompat
import display.DensityUtils
import ext.setSize
import widget.BaseIdentityView
import kotlin.math.roundToInt
import kotlin.math.roundToLong

// Converts a dp value to pixels in the requested number type; positive values below one pixel become one.
private inline fun <reified T : Number> Number.dp(): T {
    // Scales by screen density only. For example, 16 dp at density 3 gives 48 px, and 0.3 dp at
    // density 1 gives 0.3 px, which the Int branch lifts to 1.
    val px = toFloat() * DensityUtils.getDensity()
    // Branches on the reified type. Float and Double keep fractions, while Int and Long round to
    // the nearest whole number with ties going up. Zero and negative values skip the one-pixel
    // floor.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

internal class IdentityBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseIdentityView(context, attrs, defStyleAttr) {
    /**
     * Sets only the height, to 16 dp. The label padding is 1 dp on the left and top, 3 dp on the
     * right and none at the bottom.
     */
    override fun applyDimensions() {
        setSize(height = 16.dp<Int>())

        val paddingLeft = 1.dp<Int>()
        val paddingTop = 1.dp<Int>()
        val paddingRight = 3.dp<Int>()
        identityText.setPadding(paddingLeft, paddingTop, paddingRight, 0)

        // The size is computed in pixels and applied as COMPLEX_UNIT_PX, so the system font scale
        // does not change it; for example, 8 dp at density 2 is 16 px.
        val identitySize = 8.dp<Float>()
        identityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, identitySize)
    }

    /**
     * Each level hook replaces all three image parts, the text color and the text together, all
     * from one color family. A new level therefore needs its own left, middle and right drawables,
     * a color and a string.
     */
    override fun applyLevelOne() {
        firstPart.setImageResource(R.drawable.main_identity_grayleft)
        middlePart.setImageResource(R.drawable.main_identity_graymiddle)
        lastPart.setImageResource(R.drawable.main_identity_grayright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_gray))
        identityText.setText(R.string.gray_identity)
    }

    override fun applyLevelTwo() {
        firstPart.setImageResource(R.drawable.main_identity_yellowleft)
        middlePart.setImageResource(R.drawable.main_identity_yellowmiddle)
        lastPart.setImageResource(R.drawable.main_identity_yellowright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_yellow))
        identityText.setText(R.string.yellow_identity)
    }

    override fun applyLevelThree() {
        firstPart.setImageResource(R.drawable.main_identity_orangeleft)
        middlePart.setImageResource(R.drawable.main_identity_orangemiddle)
        lastPart.setImageResource(R.drawable.main_identity_orangeright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_orange))
        identityText.setText(R.string.orange_identity)
    }

    override fun applyLevelFour() {
        firstPart.setImageResource(R.drawable.main_identity_redleft)
        middlePart.setImageResource(R.drawable.main_identity_redmiddle)
        lastPart.setImageResource(R.drawable.main_identity_redright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_red))
        identityText.setText(R.string.red_identity)
    }

    override fun applyLevelFive() {
        firstPart.setImageResource(R.drawable.main_identity_purpleleft)
        middlePart.setImageResource(R.drawable.main_identity_purplemiddle)
        lastPart.setImageResource(R.drawable.main_identity_purpleright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_purple))
        identityText.setText(R.string.purple_identity)
    }

    override fun applyLevelSix() {
        firstPart.setImageResource(R.drawable.main_identity_blueleft)
        middlePart.setImageResource(R.drawable.main_identity_bluemiddle)
        lastPart.setImageResource(R.drawable.main_identity_blueright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_blue))
        identityText.setText(R.string.blue_identity)
    }

    override fun applyLevelSeven() {
        firstPart.setImageResource(R.drawable.main_identity_silverleft)
        middlePart.setImageResource(R.drawable.main_identity_silvermiddle)
        lastPart.setImageResource(R.drawable.main_identity_silverright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_silver))
        identityText.setText(R.string.silver_identity)
    }

    override fun applyLevelEight() {
        firstPart.setImageResource(R.drawable.main_identity_goldleft)
        middlePart.setImageResource(R.drawable.main_identity_goldmiddle)
        lastPart.setImageResource(R.drawable.main_identity_goldright)
        identityText.setTextColor(ContextCompat.getColor(context, R.color.identity_gold))
        identityText.setText(R.string.gold_identity)
    }
}
