/*
 * Styles a customer-service dialog and its parts in code, using rounded GradientDrawable
 * backgrounds, fixed text colors, online images and sizes converted from dp by the private dp
 * helper. applyLayout rewires the dialog's ConstraintLayout. It edits constraints on the existing
 * background and list, then adds a title TextView. Because that view must already be a child
 * before it can be constrained, it is positioned in a second ConstraintSet pass. Finally a spacing
 * decoration is added to the list once.
 */
package app.push

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import app.extensions.colorRes
import app.extensions.lastIndex
import app.extensions.loadOnlineImage
import ext.setHeight
import ext.setMargins

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import app.contact.SpacingLayout

import display.DensityUtils

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter

import res.StringResources

import app.databinding.CardBinding
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogServiceSelectBinding

/**
 * Converts a dp value to pixels of the requested number type.
 * Integral results round values between 0 and 1 px up to 1.
 */
private inline fun <reified T : Number> Int.dp(): T {
    // Pixels are dp times screen density. For example, 3 dp at density 2.625 gives 7.875 px, which
    // rounds to 8 for Int or Long.
    val px = this * DensityUtils.density()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // A fraction between 0 and 1 is raised to 1 so a tiny nonzero size does not round to 0,
        // e.g. 1 dp at density 0.4 gives 0.4, then 1. Zero and negative values are not raised.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

open class CustomerServiceStyler : SpacingLayout() {

    override fun styleIcon(imageView: ImageView) {
        val icDrawable =GradientDrawable().apply {
            cornerRadius = 12.dp<Float>()
            // The two colors form a gradient from white to light grey, top to bottom by default.
            colors = intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#F7F7F7"))
        }
        imageView.background = icDrawable
    }

    override fun styleTitle(textView: TextView) {
        textView.setTextColor(Color.parseColor("#4A525E"))
        val titleDrawable =GradientDrawable().apply {
            cornerRadius = 8.dp<Float>()
            setColor(Color.WHITE)
        }
        textView.background = titleDrawable
    }

    override fun styleHeader(binding: CardBinding) {
        val card = binding.root

        val bgDrawable = GradientDrawable().apply {
            cornerRadius = 8.dp<Float>()

            setColor(Color.WHITE)
        }
        card.background = bgDrawable

        binding.tvTitle.setTextColor(Color.parseColor("#0D2245"))

        binding.tvAction.apply {
            setTextColor(Color.WHITE)

            val textDrawable =
                GradientDrawable().apply {
                    cornerRadius = 12.dp<Float>()

                    // If colorRes finds no color, 0 is used, which is a fully transparent color.
                    setColor(
                        context.colorRes(addSkinColorSuffixWithNoFilter("skinAccentSelect")) ?: 0
                    )
                }

            background = textDrawable
        }

    }

    override fun styleAvatar(imageView: ImageView) {
        // The image name gets the skin color suffix, so the avatar follows the current skin.
        imageView.loadOnlineImage(
            OnlineResourceManager.staticCustomerService(addSkinColorSuffixWithNoFilter("ic_CSKH"))
        )
    }
    override fun layoutContactItem(
        viewGroup: View,
        ivIcon: ImageView,
        tvContact: TextView
    ) {
        viewGroup.setHeight(40.dp<Int>())

        ivIcon.setMargins(
            12.dp<Int>()
        )

        tvContact.apply {
            setMargins(
                right = 12.dp<Int>()
            )
        }
    }
    override fun applyLayout(binding: DialogServiceSelectBinding) {

        val root = binding.cl
        val constraintSet = ConstraintSet()
        // Cloning copies every existing constraint, so applyTo below changes only what is edited
        // here.
        constraintSet.clone(root)
        // The old top anchor is cleared before the new one is connected, so the background hangs
        // from the parent top alone.
        constraintSet.clear(binding.ivBg.id, ConstraintSet.TOP)
        constraintSet.connect(
            binding.ivBg.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.setMargin(
            binding.ivBg.id,
            ConstraintSet.TOP,
            72.dp<Int>()
        )
        constraintSet.setMargin(
            binding.rvList.id,
            ConstraintSet.TOP,
            72.dp<Int>()
        )
        // This is applied before the new view is added, so this set never refers to it.
        constraintSet.applyTo(root)
        val btnRecharge = TextView(root.context)
        // ConstraintSet addresses views by id, so the new view needs a generated id before it can
        // be connected.
        btnRecharge.id = View.generateViewId()
        btnRecharge.layoutParams =
            ConstraintLayout.LayoutParams(
                140.dp<Int>(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        btnRecharge.setMargins(
            20.dp<Int>(),
            32.dp<Int>()
        )
        // The size is given in pixels already converted from dp, so it stays at 20 dp and is not
        // scaled by the user's font size.
        btnRecharge.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.dp<Float>())
        btnRecharge.typeface =
            Typeface.create(
                "sans-serif-medium",
                Typeface.NORMAL
            )
        btnRecharge.includeFontPadding = false
        btnRecharge.setTextColor(Color.parseColor("#0D2245"))
        btnRecharge.text =
            btnRecharge.context.getString(StringResources.headerTitle)
        // The view must be a child of root before cs2 clones it. Otherwise the clone has no entry
        // for its id.
        root.addView(btnRecharge)
        // This second set pins the new title to the parent's top and start.
        val cs2 = ConstraintSet()
        cs2.clone(root)
        cs2.connect(
            btnRecharge.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        cs2.connect(
            btnRecharge.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        cs2.applyTo(root)
        val navScrollView = binding.ivBg
        navScrollView.apply {
            setMargins(
                top = 24.dp<Int>()

            )
        }
        val imgTitle = binding.ivTopBg
        imgTitle.setHeight(
            184.dp<Int>()
        )
        val heroSlogan = binding.vContent
        heroSlogan.setMargins(
            top = 84.dp<Int>()
        )
        val contentPadding = 12.dp<Int>()
        // The same 12 dp padding is used on all four sides.
        heroSlogan.setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
        val recyclerView = binding.rvList
        recyclerView.setPadding(
            16.dp<Int>(),
            12.dp<Int>(),
            16.dp<Int>(),
            16.dp<Int>()
        )

        // The count check stops repeated calls from stacking decorations, which would multiply the
        // spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(ItemSpacingDecoration())
        }
    }
    override fun styleTopBackground(
        imageView: ShapeableImageView
    ) {
        imageView.loadOnlineImage(
            OnlineResourceManager.staticCustomerService("CSKH_top_background")
        )
    }
    /**
     * Adds 4 dp above every item except the first and 4 dp below every item except the last. With
     * three items the offsets are 0/4, 4/4 and 4/0, giving 8 dp between neighbours and none at the
     * ends.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // For a view being removed this can be RecyclerView.NO_POSITION (-1), which is not 0,
            // so it still gets the top gap.
            val pos = parent.getChildAdapterPosition(view)

            outRect.top =
                if (pos != 0) 4.dp<Int>()
                else 0

            // When this is null, no item matches the last index, so every item, the last one
            // included, gets a bottom gap.
            val lastIndex = parent.lastIndex()

            outRect.bottom =
                if (lastIndex != null && pos == lastIndex) 0
                else 4.dp<Int>()
        }
    }
}
