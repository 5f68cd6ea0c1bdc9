/*
 * setData maps the detail response's userBets into flat Items, replacing the whole list and
 * redrawing it. Each Item is then bound to a row, where its status picks the label and gates the
 * click. A click hands the Item to the listener only while the issue is waiting.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.chase_record_detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.MoneyFormatter
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemChaseRecordDetailBinding
import dn.OnItemClickListener
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordDetailOutput

/**
 * The issues of a chase order: each its turn, multiple, stake, win and state. Tapping an issue that
 * still waits for its draw offers to cancel it.
 */
class ChaseRecordDetailAdapter : RecyclerView.Adapter<ChaseRecordDetailAdapter.Holder>() {

    /** One issue of the chase (status 0 waiting, 1 settled, 2 cancelled). */
    class Item(
        val id: Int?,
        val orderNo: String?,
        val turnNum: String?,
        val multiple: Int?,
        val money: Double?,
        val winMoney: Double?,
        val status: Int?,
    )

    class Holder(val binding: ItemChaseRecordDetailBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<Item> = emptyList()
    /**
     * Optional; taps before it is set do nothing.
     */
    private var listener: OnItemClickListener<Item?>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<Item?>) {
        this.listener = listener
    }

    fun setData(data: ChaseRecordDetailOutput.RowsData?) {
        // A null response or a null bet list gives an empty list, so no rows show.
        items = data?.userBets.orEmpty().map { Item(it.id, it.orderNo, it.turnNum, it.multiple, it.money, it.winMoney, it.status) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChaseRecordDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvTurnNum.text = item.turnNum
            // A null multiple shows as "x0".
            tvMultiple.text = "x${item.multiple ?: 0}"
            tvMoney.text = MoneyFormatter.format(item.money)
            tvWinMoney.text = MoneyFormatter.format(item.winMoney)
            // Any status other than 1 or 2, null included, shows as waiting.
            tvStatus.setText(
                when (item.status) {
                    1 -> R.string.lottery_status_settled
                    2 -> R.string.lottery_status_cancelled
                    else -> R.string.lottery_status_waiting
                }
            )
            // Only status 0 reaches the listener, so a row labelled waiting because its status is
            // null or unknown ignores taps.
            root.setOnClickListener { if (item.status == 0) listener?.onItemClick(item) }
        }
    }
}
