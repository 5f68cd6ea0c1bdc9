/*
 * Keeps its own copy of the ranking rows and routes taps two ways. The follow button reports the
 * row's userFk and position to the OnFollowListener, and the row changes only when the caller
 * confirms with updateFollowState. A row tap starts RankUserInfoActivity. One opening flag is
 * shared by all rows, so after a launch every row tap is ignored until resume.
 */
package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.formatAmount
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ItemRankingBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings.RankUserInfoActivity
import listener.OnFollowListener
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.RanksByUserResult

/**
 * The chat ranking: each user's place, nickname, winnings and followers, with a button to follow them
 * or no longer; a row opens the user's profile (once, until the page is back: [resume]).
 */
class RankingAdapter : RecyclerView.Adapter<RankingAdapter.Holder>() {

    class Holder(val binding: ItemRankingBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * setData copies into this list, so later edits to the caller's list do not reach the adapter;
     * updateFollowState changes these items in place.
     */
    private val items = mutableListOf<RanksByUserResult>()
    private var onFollowListener: OnFollowListener? = null
    /**
     * Set by the first row tap and cleared only by resume.
     */
    private var opening = false

    fun setOnFollowListener(listener: OnFollowListener) {
        onFollowListener = listener
    }

    fun setData(list: List<RanksByUserResult>?) {
        items.clear()
        // A null list leaves the adapter empty.
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /** The row at [position] is now followed or not; its follower count goes with it. */
    fun updateFollowState(position: Int, followed: Boolean) {
        // A stale or out-of-range position is ignored.
        val item = items.getOrNull(position) ?: return
        // An unchanged state returns early, so a repeated confirmation does not count the follower
        // twice.
        if (item.followed == followed) return
        item.followed = followed
        // Example: likeCount null, followed false gives 0 - 1 = -1, coerced to 0, so the count
        // never goes below zero.
        item.likeCount = ((item.likeCount ?: 0) + if (followed) 1 else -1).coerceAtLeast(0)
        notifyItemChanged(position)
    }

    /** The page is shown again: a row may open a profile again. */
    fun resume() {
        opening = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRankingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.binding.root.context
        // Without a rank from the server, the 1-based position is shown; position 0 shows 1.
        holder.binding.tvRank.text = (item.rank ?: position + 1).toString()
        holder.binding.tvNickName.text = item.nickName
        holder.binding.tvWinMoney.text = item.winMoney.formatAmount()
        holder.binding.tvLikeCount.text = context.getString(R.string.rank_followers, item.likeCount ?: 0)
        val followed = item.followed == true
        holder.binding.btnFollow.setText(if (followed) R.string.rank_unfollow else R.string.rank_follow)
        holder.binding.btnFollow.isSelected = followed
        holder.binding.btnFollow.setOnClickListener {
            // The position is read at tap time, so the current row is used after moves; a holder
            // no longer in the adapter does nothing.
            val row = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
            val fk = items[row].userFk ?: return@setOnClickListener
            // Only reports the request; the button text changes after updateFollowState.
            if (items[row].followed == true) onFollowListener?.onUnfollow(fk, row) else onFollowListener?.onFollow(fk, row)
        }
        holder.binding.root.setOnClickListener {
            if (opening) return@setOnClickListener
            opening = true
            // A missing userId is sent as 0.
            context.startActivity(Intent(context, RankUserInfoActivity::class.java).putExtra("KEY_USER_ID", item.userId ?: 0L))
        }
    }

    override fun getItemCount(): Int = items.size
}
