/*
 * setData replaces the whole list and redraws it. Each row then formats the platform's numbers
 * with formatMoney.
 */
package rebate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatMoney
import com.fuzh.vnsx3.vnsxv3.databinding.ItemThirdRebateBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdRebateOutput.ThirdRebate

/** The rebate by game platform: the platform, its valid bets, the rate and the rebate. */
class RebateAdapter : RecyclerView.Adapter<RebateAdapter.Holder>() {

    private val items = mutableListOf<ThirdRebate>()

    /**
     * Replaces all rows; an empty list clears the table.
     */
    fun setData(list: List<ThirdRebate>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemThirdRebateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvFirm.text = item.firmName
            tvValidBet.text = item.validBet.formatMoney()
            // The rate goes through formatMoney with 3 and then gets "%" appended; the value is
            // shown as given, not multiplied by 100.
            tvRate.text = "${item.rebateRate.formatMoney(3)}%"
            tvRebate.text = item.rebateAmount.formatMoney()
        }
    }

    class Holder(val binding: ItemThirdRebateBinding) : RecyclerView.ViewHolder(binding.root)
}
