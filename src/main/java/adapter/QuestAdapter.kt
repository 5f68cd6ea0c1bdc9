package adapter

import android.view.ViewGroup
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import ui.mission.MissionCardController

/** The mission centre's quest cards; each tick of [ticks] redraws them (limited-time countdowns). */
class QuestAdapter(private val ticks: Flow<Any>) : RecyclerView.Adapter<QuestAdapter.Holder>() {

    /** [onIntroduction] (introduction, quest name) opens a quest's details; [onAction] is its accept / go / claim button. */
    class Callbacks(
        val onIntroduction: (String, String) -> Unit,
        val onAction: (QuestInfoDetailData) -> Unit,
    )

    class Holder(val controller: MissionCardController, root: ViewGroup) : RecyclerView.ViewHolder(root)

    private var items: List<QuestInfoDetailData> = emptyList()
    private var callbacks: Callbacks? = null
    private var tickJob: Job? = null

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    fun submit(list: List<QuestInfoDetailData>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val controller = MissionCardController()
        val root = controller.inflateView(parent, false)
        controller.setupLayout(parent as RecyclerView)
        return Holder(controller, root)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val quest = items[position]
        holder.controller.bindQuestInfo(quest)
        holder.controller.onPrimaryAction = {
            callbacks?.onIntroduction?.invoke(quest.introduction ?: "", quest.questName ?: "")
        }
        holder.controller.onSecondaryAction = { callbacks?.onAction?.invoke(quest) }
        holder.controller.onActionClick = {
            quest.isExpand = !quest.isExpand
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        tickJob = recyclerView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            ticks.collect { if (items.isNotEmpty()) notifyItemRangeChanged(0, items.size) }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        tickJob?.cancel()
    }
}
