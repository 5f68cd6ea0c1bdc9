/*
 * Shows a list of title/value rows whose sizes, padding and colors are scaled by screen density
 * and follow the current theme. Each holder styles its title, divider and value once, when it is
 * created, and binding only sets the text and a striped row background. setItems replaces the
 * whole list and redraws every row. Under the "ph" theme, colors are looked up by suffixed
 * resource name and become 0 when the lookup gives null; otherwise fixed hex colors are used.
 */
package app.cards

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fx.ViewUtils
import ext.getColorByName as getColorOrNull
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.databinding.ItemCardBinding

/**
 * Converts a scaled pixel value to the requested number type.
 * Int and Long results round positive values below one up to one.
 */
private inline fun <reified T : Number> Float.toPixels(): T =
    when (T::class) {
        Float::class -> this as T
        Double::class -> toDouble() as T
        // Only values between zero and one are raised, so a negative value such as -0.4 still
        // rounds to 0.
        Int::class -> (if (this > 0f && this < 1f) 1f else this).roundToInt() as T
        Long::class -> (if (this > 0f && this < 1f) 1f else this).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }

class CardListAdapter : RecyclerView.Adapter<CardListAdapter.CardViewHolder>() {

    class CardViewHolder(val binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The theme is read only here, so a recycled holder keeps the text and divider colors from
         * when it was created.
         */
        init {
            binding.title.apply {
                ViewUtils.setWidth(this, (115 * DensityUtils.density()).toPixels<Int>())
                DensityUtils.setFontWeight(this, 400)
                setPadding((10 * DensityUtils.density()).toPixels(), (8 * DensityUtils.density()).toPixels(), (10 * DensityUtils.density()).toPixels(), (8 * DensityUtils.density()).toPixels())
                // Sizing in pixels times density follows the screen density but not the user's
                // font scale; at density 2 the text is 24 px.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.density())
                setTextColor(if (ThemeManager.currentTheme() == "ph") context.getColorOrNull("ph_primary_text".addAppearanceSuffix()) ?: 0 else Color.parseColor("#373D4D"))
            }

            binding.divider.apply {
                // At density 0.75 the divider is 0.75 px before conversion, which the rounding
                // raises to 1 px.
                ViewUtils.setWidth(this, (1 * DensityUtils.density()).toPixels<Int>())
                setBackgroundColor(if (ThemeManager.currentTheme() == "ph") context.getColorOrNull("ph_all_item_divider".addAppearanceSuffix()) ?: 0 else Color.parseColor("#E5EAEC"))
            }

            binding.value.apply {
                DensityUtils.setFontWeight(this, 400)
                setPadding((10 * DensityUtils.density()).toPixels(), (8 * DensityUtils.density()).toPixels(), (10 * DensityUtils.density()).toPixels(), (8 * DensityUtils.density()).toPixels())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.density())
                setTextColor(if (ThemeManager.currentTheme() == "ph") context.getColorOrNull("ph_primary_text".addAppearanceSuffix()) ?: 0 else Color.parseColor("#373D4D"))
            }
        }
    }
    /**
     * setItems copies the caller's pairs in here, so later changes to the caller's list do not
     * change the rows.
     */
    private val items = mutableListOf<Pair<String, String>>()

    fun setItems(list: List<Pair<String, String>>) {
        items.clear()
        items.addAll(list)
        // Every visible row is rebound, with no item animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = ItemCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val (title, value) = items[position]
        // This is set on every bind so that reused holders get the right stripe: even positions
        // (0, 2, …) use the first color and odd positions use the second.
        holder.binding.root.setBackgroundColor(if (ThemeManager.currentTheme() == "ph") holder.binding.root.context.getColorOrNull((if (position % 2 == 0) "ph_main_card" else "ph_theme_skin_design_2").addAppearanceSuffix().addSkinColorSuffix()) ?: 0 else if (position % 2 == 0) Color.parseColor("#F6F8FC") else Color.WHITE)
        holder.binding.title.apply {
            text = title
        }
        holder.binding.value.apply {
            text = value
        }
    }

    override fun getItemCount(): Int = items.size
}
