package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBetWinBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings.RankUserInfoActivity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetWinOutput

/** The big wins as they are revealed, newest on top: who won, in which game and turn, how much; a row opens the winner's profile. */
class BetWinAdapter : RecyclerView.Adapter<BetWinAdapter.Holder>() {

    class Holder(val binding: ItemBetWinBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<BetWinOutput>()

    /** The list as given (newest first). */
    fun setData(list: List<BetWinOutput>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** A win revealed: it goes on top. */
    fun addItem(item: BetWinOutput) {
        items.add(0, item)
        notifyItemInserted(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemBetWinBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvNickName.text = item.nickName?.takeIf { it.isNotEmpty() } ?: item.userName
        holder.binding.tvGameName.text = listOfNotNull(item.gameName, item.turnNum).joinToString(" ")
        holder.binding.tvWinMoney.text = item.rewardRebate.formatAmount()
        holder.binding.tvOpenTime.text = item.openTime
        holder.binding.root.setOnClickListener {
            val context = it.context
            context.startActivity(Intent(context, RankUserInfoActivity::class.java).putExtra("KEY_USER_ID", item.userId ?: 0L))
        }
    }

    override fun getItemCount(): Int = items.size
}
