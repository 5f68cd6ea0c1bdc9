package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemChaseNumberBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.GameVietnamBetChaseNumberActivity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseSelectData
import util.MoneyUtils

/**
 * The rows of a chase plan: each issue with its multiple, its stake and the profit if it wins.
 * Unticking an issue leaves it out of the plan; the listener hears of each change of the totals.
 */
class ChaseNumberAdapter : RecyclerView.Adapter<ChaseNumberAdapter.Holder>() {

    class Holder(val binding: ItemChaseNumberBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<ChaseNumberOutput.ChaseData> = emptyList()

    /** The plan per issue id (multiple, stake, profit; isSelect whether it is bet). */
    var selectMap: MutableMap<Int?, ChaseSelectData>? = null
        private set

    private var chaseListener: GameVietnamBetChaseNumberActivity.ChaseListener? = null
    private var selectListener: GameVietnamBetChaseNumberActivity.SelectListener? = null

    fun setChaseListener(listener: GameVietnamBetChaseNumberActivity.ChaseListener) {
        chaseListener = listener
    }

    fun setSelectListener(listener: GameVietnamBetChaseNumberActivity.SelectListener) {
        selectListener = listener
    }

    fun setData(data: List<ChaseNumberOutput.ChaseData>, select: MutableMap<Int?, ChaseSelectData>) {
        items = data
        selectMap = select
        changed()
    }

    /** New issue times for the same plan (the issues moved on). */
    fun updateData(data: List<ChaseNumberOutput.ChaseData>) {
        items = data
        changed()
    }

    fun clear() {
        items = emptyList()
        selectMap = mutableMapOf()
        changed()
    }

    private fun changed() {
        notifyDataSetChanged()
        chaseListener?.onVisibilityChanged(items.isEmpty())
        chaseListener?.onTotalChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChaseNumberBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = items[position]
        val plan = selectMap?.get(data.id)
        with(holder.binding) {
            cbSelect.setOnCheckedChangeListener(null)
            cbSelect.isChecked = plan?.isSelect == true
            tvTurnNum.text = data.turnNum
            tvMultiple.text = MoneyUtils.formatMoney(plan?.multiple ?: 0)
            tvBetAmount.text = MoneyUtils.formatMoney(plan?.betAmount ?: 0)
            tvProfit.text = MoneyUtils.formatMoney(plan?.profit ?: 0)
            cbSelect.setOnCheckedChangeListener { _, checked ->
                plan?.isSelect = checked
                chaseListener?.onTotalChanged()
            }
        }
    }
}
