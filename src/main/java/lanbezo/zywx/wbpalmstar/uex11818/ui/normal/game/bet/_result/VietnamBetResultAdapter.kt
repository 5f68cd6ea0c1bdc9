package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBetInfoBinding
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result.VietnamBetResultDialog.ResultType

/**
 * A Vietnamese lottery draw by head digit: a row for each digit 0 to 9 with the tails of the prizes
 * whose last two digits start with it. The draw of game 159 on its bet page (a GAME_RESULT) is drawn:
 * its tails stay hidden until [startDraw] shows them a row every half second, and [finishDraw] shows
 * the rest and tells the draw callback. Other results show at once.
 */
class VietnamBetResultAdapter : RecyclerView.Adapter<VietnamBetResultAdapter.Holder>() {

    class Holder(val binding: ItemBetInfoBinding) : RecyclerView.ViewHolder(binding.root)

    private val handler = Handler(Looper.getMainLooper())
    private var groups: List<String> = emptyList()
    private var drawn = false
    /** How many rows, from the first, show their tails. */
    private var revealed = 0
    private var onDraw: (Boolean) -> Unit = {}

    private val revealNext = object : Runnable {
        override fun run() {
            if (revealed >= groups.size) return
            notifyItemChanged(revealed++)
            handler.postDelayed(this, STEP_MILLIS)
        }
    }

    /** Called with true when a draw is finished. */
    fun setOnDrawCallback(callback: (Boolean) -> Unit) {
        onDraw = callback
    }

    /** [groups]: the tails of each head digit 0..9, comma-joined, taken from the draw's prizes [results]. */
    @Suppress("UNUSED_PARAMETER")
    fun setData(results: List<String>, type: ResultType, groups: List<String>, gameId: Long?) {
        this.groups = groups
        drawn = gameId == DRAWN_GAME_ID && type == ResultType.GAME_RESULT
        reset()
    }

    fun startDraw() {
        handler.removeCallbacks(revealNext)
        handler.post(revealNext)
    }

    fun finishDraw() {
        handler.removeCallbacks(revealNext)
        revealed = groups.size
        notifyDataSetChanged()
        onDraw(true)
    }

    fun isDrawCompleted(): Boolean = revealed >= groups.size

    /** Hides a drawn result's tails again, for a new draw. */
    fun reset() {
        handler.removeCallbacks(revealNext)
        revealed = if (drawn) 0 else groups.size
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemBetInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvContent.text = position.toString()
        holder.binding.tvBet.text = if (position < revealed) groups[position] else HIDDEN
    }

    private companion object {
        const val DRAWN_GAME_ID = 159L
        const val STEP_MILLIS = 500L
        const val HIDDEN = "?"
    }
}
