/*
 * Renders a table in a RecyclerView: adapter position 0 is a header with two column titles, and
 * each later position shows one category name beside a wrapping row of chips, one chip per code.
 * Data row positions map to items[position - 1], which is why getItemCount adds one. updateData
 * replaces the whole list and redraws every row. A chip's label comes from GameConfigManager
 * lookups: by game code for the CP category, or by the part of the code before "#" for the others.
 */
package app.home.category

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout

import com.fuzh.vnsx3.vnsxv3.databinding.ItemCategoryBinding

import or.dp

import fx.applyPadding
import ext.updateSize

import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory

import res.StringResources

class GameCategoryAdapter :
    RecyclerView.Adapter<GameCategoryAdapter.CategoryViewHolder>() {

    /**
     * Holds the data rows only; the header has no entry, so item i is drawn at adapter position i
     * + 1.
     */
    val items = mutableListOf<GameCategoryItem>() // 数据源

    /**
     * 创建viewholder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CategoryViewHolder(binding)
    }

    /**
     * 刷新数据源的方法
     */
    fun updateData(newData: List<GameCategoryItem>) {
        // Copies the new entries into this list rather than keeping the caller's list, then asks
        // every visible row, header included, to rebind.
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * viewholder的样式
     */
    inner class CategoryViewHolder(val binding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, so it holds only styling that is the same for the header and data
         * rows; bind does not repeat it.
         */
        init {
            binding.bgView.updateSize(width = 1.dp)
            binding.bgView.setBackgroundColor("#F0F0F0".toColorInt())

            binding.flexboxLayout.applyPadding(
                left = 15.dp,
                right = 15.dp,
                bottom = 9.dp
            )
        }

        /**
         * 根据位置（表头或数据行）设置对应的样式
         */
        fun bind() {
            // Holders are recycled between the header and data rows, so each branch must reset
            // everything the other one changes: height, background, visibility of both views, and
            // text style.
            if (bindingAdapterPosition == 0) { // 第一个item
                // 大改变
                binding.root.updateSize(height = 48.dp)
                binding.root.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // The radii come in x,y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so only the top two corners get a 4dp rounding.
                    cornerRadii = floatArrayOf(
                        4.dp<Float>(),
                        4.dp<Float>(),
                        4.dp<Float>(),
                        4.dp<Float>(),
                        0f,
                        0f,
                        0f,
                        0f
                    )
                    setStroke(1.dp, "#F0F0F0".toColorInt())
                    setColor("#FFFFFF".toColorInt())
                }
                // 小组件改变
                binding.tvGameVenue.isVisible = true
                // The chips of an earlier data row stay inside the hidden flexbox; they are
                // cleared only when the holder is next bound as a data row.
                binding.flexboxLayout.isVisible = false
                // 小组件改变-文字
                binding.tvCategory.apply {
                    text = binding.root.context.getString(StringResources.header_category)
                    setTextColor("#993E4558".toColorInt())
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                    // From API 28, the weight overload sets a numeric weight of 400, which is
                    // regular. Older versions fall back to the NORMAL style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface =
                            Typeface.create(typeface, 400, false)
                    } else {
                        typeface = Typeface.create(typeface, Typeface.NORMAL)
                    }
                }
                binding.tvGameVenue.apply {
                    text = binding.root.context.getString(StringResources.header_game_venue)
                    setTextColor("#993E4558".toColorInt())
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface =
                            Typeface.create(typeface, 400, false)
                    } else {
                        setTypeface(typeface, Typeface.NORMAL)
                    }
                }

            } else {// 其他item
                // 大改变
                if (bindingAdapterPosition % 2 == 1) {
                    binding.root.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setStroke(1.dp, "#F7F7F7".toColorInt())
                        setColor("#F7F7F7".toColorInt())
                    }
                } else {
                    binding.root.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setStroke(1.dp, "#F7F7F7".toColorInt())
                        setColor("#FFFFFF".toColorInt())
                    }
                }
                // -2 is WRAP_CONTENT; it undoes the fixed 48dp height this holder may still carry
                // from being the header. Changing the field does not trigger a layout pass by
                // itself, hence requestLayout.
                binding.root.layoutParams.height = -2
                binding.root.requestLayout()

                binding.tvGameVenue.isVisible = false
                binding.flexboxLayout.isVisible = true

                // 内容加载
                binding.flexboxLayout.removeAllViews()
                binding.tvCategory.apply {
                    // Subtracts one because position 0 is the header.
                    text = localizeCategory(items[bindingAdapterPosition - 1].category)
                    setTextColor(
                        "#3E4558".toColorInt()
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface =
                            Typeface.create(typeface, 700, false)
                    } else {
                        setTypeface(typeface, Typeface.BOLD)
                    }
                }

                items[bindingAdapterPosition - 1].codes.forEach { code ->
                    val c = binding.root.context
                    val tvItem = TextView(c).apply {
                        // The branch compares localized text, so any category whose text equals
                        // the CP string takes the game-name lookup. Otherwise, "abc#12" splits
                        // into two parts and shows the firm name for "abc", while a code with no
                        // "#" is shown as is. A missing map or firm gives null, which leaves the
                        // chip with no text.
                        text = if (localizeCategory(items[bindingAdapterPosition - 1].category)
                            == binding.root.context.getString(StringResources.category_cp)
                        ) {
                            val entity = GameConfigManager.getGameDataByCode(code)
                            if (entity != null) {
                                entity.name
                            } else {
                                code
                            }
                        } else {
                            val splitArray = code.split("#")
                            if (splitArray.size > 1) {
                                GameConfigManager.thirdGameData?.gameFirmMap?.get(
                                    splitArray.first()
                                )?.firmName
                            } else {
                                code
                            }

                        }
                    }
                    tvItem.apply {
                        // Keeps short labels at least 38dp wide.
                        minWidth = 38.dp
                    }

                    val gradientDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 4.dp<Float>()
                        // The code "all" gets an orange fill with orange text; every other code
                        // gets the blue pair below.
                        if (code == "all") {
                            setColor("#FFDABB".toColorInt())
                        } else {
                            setColor("#E3EDFF".toColorInt())
                        }
                    }
                    tvItem.background = gradientDrawable

                    if (code == "all") {
                        tvItem.setTextColor("#FF7300".toColorInt())
                    } else {
                        tvItem.setTextColor("#5078FF".toColorInt())

                    }
                    tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
                    tvItem.gravity = Gravity.CENTER
                    // Padding is horizontal only; the height is fixed at 22dp by the layout
                    // params, and gravity centres the label vertically.
                    tvItem.setPadding(8.dp, 0, 8.dp, 0)
                    val layoutParams = FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        22.dp
                    ).apply {
                        // Adds 9dp above each chip. Together with the flexbox's 9dp bottom padding
                        // from init, this spaces the chip rows evenly.
                        topMargin = 9.dp
                        rightMargin = 8.dp
                    }
                    tvItem.layoutParams = layoutParams

                    binding.flexboxLayout.addView(tvItem)
                }
            }

        }

        /**
         * Matches on enum constant names through .name, plus the literals "ALL" and "ES", and maps
         * each to a string resource. Any other value is returned unchanged. For example, "ES"
         * gives the category_es text, while "XYZ" is shown as "XYZ".
         */
        fun localizeCategory(rawCategory: String): String {
            return when (rawCategory) {
                "ALL" -> binding.root.context.getString(StringResources.category_all)
                HomeFirstLevelMenuCategory.GameMenu.SP.name -> binding.root.context.getString(
                    StringResources.category_sp
                )

                HomeFirstLevelMenuCategory.GameMenu.DZ.name -> binding.root.context.getString(
                    StringResources.category_dz
                )

                HomeFirstLevelMenuCategory.GameMenu.LIVE.name -> binding.root.context.getString(
                    StringResources.category_live
                )

                HomeFirstLevelMenuCategory.GameMenu.MINI.name -> binding.root.context.getString(
                    StringResources.category_mini
                )

                HomeFirstLevelMenuCategory.Other.OTHER.name -> binding.root.context.getString(
                    StringResources.category_other
                )

                HomeFirstLevelMenuCategory.GameMenu.QP.name -> binding.root.context.getString(
                    StringResources.category_qp
                )

                HomeFirstLevelMenuCategory.Other.RECHARGE.name -> binding.root.context.getString(
                    StringResources.category_recharge
                )

                HomeFirstLevelMenuCategory.GameMenu.CP.name -> binding.root.context.getString(
                    StringResources.category_cp
                )

                HomeFirstLevelMenuCategory.GameMenu.BY.name -> binding.root.context.getString(
                    StringResources.category_by
                )

                HomeFirstLevelMenuCategory.GameMenu.DJ.name -> binding.root.context.getString(
                    StringResources.category_dj
                )

                "ES" -> binding.root.context.getString(StringResources.category_es)
                else -> rawCategory
            }
        }


    }


    /**
     * bind viewholder
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // The position argument is not used; bind reads bindingAdapterPosition itself.
        holder.bind()
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, so only the header is shown.
        return items.size + 1 //数据源数量
    }

}
