/*
 * Builds a fixed help screen. The fragment gets its binding from a factory in INFLATE mode, and
 * setupView pads and spaces the top, info and bottom sections. It then appends six icon-and-text
 * rows to infoContainer, alternating checked items with notes. addInfoRow builds each row in code
 * and picks its icon, text size, color and bottom margin from isCheck and lastItem. Every size
 * goes through the file-private dpToPx, so spacing scales with screen density.
 */
package app.ui.agentinfo

import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import math.MathUtils
import fx.ViewUtils
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import display.DensityUtils
import res.AppDrawables
import ro.AppStyles
import res.StringResources
import com.fuzh.vnsx3.vnsxv3.databinding.AgentInfoHelperBinding

internal class AgentInfoHelperFragment :
    BaseBindingFragment<AgentInfoHelperBinding>() {
    override val binding: AgentInfoHelperBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            AgentInfoHelperBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }


    /**
     * Rows appear in call order because addInfoRow always appends to the end of infoContainer.
     * Only the final note passes lastItem, which removes its bottom margin so that the container's
     * 16dp bottom padding closes the list.
     */
    override fun AgentInfoHelperBinding.setupView() {
        topLayout.setPadding(0, 0, 0, 16.dpToPx<Int>())
        infoContainer.setPadding(10.dpToPx<Int>(), 16.dpToPx<Int>(), 14.dpToPx<Int>(), 16.dpToPx<Int>())
        ViewUtils.setMargins(infoContainer, 12.dpToPx<Int>(), 16.dpToPx<Int>(), 12.dpToPx<Int>(), 0)
        bottomLayout.setPadding(0, 16.dpToPx<Int>(), 0, 16.dpToPx<Int>())
        ViewUtils.setMargins(bottomLayout, 12.dpToPx<Int>(), 8.dpToPx<Int>(), 12.dpToPx<Int>(), 0)


        addInfoRow(
            getString(StringResources.agentInfoCheckedFirst),
            isCheck = true
        )
        addInfoRow(
            getString(StringResources.agentInfoNoteFirst),
            isCheck = false
        )
        addInfoRow(
            getString(StringResources.agentInfoCheckedSecond),
            isCheck = true
        )
        addInfoRow(
            getString(StringResources.agentInfoNoteSecond),
            isCheck = false
        )
        addInfoRow(
            getString(StringResources.agentInfoCheckedThird),
            isCheck = true
        )
        addInfoRow(
            getString(StringResources.agentInfoNoteLast),
            isCheck = false,
            lastItem = true
        )
    }

    /**
     * Nothing clears infoContainer first, so running setupView again on the same binding would add
     * a second set of six rows.
     */
    fun AgentInfoHelperBinding.addInfoRow(string: String, isCheck: Boolean, lastItem: Boolean = false){

        val itemLayout = LinearLayout(context)
        itemLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemLayout.orientation = LinearLayout.HORIZONTAL
        itemLayout.gravity = Gravity.TOP
        val itemImage = ImageView(context)
        // The MATCH_PARENT values here are followed by setWidth and setHeight, each given 16dp.
        itemImage.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        ViewUtils.setWidth(itemImage, 16.dpToPx<Int>())
        ViewUtils.setHeight(itemImage, 16.dpToPx<Int>())
        itemImage.adjustViewBounds = true
        val itemT = TextView(context)
        itemT.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemT.text = string

        ViewUtils.setMargins(itemT, 10.dpToPx<Int>(), 0, 0, 0)
        // The appearance is applied before the branch below, so the textSize and color set there
        // take precedence over it.
        itemT.setTextAppearance(AppStyles.infoTextAppearance)
        // Checked rows always get a 12dp bottom gap and ignore lastItem. Notes get 24dp, or no gap
        // when they are the last item.
        if (isCheck){
            ViewUtils.setMargins(itemLayout, 0, 0, 0, 12.dpToPx<Int>())
            itemImage.setImageResource(AppDrawables.agentInfoCheckIcon)
            // The one-argument textSize setter uses sp, so this text follows the user's font
            // scale.
            itemT.textSize = 14f
            itemT.setTextColor(Color.parseColor("#3E4558"))
        }else{
            if (lastItem){
                ViewUtils.setMargins(itemLayout, 0, 0, 0, 0)
            }else{
                ViewUtils.setMargins(itemLayout, 0, 0, 0, 24.dpToPx<Int>())
            }
            itemImage.setImageResource(AppDrawables.agentInfoTipIcon)
            itemT.textSize = 12f
            itemT.setTextColor(Color.parseColor("#993E4558"))
        }

        itemLayout.addView(itemImage)
        itemLayout.addView(itemT)

        infoContainer.addView(itemLayout)

    }



    companion object {
        val TAG: String = AgentInfoHelperFragment::class.java.simpleName
    }
}

// Converts a dp value to pixels in the requested number type; positive values below one pixel become one pixel
private inline fun <reified T : Number> Number.dpToPx(): T {
    // For example, 16dp at density 2.75 gives 44.0px.
    val px = toFloat() * DensityUtils.density()
    // Float and Double return the raw product. Other number types, such as Short, reach the else
    // branch and throw.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // For example, 0.2dp at density 2 gives 0.4px, which becomes 1 instead of rounding to 0.
        // Zero and negative results are rounded without this floor.
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
