package app.missioncard

import android.content.Context
import android.graphics.Color
import ext.getColorByName
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix

/** The mission cards' gradient colours: skin colours by name where the skin has them, else the default blues and greys. */
class GradientPalette {

    /** The execute button of a quest that can be done (left to right). */
    fun gradientColors(context: Context): IntArray = intArrayOf(
        context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_left")) ?: Color.parseColor("#5B9BFF"),
        context.getColorByName(addSkinColorSuffix("points_mall_btn_gradient_right")) ?: Color.parseColor("#3D6BFF"),
    )

    /** The button of a quest whose reward can be claimed. */
    fun claimableColors(context: Context): IntArray = intArrayOf(
        context.getColorByName("mission_center_claim_gradient_left") ?: Color.parseColor("#FFB23D"),
        context.getColorByName("mission_center_claim_gradient_right") ?: Color.parseColor("#FF6533"),
    )

    /** The border of a highlighted card. */
    fun accentColors(): IntArray = intArrayOf(Color.parseColor("#FFD37A"), Color.parseColor("#FF8A3D"))

    /** A card's row: bordered cards get a warm tint, the others stay white. */
    fun rowColors(isBorderStyle: Boolean): IntArray =
        if (isBorderStyle) intArrayOf(Color.parseColor("#FFF6E8"), Color.WHITE)
        else intArrayOf(Color.WHITE, Color.WHITE)

    /** A card's title bar. */
    fun headerColors(finished: Boolean): IntArray =
        if (finished) intArrayOf(Color.parseColor("#C4C8D3"), Color.parseColor("#E3E5EB"))
        else intArrayOf(Color.parseColor("#DCE8FF"), Color.WHITE)

    /** The text colour of a quest's label tag ("#RRGGBB"). */
    fun tagColor(label: String): String = when (label.uppercase()) {
        "RECHARGE" -> "#FF6533"
        "CP" -> "#3D7BFF"
        else -> "#6D7693"
    }
}
