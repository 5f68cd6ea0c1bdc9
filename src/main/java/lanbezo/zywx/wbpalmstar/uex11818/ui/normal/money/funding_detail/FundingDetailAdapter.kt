/*
 * Draws funding rows from a list that setFundingRows replaces whole. setBillTypes and setTranType
 * only feed the bill label lookup and notify nothing, so they take effect at the next bind. Each
 * row's type decides its layout: a reward shows createdAt, activityName and its prize, and a bill
 * shows addTime and its type name.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.databinding.ItemFundingDetailBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FundingOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserBillOutput
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The funding details list: one row per bill (time, bill type, amount) or, for the activity
 * reward log, per reward (time, activity, prize). A null row is the "no records" line.
 */
class FundingDetailAdapter : RecyclerView.Adapter<FundingDetailAdapter.ViewHolder>() {

    /** What a row of FundingOutput holds: a bill, or a reward of the activity reward log. */
    enum class Type { BILL, REWARD }

    class ViewHolder(val binding: ItemFundingDetailBinding) : RecyclerView.ViewHolder(binding.root)

    private var billTypes: List<UserBillOutput.Data> = emptyList()
    private var tranType = 0
    /**
     * Entries may be null: a null draws the no-record line, so a list holding one null shows just
     * that line.
     */
    private var rows: List<FundingOutput.Data?> = emptyList()

    fun setBillTypes(types: List<UserBillOutput.Data>) {
        billTypes = types
    }

    fun setTranType(type: Int) {
        tranType = type
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFundingRows(list: List<FundingOutput.Data?>) {
        rows = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFundingDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val row = rows[position]
        if (row == null) {
            // Time and amount are cleared because holders are reused and may still hold an earlier
            // row's text.
            binding.tvTime.text = ""
            binding.tvType.text = binding.root.context.getString(R.string.funding_no_record)
            binding.tvAmount.text = ""
            return
        }
        if (row.type == Type.REWARD) {
            binding.tvTime.text = TimeUtil.formatDateTime(row.createdAt)
            binding.tvType.text = row.activityName.orEmpty()
            // A prize description takes precedence; the money is formatted only when prizeDesc is
            // null.
            binding.tvAmount.text = row.prizeDesc ?: row.money.formatAmount()
        } else {
            binding.tvTime.text = TimeUtil.formatDateTime(row.addTime)
            // The row's own type name comes first. Without it, the bill type is looked up by the
            // row's tranType, or by the adapter's tranType as a string when the row has none. For
            // example, 3 matches a bill type whose type is "3", and no match gives an empty label.
            binding.tvType.text = row.tranTypeName
                ?: billTypes.firstOrNull { it.type == (row.tranType ?: tranType.toString()) }?.name.orEmpty()
            binding.tvAmount.text = row.money.formatAmount()
        }
    }
}
