/*
 * Supplies one digit cell of the jackpot number. createView inflates the layout, keeps its
 * binding, and fixes the image at 20 dp wide by the caller's height. setJackpotIcon later picks
 * the image by a name built from the given string. createView has to run first, because binding is
 * lateinit.
 */
package app.jackpot

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.fuzh.vnsx3.vnsxv3.databinding.JackpotNumberBinding
import display.DensityUtils
import holders.BaseJackpotHolder
import math.MathUtils
import ext.setImageByName
import ext.setSize

class JackpotDigitHolder : BaseJackpotHolder() {

    lateinit var binding: JackpotNumberBinding

    override fun setJackpotIcon(data: String) {
        // The digit string goes straight into the resource name, so "7" asks for ic_jackpot_7.
        binding.ivNum.setImageByName("ic_jackpot_$data")
    }

    override fun createView(viewGroup: ViewGroup, height: Int): ImageView {
        binding = JackpotNumberBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        binding.ivNum.setSize(dp<Int>(20f), height)
        return binding.root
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
