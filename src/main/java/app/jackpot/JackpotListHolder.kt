/*
 * Builds the row that hosts the jackpot's cells. createRecyclerView inflates a layout whose root
 * is an UntouchableRecyclerView and passes that view to the base class through bindRecyclerView.
 * It then gives the view the caller's height and 2 dp margins on both sides.
 */
package app.jackpot

import android.view.LayoutInflater
import android.view.ViewGroup
import com.fuzh.vnsx3.vnsxv3.databinding.JackpotListBinding
import display.DensityUtils
import holders.BaseRecyclerHolder
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.UntouchableRecyclerView
import ext.setHeight
import ext.setMargins

class JackpotListHolder : BaseRecyclerHolder() {

    override fun createRecyclerView(viewGroup: ViewGroup, height: Int): UntouchableRecyclerView {
        val binding = JackpotListBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        bindRecyclerView(binding.root)
        return binding.root.apply {
            setHeight(height)
            // At density 1.5, 2 dp is 3.0 px on each side; only a density below 0.5 would bring
            // the one-pixel floor into play.
            setMargins(start = dp<Int>(2f), end = dp<Int>(2f))
        }
    }


}

// Converts dp to pixels in the requested number type; a result between 0 and 1 becomes one pixel.
private inline fun <reified T : Number> dp(value: Float): T {
    val px = DensityUtils.getDensity() * value
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
