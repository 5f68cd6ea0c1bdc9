/*
 * Lists Yuebao deposit history records in a RecyclerView with one row layout. The adapter owns a
 * list that setData replaces and addItems appends to, and each of them triggers a full refresh.
 * Holders style their views once when they are created. Each bind then fills in the detail label,
 * the formatted time and the signed amount for its record, with colors that depend on the theme.
 */
package app.ui.theme

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.appearance.ThemeManager
import app.common.formatMoney
import app.databinding.ItemDepositHistoryBinding
import or.setFontWeight
import display.density as scaleFactor
import fx.ResourceUtils
import ext.setMargins
import app.extensions.setPadding
import ext.setSize
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositHistoryOutput.Data

class YuebaoDepositHistoryAdapter()  :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by getItemCount and by each holder's bind, and changed only through setData and
     * addItems.
     */
    private val items = mutableListOf<Data>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(newData: List<Data>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Keeps the existing records and appends the new ones, but still redraws the whole list, not
     * just the new range.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addItems(newItems: List<Data>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Every row uses the same layout, so onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int) = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemDepositHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DepositViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DepositViewHolder) {
            holder.bind(position)
        }
    }

    override fun getItemCount() = items.size

    inner class DepositViewHolder(private val binding: ItemDepositHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Metrics and font weights do not depend on the record, so they are set once per holder,
         * not on each bind.
         */
        init {

            // Item container
            binding.root.apply {
                setPadding(
                    padding = getMediumDimension()
                )
            }

            // Tvdetail
            binding.tvDetail.apply {
                setMargins(
                    left = getSmallDimension()
                )
                // The base size 14 is multiplied by scaleFactor() because the unit passed is raw
                // pixels.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scaleFactor())
                setFontWeight(getMediumFontWeight())
            }

            // Tvdate
            binding.tvDate.apply {
                setMargins(
                    left = getSmallDimension(),
                    top = getTinyDimension()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scaleFactor())
                setFontWeight(getMediumFontWeight())
            }

            // Amount
            binding.tvAmount.apply {
                setMargins(
                    right = getSmallDimension()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledFloatLarge())
                setFontWeight(getMediumFontWeight())
            }

            // Divider
            binding.divider.apply {
                setSize(getSpacingSmall(), getIconLarge())
            }
        }

        fun bind(position: Int) {
            val binding = binding
            val item = items[position]

            binding.root.apply {
                setBackgroundColor(getSelectableFlag())
            }

            binding.tvDetail.apply {
                setTextColor(getPrimaryTextColor(binding.root.context))
                // A null detail becomes -1, which updateDetail maps to an empty label.
                updateDetail(this, item.detail ?: -1)
            }

            binding.tvDate.apply {
                setTextColor(getSecondaryTextColor(binding.root.context))
                // A null createTime leaves the text blank, and a non-numeric or zero value shows
                // N/A.
                text = item.createTime?.formatDate()
            }

            binding.tvAmount.apply {
                setTextColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        ResourceUtils.getColorByName(context, addAppearanceSuffix("ph_primary_text"))
                            ?: 0
                    } else {
                        Color.parseColor("#373D4D")
                    }
                )
                val amountStr = item.amount.toString().formatMoney(grouping = false)
                // Code 0 shows the amount as is, codes 1 and 3 get a leading minus, and any other
                // code, including null, leaves the text empty.
                text = when (item.detail) {
                    0 -> amountStr
                    1, 3 -> "-$amountStr"
                    else -> ""
                }

            }

            binding.divider.setBackgroundColor(
                getLightDividerColor(binding.root.context)
            )
        }
    }

    /**
     * Uses the same codes as the amount column, so code 2 and unknown codes give empty text.
     */
    private fun updateDetail(detailTextView: TextView, detailCode: Int) {
        detailTextView.text = when (detailCode) {
            0 -> detailTextView.context.getString(R.string.yuebao_detail_transfer_in)
            1 -> detailTextView.context.getString(R.string.yuebao_detail_transfer_out)
            3 -> detailTextView.context.getString(R.string.yuebao_detail_deduction)
            else -> ""
        }
    }

    /**
     * Member extension that can only be called inside this adapter. Its defaults are evaluated on
     * each call, so a theme or timezone change affects the next bound row.
     */
    fun String.formatDate(
        format: String = if (ThemeManager.currentTheme() == "vi") {

            "HH:mm:ss dd/MM/yyyy"
        } else {
            "yyyy/MM/dd HH:mm:ss"
        },
        zoneId: ZoneId = ZoneId.of(AppConfigManager.timezone())
    ): String {
        val ts = toLongOrNull() ?: return "N/A"
        if (ts == 0L) return "N/A"

        // More than 10 digits means milliseconds, so a 13-digit value is read as milliseconds and
        // a 10-digit one as seconds.
        val instant = if (ts.toString().length > 10) {
            Instant.ofEpochMilli(ts) // ms
        } else {
            Instant.ofEpochSecond(ts) // sec
        }

        // Uses the device's default locale but the AppConfigManager zone, so times follow the
        // configured timezone.
        val formatter = DateTimeFormatter.ofPattern(format, Locale.getDefault())
        return LocalDateTime.ofInstant(instant, zoneId).format(formatter)
    }
}
