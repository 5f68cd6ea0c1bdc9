/*
 * Holds a nullable list of check entries, which setItems replaces as a whole. Each bind fills one
 * row with the entry's name, its formatted add time and four amounts, each passed through
 * formatAmount into its own format string. The heading line shows only when the entry's showHeader
 * flag is set. Its text depends on type: 2 gives the rewards heading and any other value gives the
 * deposits heading.
 */
package app.decor

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemCommissionCheckBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserCommissionListOutput
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

/**
 * The turnover check list: per deposit or reward, the turnover asked, played and still to play,
 * and what is deducted if withdrawn now; the first row of each kind carries its heading.
 */
class CommissionListAdapter : RecyclerView.Adapter<CommissionListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemCommissionCheckBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<UserCommissionListOutput.CheckList?>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<UserCommissionListOutput.CheckList?>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCommissionCheckBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        // A null entry is skipped, and nothing in the row is set for it.
        val item = items[position] ?: return
        val context = binding.root.context
        // Both visibility and text are set on every bind because holders are recycled. A row that
        // showed a heading before must hide it again when showHeader is false.
        binding.tvHeader.visibility = if (item.showHeader) View.VISIBLE else View.GONE
        // For example, type 2 picks the rewards heading, while type 1, type 0 or any other value
        // picks the deposits heading.
        binding.tvHeader.setText(if (item.type == 2) R.string.commission_header_rewards else R.string.commission_header_deposits)
        binding.tvName.text = item.name
        binding.tvTime.text = TimeUtil.formatDateTime(item.addTime)
        binding.tvNeed.text = context.getString(R.string.commission_need_format, item.needCoding.formatAmount())
        binding.tvValid.text = context.getString(R.string.commission_valid_format, item.validCoding.formatAmount())
        binding.tvRemaining.text = context.getString(R.string.commission_remaining_format, item.remainingCoding.formatAmount())
        binding.tvDeduct.text = context.getString(R.string.commission_deduct_format, item.deductMoney.formatAmount())
    }
}
