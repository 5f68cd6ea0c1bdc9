package app.games.list

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import util.getLifecycleScope

/**
 * Base of the home game grids: the games shown, the header rows before them and the footer row
 * after them, and the width ([scale], px) that the items of a row share.
 */
abstract class AdapterWithHeaderAndFooter : RecyclerView.Adapter<AdapterWithHeaderAndFooter.GameListAdapterViewHolder>() {

    protected val items = ArrayList<BaseGame>()

    var headerCount = 0
        protected set

    /** A last row after the games (the "coming soon" row). */
    var showFooter = false

    /** The width a row of items shares: the screen's until the list is laid out. */
    var scale: Float = DensityUtils.width(1).second

    fun submitGames(games: List<BaseGame>) {
        items.clear()
        items.addAll(games)
        notifyDataSetChanged()
    }

    /** The game of an adapter position, or null for a header, the footer or a position out of range. */
    fun getItem(position: Int): BaseGame? = items.getOrNull(position - headerCount)

    override fun getItemCount(): Int = headerCount + items.size + if (showFooter) 1 else 0

    abstract class GameListAdapterViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        /** The view that takes the row's clicks. */
        open val mView: View get() = itemView

        /** The coroutine scope of the screen the row is shown in. */
        fun getScope(): LifecycleCoroutineScope = itemView.getLifecycleScope()

        /** A click listener that lets one click through per 500 ms. */
        fun View.setOnBlockClickListener(block: (View) -> Unit) {
            var last = 0L
            setOnClickListener { view ->
                val now = SystemClock.elapsedRealtime()
                if (now - last >= 500L) {
                    last = now
                    block(view)
                }
            }
        }
    }
}
