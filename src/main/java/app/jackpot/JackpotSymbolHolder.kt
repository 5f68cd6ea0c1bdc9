/*
 * Supplies the separator cell between jackpot digits. createView inflates an image 4 dp wide at
 * the caller's height and keeps its binding, and bindSymbol then chooses the dot or comma picture.
 * createView must be called before bindSymbol, since binding is lateinit.
 */
package app.jackpot

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.fuzh.vnsx3.vnsxv3.databinding.JackpotSymbolBinding
import display.DensityUtils
import holders.BaseSymbolHolder
import holders.SymbolData
import math.MathUtils
import ext.setImageByName
import ext.setSize

class JackpotSymbolHolder : BaseSymbolHolder() {

    lateinit var binding: JackpotSymbolBinding

    override fun createView(viewGroup: ViewGroup, height: Int): ImageView {
        binding = JackpotSymbolBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return binding.root.apply {
            // At density 2.0 the separator is 8 px wide.
            setSize(dp<Int>(4f), height)
        }
    }

    override fun bindSymbol(data: SymbolData) {
        // Only an exact "." selects the dot; any other symbol, such as ",", gets the comma image.
        binding.root.setImageByName("ic_jackpot_${if (data.symbol == ".") "dot" else "comma"}")
    }
}

// Converts dp to pixels in the requested number type; a result between 0 and 1 becomes one pixel.
private inline fun <reified T : Number> dp(value: Float): T {
    val px = value * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
