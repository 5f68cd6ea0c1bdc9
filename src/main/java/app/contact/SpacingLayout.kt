/*
 * Sets fixed dp spacing for a service-selection dialog and its list, leaving visual styling to
 * subclasses through the abstract style methods. applyLayout changes two top margins through a
 * cloned ConstraintSet, sets sizes and paddings directly, then attaches SpacingDecoration once.
 * layoutContactItem sizes a single row.
 */
package app.contact

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import app.databinding.CardBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogServiceSelectBinding
import ext.getLastPosition
import ext.setHeight
import ext.setMargins
import kotlin.math.roundToInt
import display.DensityUtils

// Converts dp to px; values between 0 and 1 px are kept at 1 px.
private fun Number.dpToPx(): Int {
    val px = toFloat() * DensityUtils.density()
    // For example, 0.5 dp at density 1.5 is 0.75 px, which is kept at 1 px rather than rounding to
    // 0. Zero and negative values pass through unchanged.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

abstract class SpacingLayout {
    open fun applyLayout(binding: DialogServiceSelectBinding) {
        // Constraints
        val constraintSet = ConstraintSet()
        // Cloning copies the current constraints, so applyTo later changes only these two margins
        // instead of wiping the others.
        constraintSet.clone(binding.cl)

        constraintSet.setMargin(binding.ivBg.id, ConstraintSet.TOP, 72.dpToPx())
        constraintSet.setMargin(binding.rvList.id, ConstraintSet.TOP, 72.dpToPx())
        // Margins set on the ConstraintSet have no effect until it is applied back to the layout.
        constraintSet.applyTo(binding.cl)

        // Heights and margins
        binding.ivTopBg.setHeight(72.dpToPx())
        val viewCard = binding.vContent
        viewCard.setMargins(top = 84.dpToPx())

        // Paddings
        val standardPadding = 12.dpToPx()
        viewCard.setPadding(standardPadding, standardPadding, standardPadding, standardPadding)
        val cardMargin = 16.dpToPx()
        binding.rvList.setPadding(cardMargin, standardPadding, cardMargin, cardMargin)

        // ItemDecoration
        if (binding.rvList.itemDecorationCount == 0) {
            binding.rvList.addItemDecoration(SpacingDecoration())
        }
    }

    // Spaces items apart, with no gap above the first item or below the last one.
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)

            // Each inner item gets 6 dp above and below, so neighbours sit 12 dp apart. In a
            // three-item list, only the middle item gets both gaps.
            outRect.top = if (position != 0) 6.dpToPx() else 0
            outRect.bottom = if (position != parent.getLastPosition()) 6.dpToPx() else 0
        }
    }

    open fun layoutContactItem(
        viewGroup: View,
        ivIcon: ImageView,
        tvContact: TextView
    ) {
        viewGroup.setHeight(34.dpToPx())
        ivIcon.setMargins(8.dpToPx())
        tvContact.setMargins(end = 5.dpToPx())
    }

    abstract fun styleTopBackground(ivTopBg: ShapeableImageView)
    abstract fun styleIcon(ivIcon: ImageView)
    abstract fun styleHeader(binding: CardBinding)
    abstract fun styleTitle(tvTitle: TextView)
    abstract fun styleAvatar(ivAvatar: ImageView)
}
