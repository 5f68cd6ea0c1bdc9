/*
 * Adds a top gap above every RecyclerView item except the one at adapter position 0. The gap is
 * DensityUtils.density() pixels, rounded to a whole number through NumberRounding.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import math.NumberRounding
import display.DensityUtils
import kotlin.reflect.KClass

class VietnamBetSpacingDecoration : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // A view being removed reports position -1, which is not 0, so it also gets the gap.
        if (parent.getChildAdapterPosition(view)!=0){
            // 1dp换算为像素，不足1像素按1像素取整
            val px = 1 * DensityUtils.density()
            // The type is fixed to Int::class, so only the Int branch of the when below ever runs.
            val type: KClass<*> = Int::class
            val offset: Number = when (type) {
                Float::class -> px
                Double::class -> px.toDouble()
                // Values strictly between 0 and 1 are raised to 1 before rounding, so a density of
                // 0.75 still gives a 1-pixel gap.
                Int::class -> NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px)
                Long::class -> NumberRounding.roundToLong(if (px > 0f && px < 1f) 1f else px)
                else -> throw IllegalStateException("Type not supported")
            }
            outRect.top= offset.toInt()
        }
    }

}
