/*
 * Shows a list of user notices in a RecyclerView, one row per notice with an index badge, a title,
 * an amount and background and symbol images chosen by the notice's popup type. setData replaces
 * the adapter's list and triggers a full rebind. onCreateViewHolder inflates a row whose view
 * sizes, margins and text styles are set once from dp values, and onBindViewHolder fills it from
 * the item at that position. Tapping a row reports the click through trackClick, then passes the
 * notice to the onItemClick callback.
 */
package ui.notice

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.formatMoney
import app.common.trackClick
import wm.StringRes
import com.fuzh.vnsx3.vnsxv3.databinding.ItemNoticeBinding
import display.screenDensity
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import fx.load
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName

/**
 * Converts a dp value to pixels in the requested number type.
 * Positive values below one pixel are rounded up to one for the integer types.
 */
private inline fun <reified T : Number> Float.dpToPx(): T {
    // For example, with a density of 2.0, 0.3f gives 0.6 px, which becomes 1 as Int, while 0f
    // stays 0 and negative values are rounded normally.
    val px = this * screenDensity()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * onItemClick receives the bound notice each time a row is tapped.
 */
class NoticeAdapter(
    val onItemClick: (TimelineOutput.UserNotice) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows read this list by position, and only setData changes it.
     */
    private val items = mutableListOf<TimelineOutput.UserNotice>()

    /**
     * Inner so that bind can read the adapter's items, its callback and setTitleText.
     */
    inner class NoticeViewHolder(
        private val binding: ItemNoticeBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        // Runs once per created holder, so these pixel sizes and margins stay on the views while
        // the holder is recycled; text and images are set in bind.
        init {
            binding.apply {
                ivBg.setSize((252f).dpToPx<Int>(), (40f).dpToPx<Int>())
                tvIndex.apply {
                    setSize((10f).dpToPx<Int>(), (10f).dpToPx<Int>())
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, (10f).dpToPx<Float>())
                    // Font weights can only be set from API 28 on
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface = Typeface.create(typeface, 858, true)
                    } else {
                        setTypeface(null, Typeface.BOLD_ITALIC)
                    }
                    setTextColorByName("white")
                }
                tvTitle.apply {
                    setMargins(start = (20f).dpToPx<Int>())
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, (12f).dpToPx<Float>())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        this.typeface = Typeface.create(this.typeface, 700, false)
                    } else {
                        setTypeface(null, Typeface.BOLD)
                    }
                }
                tvAmount.apply {
                    setMargins(end = (13f).dpToPx<Int>())
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, (14f).dpToPx<Float>())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface = Typeface.create(typeface, 510, false)
                    } else {
                        setTypeface(null, Typeface.BOLD)
                    }
                    setTextColorByName("my_notices_item_amount")
                }

                ivAmountSymbol.apply {
                    setSize((16f).dpToPx<Int>(), (16f).dpToPx<Int>())
                    setMargins(end = (2f).dpToPx<Int>())
                }

            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(pos: Int) {
            // Reads the item at the position passed from onBindViewHolder, which must lie within
            // items.
            val item = items[pos]

            // The listener is replaced on each bind, so a recycled row reports the notice it
            // currently shows.
            binding.root.setOnClickListener {
                it.trackClick()
                onItemClick(item)
            }
            binding.apply {

                val popupType = item.popupType
                // Types 2, 4, 5 and 6 each have their own background; any other type, including
                // null, falls back to img_bg_increment.
                ivBg.load(
                    OnlineResourceManager.staticMyNotices(
                        "vn",
                        when (popupType) {
                            4 -> "img_bg_won"
                            2 -> "img_bg_reduction"
                            5 -> "img_bg_bonus"
                            6 -> "img_bg_points"
                            else -> "img_bg_increment"
                        }
                    )
                )

                tvTitle.apply {
                    // A null type is passed as 0, which maps to an empty title; types 1 to 6 each
                    // have their own string.
                    setTitleText(this, popupType ?: 0)
                    setTypeface(null, Typeface.BOLD)
                    // Titles for types 2, 4, 5 and 6 are white; every other type, including null,
                    // uses the my_notices_item_title colour.
                    setTextColorByName(
                        if (popupType != 2
                            && popupType != 4
                            && popupType != 5
                            && popupType != 6
                        ) "my_notices_item_title"
                        else "white"
                    )
                }

                // Shows a 1-based rank, so position 0 reads "1".
                tvIndex.text = (pos + 1).toString()

                // A null amount sets empty text, so a recycled row does not keep the previous
                // amount.
                tvAmount.text = item.popupAmount?.formatMoney()?.toString() ?: ""

                // Symbol keys follow the same type values as the background; any other type uses
                // icon_increment.
                ivAmountSymbol.load(
                    OnlineResourceManager.staticMyNotices(
                        "vn",
                        when (popupType) {
                            2 -> "icon_reduction"
                            4 -> "icon_won_increment"
                            5 -> "img_bg_bonus_symbol"
                            6 -> "img_bg_points_symbol"
                            else -> "icon_increment"
                        }
                    )
                )

            }
        }

    }

    private fun setTitleText(
        it: TextView,
        i: Int
    ) {
        // Any value outside 1 to 6 gives an empty title.
        it.text = when (i) {
            6 -> {
                it.context.getString(StringRes.noticeTitlePoints)
            }

            5 -> {
                it.context.getString(StringRes.noticeTitleBonus)
            }

            4 -> {
                it.context.getString(StringRes.noticeTitleWon)
            }

            3 -> {
                it.context.getString(StringRes.noticeTitleType3)
            }

            2 -> {
                it.context.getString(StringRes.noticeTitleReduction)
            }

            1 -> {
                it.context.getString(StringRes.noticeTitleType1)
            }

            else -> ""
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<TimelineOutput.UserNotice>) {
        // Copies the entries, so later changes to the passed list don't reach the adapter; an
        // empty list clears all rows.
        items.clear()
        items.addAll(list)
        // Rebinds every row, since no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemNoticeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NoticeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates NoticeViewHolder, so this check holds for every holder
        // made here.
        if (holder is NoticeViewHolder) {
            holder.bind(position)
        }
    }

}
