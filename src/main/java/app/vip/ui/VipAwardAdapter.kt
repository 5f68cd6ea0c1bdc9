/*
 * Shows a list of VIP awards followed by one footer row in a RecyclerView. setData replaces the
 * list and redraws everything, and the position equal to the item count selects the footer. An
 * award row shows the level icon, the level, the amount and the achievement date. It also has a
 * claim button whose text, background, colour and alpha come from setButtonState for the row's
 * status. Only status 1 is claimable, and a click reports the item to listener once and then shows
 * the status 2 look. Spacing is applied in dp when each view holder is created.
 */
package app.vip.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import app.common.formatMoney
import androidx.core.content.ContextCompat
import com.fuzh.vnsx3.vnsxv3.databinding.ItemVipAwardBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemVipFooterBinding
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipAwardData
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.StringResources
import ext.setMargins
import vip.setButtonState
import vip.setVipIcon
import kotlin.math.roundToInt

/** Converts a dp value to whole pixels; a positive value below one pixel becomes one pixel. */
private val Int.dp: Int
    get() {
        // For example, 12 dp at density 2.75 gives 33 px.
        val px = this * DensityUtils.getDensity()
        // 1 dp at density 0.75 would be 0.75 px and becomes 1 px, while 0 dp stays 0.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

class VipAwardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_FOOTER = 1
    }

    private val items = mutableListOf<VipAwardData>()

    /**
     * The default listener does nothing, so claim clicks before assignment have no effect.
     */
    var listener: OnAwardClickListener = EmptyAwardClickListener()

    // One extra row for the footer.
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With three items, positions 0 to 2 are awards and position 3 is the footer. An empty
        // list shows only the footer.
        return if (position == items.size) VIEW_TYPE_FOOTER else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AwardViewHolder) {
            holder.bind(position)
        } else if (holder is FooterViewHolder) {
            // release has an empty body, so footer rows need no per-bind work.
            holder.release()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val binding = ItemVipAwardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                AwardViewHolder(binding)
            }

            else -> {
                val binding = ItemVipFooterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                FooterViewHolder(binding)
            }
        }
    }

    fun setData(data: List<VipAwardData>) {
        items.clear()
        items.addAll(data)
        // Redraws every row, including the footer.
        notifyDataSetChanged()
    }

    inner class AwardViewHolder(val binding: ItemVipAwardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Margins and padding are applied once per view holder, not on every bind.
            binding.root.setMargins(bottom = 12.dp)
            binding.tvAchievementTime.setMargins(start = 3.dp)
            binding.tvClaim.setPadding(12.dp, 0, 12.dp, 0)
            binding.tvClaim.setMargins(end = 10.dp)
        }

        fun bind(position: Int) {
            val data = items[position]

            // Icon
            (data.vipLevel ?: 0).setVipIcon {
                // setVipIcon passes a drawable resource id for the level, and a null level is
                // treated as 0.
                setIcon(binding, it)
            }

            binding.tvVipLevel.text = (data.vipLevel ?: 0).toString()
            binding.tvAmount.text = data.amount?.formatMoney()
            // Label and date are joined with " : ". statDate is converted to a Long, and a null
            // statDate passes null to formatTime.
            binding.tvAchievementTime.text = binding.root.context.getString(StringResources.achievementTime) + " : " +
                    TimeUtil.formatTime(data.statDate?.toLong(), "yyyy/MM/dd")

            updateStatus(data.status)
            // Only rows with status 1 attach a click handler.
            if (data.status == 1) {
                binding.tvClaim.setOnClickListener {
                    // The lock is stored on the data item, so repeated taps send only one callback
                    // for that item.
                    if (!data.isClickLock) {
                        ClickTracker.track(it)
                        listener.onAwardClick(data)
                        // This shows the status 2 look without changing data.status. Because 2 is
                        // not 1, applyStatus also disables the button.
                        updateStatus(2)
                        data.isClickLock = true
                    }
                }
            }
        }

        fun setIcon(binding: ItemVipAwardBinding, resId: Int) {
            binding.ivVipIcon.setImageResource(resId)
        }

        /**
         * A null status reaches setButtonState as -1, while applyStatus gets the original null and
         * so disables the button.
         */
        private fun updateStatus(status: Int?) {
            (status ?: -1).setButtonState { textId, bgId, textColor, alpha ->
                applyStatus(binding, status, textId, bgId, textColor, alpha)
            }
        }

        fun applyStatus(
            binding: ItemVipAwardBinding,
            status: Int?,
            textId: Int,
            bgId: Int,
            textColor: Int,
            alpha: Float
        ) {
            binding.tvClaim.apply {
                // Any status other than 1, including null, leaves the button disabled.
                isEnabled = status == 1
                text = binding.root.context.getString(textId)
                setBackgroundResource(bgId)
                setTextColor(ContextCompat.getColor(binding.root.context, textColor))
                this.alpha = alpha
            }
            // The achievement time fades with the same alpha as the button.
            binding.tvAchievementTime.alpha = alpha
        }
    }

    inner class FooterViewHolder(val binding: ItemVipFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.tvFooter.apply {
                setMargins(top = 4.dp, bottom = 33.dp)
                setPadding(22.dp, 8.dp, 22.dp, 8.dp)
            }
        }

        fun release() {}
    }

    /**
     * Called from a claimable row's click with that row's data item.
     */
    interface OnAwardClickListener {
        fun onAwardClick(data: VipAwardData)
    }

    class EmptyAwardClickListener : OnAwardClickListener {
        override fun onAwardClick(data: VipAwardData) {}
    }
}
