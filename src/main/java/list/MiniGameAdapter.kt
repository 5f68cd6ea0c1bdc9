/*
 * Lists the mini-games' names as centred text views and reports a tap with the tapped game. With
 * two or more games the count is Int.MAX_VALUE and each position wraps onto the list with a
 * modulo, so scrolling never reaches an end.
 */
package list

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import dn.OnItemClickListener
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeTabPageData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.miniGame

/**
 * The home's mini-games row (MiniListFragment): each game's name; with more than one game the row
 * runs round, the games following each other without end.
 */
class MiniGameAdapter : RecyclerView.Adapter<MiniGameAdapter.Holder>() {

    private var games: List<HomeTabPageData> = emptyList()
    private var listener: OnItemClickListener<HomeTabPageData?>? = null

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    fun setData(list: List<HomeTabPageData>) {
        games = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener<HomeTabPageData?>) {
        this.listener = listener
    }

    /**
     * With one game, or none, the true size is used, so a single game is not repeated.
     */
    override fun getItemCount() = if (games.size > 1) Int.MAX_VALUE else games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        gravity = Gravity.CENTER
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // For example, with 3 games position 7 shows games[1]. The count is 0 whenever games is
        // empty, so the modulo never divides by zero.
        val page = games[position % games.size]
        holder.name.text = page.miniGame?.name
        holder.name.setOnClickListener {
            // Each tap is handed to ClickTracker before the listener hears of it.
            ClickTracker.track(it)
            listener?.onItemClick(page)
        }
    }
}
