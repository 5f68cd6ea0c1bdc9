/*
 * Shows one filter chip per good-road type in a RecyclerView and keeps the chips in step with the
 * shared selection set CasinoLobbyService.currentGoodRoadTypes. Position, view type and stable id
 * all equal the enum ordinal, so ALL at position 0 gets a text chip and every other type gets an
 * icon chip. A click changes the shared set, calls resetCallback, then notifies the affected
 * positions. Rebinding copies membership in the set into itemView.isSelected, which drives the
 * state-list backgrounds and text colours that applyStyle builds.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import fx.applyPadding
import fx.launch
import fx.load
import ext.setSize
import android.graphics.drawable.StateListDrawable
import display.density as scaleFactor
import or.setFontWeight
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.common.ClickTracker
import res.StringResources
import tt.GoodRoadColors
import com.fuzh.vnsx3.vnsxv3.databinding.ItemIconCategoryBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemTextCategoryBinding
import kotlin.math.roundToInt

/** Scales [size] by the screen factor and rounds it; positive sizes below one pixel become one pixel. */
private fun scaledPx(size: Float): Int {
    // Small positive results are raised to one pixel rather than rounded to zero. For example, a
    // size of 0.6 at a factor of 0.75 gives 0.45, which would round to 0 but returns 1. Zero and
    // negative results are rounded unchanged.
    val px = size * scaleFactor()
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/** Scales [size] by the screen factor and rounds it; positive sizes below one pixel become one pixel. */
private fun scaledPx(size: Double): Int {
    // Double overload, used for the 0.6 stroke width, with the same one-pixel floor as the Float
    // version.
    val px = scaleFactor() * size
    return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
}

/** Scales [size] by the screen factor without rounding. */
private fun scaledSize(size: Float): Float = size * scaleFactor()

class GoodRoadCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Stable ids are safe here because getItemId returns each entry's ordinal, which is
        // unique.
        setHasStableIds(true)
    }

    // Invoked after every selection change, before the affected chips are notified.
    var resetCallback: () -> Unit = {}

    // The view type is the position (see getItemViewType), so it maps straight to an enum entry.
    // An out-of-range type yields null and falls through to an icon holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (GoodRoadType.entries.getOrNull(viewType)) {
        GoodRoadType.ALL -> TextViewHolder(ItemTextCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false), parent)
        else -> IconViewHolder(ItemIconCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false), parent)
    }

    // Each position gets its own view type, so the pool only reuses a holder at the same position.
    override fun getItemViewType(position: Int): Int = position

    // Indexes entries directly, so the id always equals the position.
    override fun getItemId(position: Int): Long = GoodRoadType.entries[position].ordinal.toLong()

    override fun getItemCount(): Int = GoodRoadType.entries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodRoadType = GoodRoadType.entries.getOrNull(position) ?: return
        // Setting selection on the root also propagates to its child views, which lets the
        // state-list drawables and the text holder's font-weight check see it.
        holder.itemView.isSelected = CasinoLobbyService.currentGoodRoadTypes.contains(goodRoadType)
        when (holder) {
            is IconViewHolder -> {
                // Styles are rebuilt on each bind, so colours reflect the current GoodRoadColors
                // values.
                holder.applyStyle()
                with(holder.binding) {
                    // For example, LONG_BANKER gives "ic_good_road_type_long_banker" before any
                    // suffixes are added.
                    var iconName = "ic_good_road_type_${goodRoadType.name.lowercase()}"
                    // Only the "ph" skin ships appearance-specific icons
                    if (ThemeManager.currentTheme() == "ph") {
                        // Both appearance styles add the appearance suffix; only NIGHT also adds
                        // the skin colour suffix.
                        iconName = when (ThemeManager.appearanceStyle()) {
                            AppearanceStyle.DAY -> iconName.addAppearanceSuffix()
                            AppearanceStyle.NIGHT -> iconName
                                .addAppearanceSuffix()
                                .addSkinColorSuffixWithNoFilter()
                        }
                    }
                    ivCategory.load(OnlineResourceManager.staticCasinoLobby(iconName))
                    tvCategory.setText(goodRoadType.stringResId)
                }
            }
            is TextViewHolder -> {
                holder.applyStyle()
                with(holder.binding) {
                    tvCategory.setText(goodRoadType.stringResId)
                    tvCategory.setFontWeight(if (tvCategory.isSelected) 500 else 400)
                }
            }
        }
    }

    inner class IconViewHolder(val binding: ItemIconCategoryBinding, private val viewGroup: ViewGroup) : RecyclerView.ViewHolder(binding.root) {
        init {
            with(binding.root) {
                // Fixed chip size of 100 by 32 scaled pixels.
                setSize(scaledPx(100f), scaledPx(32f))
                setOnClickListener { onItemClick(it) }
            }

            with(binding.ivCategory) {
                applyPadding(scaledPx(4f))
            }

            with(binding.tvCategory) {
                setFontWeight(500)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(10f))
                // Text may shrink uniformly in 1 px steps, from 10 scaled pixels down to 1 px, to
                // fit the label.
                setAutoSizeTextTypeUniformWithConfiguration(1, scaledPx(10f), 1, TypedValue.COMPLEX_UNIT_PX)
            }

            // Styling is also applied once from a coroutine on the main dispatcher, launched from
            // the parent view group, in addition to every bind.
            viewGroup.launch(Dispatchers.Main) {
                applyStyle()
            }
        }

        /**
         * Multi-select toggle. ALL is dropped first, then the tapped type is flipped, and ALL is
         * restored if nothing remains. For example, {ALL} becomes {LONG_BANKER} after one tap and
         * returns to {ALL} after a second tap. Position 0 is notified so the ALL chip redraws. If
         * the holder has no adapter position (-1), getOrNull returns null and the click does
         * nothing.
         */
        private fun onItemClick(v: View) {
            ClickTracker.track(v)
            GoodRoadType.entries.getOrNull(bindingAdapterPosition)?.let { goodRoadType ->
                CasinoLobbyService.currentGoodRoadTypes.remove(GoodRoadType.ALL)
                if (CasinoLobbyService.currentGoodRoadTypes.contains(goodRoadType)) {
                    CasinoLobbyService.currentGoodRoadTypes.remove(goodRoadType)
                } else {
                    CasinoLobbyService.currentGoodRoadTypes.add(goodRoadType)
                }
                if (CasinoLobbyService.currentGoodRoadTypes.isEmpty())
                    CasinoLobbyService.currentGoodRoadTypes.add(GoodRoadType.ALL)
                resetCallback()
                notifyItemChanged(0)
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        /**
         * The unselected state uses a plain rounded fill; the selected state adds a stroke around
         * its own fill. The two state sets are mutually exclusive, so their order does not matter.
         */
        fun applyStyle() {
            with(binding.root) {
                background = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = scaledSize(6f)
                        setColor(GoodRoadColors.normalFillColor())
                    })
                    addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = scaledSize(6f)
                        setStroke(scaledPx(0.6), GoodRoadColors.strokeColor())
                        setColor(GoodRoadColors.selectedFillColor())
                    })

                }
            }
            // The two colour states follow the same selected flag as the background.
            binding.tvCategory.setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_selected),
                        intArrayOf(android.R.attr.state_selected)
                    ),
                    intArrayOf(
                        GoodRoadColors.normalTextColor(),
                        GoodRoadColors.selectedTextColor(),
                    )
                )
            )
        }
    }

    inner class TextViewHolder(val binding: ItemTextCategoryBinding, private val viewGroup: ViewGroup) : RecyclerView.ViewHolder(binding.root) {
        init {
            with(binding.root) {
                // The ALL chip is narrower than the icon chips, at 34 by 32 scaled pixels.
                setSize(scaledPx(34f), scaledPx(32f))
                setOnClickListener { onItemClick(it) }
            }

            with(binding.tvCategory) {
                setSize(scaledPx(32f), scaledPx(20f))
                applyPadding(left = scaledPx(11f), right = scaledPx(11f))
                setFontWeight(400)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(12f))
                setAutoSizeTextTypeUniformWithConfiguration(1, scaledPx(10f), 1, TypedValue.COMPLEX_UNIT_PX)
            }

            viewGroup.launch(Dispatchers.Main) {
                applyStyle()
            }
        }

        /**
         * Indices of the old selections are captured before clearing, so those chips can be
         * redrawn as unselected. For example, {LONG_BANKER, PING_PONG} yields [1, 4]; the set
         * becomes {ALL}, and positions 1, 4 and 0 are rebound. When the set was already {ALL},
         * position 0 is notified twice.
         */
        private fun onItemClick(v: View) {
            ClickTracker.track(v)
            val oldSelections = CasinoLobbyService.currentGoodRoadTypes.map { GoodRoadType.entries.indexOf(it) }
            CasinoLobbyService.currentGoodRoadTypes.clear()
            CasinoLobbyService.currentGoodRoadTypes.add(GoodRoadType.ALL)
            resetCallback()
            oldSelections.forEach { notifyItemChanged(it) }
            notifyItemChanged(0)
        }

        /**
         * Same state-list background and text colours as IconViewHolder.applyStyle.
         */
        fun applyStyle() {
            with(binding.root) {
                background = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = scaledSize(6f)
                        setColor(GoodRoadColors.normalFillColor())
                    })
                    addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = scaledSize(6f)
                        setStroke(scaledPx(0.6), GoodRoadColors.strokeColor())
                        setColor(GoodRoadColors.selectedFillColor())
                    })
                }
            }
            binding.tvCategory.setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_selected),
                        intArrayOf(android.R.attr.state_selected)
                    ),
                    intArrayOf(
                        GoodRoadColors.normalTextColor(),
                        GoodRoadColors.selectedTextColor(),
                    )
                )
            )
        }
    }

    // Declaration order fixes each entry's position, id and view type. ALL must stay first,
    // because both click handlers notify position 0 for it and onCreateViewHolder gives only ALL
    // the text holder. stringResId is the label shown on the chip.
    enum class GoodRoadType(val stringResId: Int) {
        ALL(StringResources.good_road_all),
        LONG_BANKER(StringResources.good_road_long_banker),
        LONG_PLAYER(StringResources.good_road_long_player),
        DOUBLE_PATTED(StringResources.good_road_double_patted),
        PING_PONG(StringResources.good_road_ping_pong),
        DOUBLE_1B2P(StringResources.good_road_double_1b2p),
        DOUBLE_1P2B(StringResources.good_road_double_1p2b),
        B_ACROSS_P(StringResources.good_road_b_across_p),
        P_ACROSS_B(StringResources.good_road_p_across_b),
        SEPARATED_B(StringResources.good_road_separated_b),
        SEPARATED_P(StringResources.good_road_separated_p)
    }


}
