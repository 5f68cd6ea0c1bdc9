package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatNumber
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemPointBillBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointBill
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

/** The points history: each bill's name, time and points (earned with +, spent with -). */
class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    class Holder(val binding: ItemPointBillBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<PointBill>()

    fun setData(list: List<PointBill>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<PointBill>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPointBillBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bill = items[position]
        val points = bill.points ?: 0.0
        holder.binding.tvBillName.text = bill.billName
        holder.binding.tvBillTime.text = TimeUtil.formatTimestamp(bill.createTime)
        holder.binding.tvBillPoints.text = (if (points > 0) "+" else "") + points.formatNumber()
        holder.binding.tvBillPoints.setTextColor(holder.binding.root.context.getColor(if (points < 0) R.color.points_bill_expense else R.color.points_bill_income))
    }

    override fun getItemCount(): Int = items.size
}
