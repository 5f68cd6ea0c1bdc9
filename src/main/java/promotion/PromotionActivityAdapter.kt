/*
 * Rows come from setData, which replaces the list, or from appendData, which also replaces it but
 * announces only the new tail as inserted. The host wires the three callbacks and setTotal. The
 * total decides whether binding the last row asks the host for more.
 */
package promotion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemPromotionRewardBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BonusCollectActivity

/**
 * The Rewards tab: the user's bonuses with their amount; one still to collect (status 0) has a
 * collect button. Binding the last row while fewer than the total are shown asks for the next page.
 */
class PromotionActivityAdapter : RecyclerView.Adapter<PromotionActivityAdapter.ViewHolder>() {

    private val items = ArrayList<BonusCollectActivity>()
    /**
     * The server's total; null becomes 0, which stops onLoadMore from ever firing.
     */
    private var total = 0
    private var onActivityCheck: ((BonusCollectActivity) -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null
    private var onActivityClick: ((BonusCollectActivity) -> Unit)? = null

    fun setOnActivityCheck(action: (BonusCollectActivity) -> Unit) {
        onActivityCheck = action
    }

    fun setOnLoadMore(action: () -> Unit) {
        onLoadMore = action
    }

    fun setOnActivityClick(action: (BonusCollectActivity) -> Unit) {
        onActivityClick = action
    }

    fun setData(list: List<BonusCollectActivity>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** [list] is the whole list so far; the rows past the ones shown are added. */
    fun appendData(list: List<BonusCollectActivity>) {
        // appendData expects the list to begin with the rows already shown. For example, with 20
        // shown and a list of 30 given, rows 20 to 29 are announced as inserted.
        val start = items.size
        items.clear()
        items.addAll(list)
        notifyItemRangeInserted(start, items.size - start)
    }

    fun setTotal(total: Int?) {
        this.total = total ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPromotionRewardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvName.text = item.activityName
            tvMoney.text = item.money.formatAmount()
            // Only status 0 can be collected. A disabled button receives no clicks, so
            // onActivityCheck runs only for collectable rows.
            val collectable = item.status == 0
            tvCollect.isEnabled = collectable
            tvCollect.setText(if (collectable) R.string.promotion_reward_collect else R.string.promotion_reward_collected)
            tvCollect.setOnClickListener { onActivityCheck?.invoke(item) }
            root.setOnClickListener { onActivityClick?.invoke(item) }
        }
        // For example, with 20 rows and a total of 35, binding index 19 calls onLoadMore. It fires
        // again each time the last row is rebound, until more rows arrive.
        if (position == items.size - 1 && items.size < total) onLoadMore?.invoke()
    }

    class ViewHolder(val binding: ItemPromotionRewardBinding) : RecyclerView.ViewHolder(binding.root)
}
