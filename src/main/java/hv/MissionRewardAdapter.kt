/*
 * Shows reward cards in a RecyclerView. submitList replaces the whole list, and each bound card
 * forwards its three buttons to the Callbacks set through setCallbacks. While the adapter is
 * attached to a list, a coroutine in that list's view tree lifecycle scope rebinds every card on
 * each tick; detaching cancels it.
 */
package hv

import android.view.ViewGroup
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import ui.mission.MissionCardController

/** The reward recovery's cards: each unclaimed reward with its expiry; each tick of [ticks] redraws the countdowns. */
class MissionRewardAdapter(private val ticks: Flow<Any>) : RecyclerView.Adapter<MissionRewardAdapter.Holder>() {

    /** [onIntroduction] (introduction, title), [onClaim] a card's claim button, [onRetry] an expired card's close button. */
    class Callbacks(
        val onIntroduction: (String, String) -> Unit,
        val onClaim: (QuestRewardData) -> Unit,
        val onRetry: () -> Unit,
    )

    /**
     * Keeps the card's controller, so that onBindViewHolder rebinds the same inflated card.
     */
    class Holder(val controller: MissionCardController, root: ViewGroup) : RecyclerView.ViewHolder(root)

    private var items: List<QuestRewardData> = emptyList()
    /**
     * Null until setCallbacks is called; each click lambda reads it through ?. at click time, so
     * clicks before then do nothing.
     */
    private var callbacks: Callbacks? = null
    /**
     * The running tick collector, kept so that onDetachedFromRecyclerView can cancel it.
     */
    private var tickJob: Job? = null

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun submitList(list: List<QuestRewardData>) {
        items = list
        // Replaces the whole list, so every card is rebound.
        notifyDataSetChanged()
    }

    /** The rewards a claim-all claims: every one listed. */
    fun getSelected(): List<QuestRewardData> = items

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val controller = MissionCardController()
        val root = controller.inflateView(parent, false)
        controller.updateLayout(true)
        return Holder(controller, root)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reward = items[position]
        holder.controller.bindRewardData(reward)
        // A null introduction or quest name reaches the callback as an empty string.
        holder.controller.onPrimaryAction = {
            callbacks?.onIntroduction?.invoke(reward.introduction ?: "", reward.questName ?: "")
        }
        holder.controller.onSecondaryAction = { callbacks?.onClaim?.invoke(reward) }
        // The close button's callback gets no reward, unlike the claim button.
        holder.controller.onActionClick = { callbacks?.onRetry?.invoke() }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // If the list's view tree has no lifecycle owner, no collector starts, tickJob stays null
        // and the cards are not redrawn on ticks.
        tickJob = recyclerView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            // Ticks on an empty list are skipped; otherwise every card is rebound in place rather
            // than the set being replaced.
            ticks.collect { if (items.isNotEmpty()) notifyItemRangeChanged(0, items.size) }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops collecting ticks; the next attach starts a new collector.
        tickJob?.cancel()
    }
}
