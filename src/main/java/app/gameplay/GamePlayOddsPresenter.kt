package app.gameplay

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.ProbabilityType

/**
 * Shows a game's plays: a title row per play, then its contents with their odds. Tapping a
 * content picks or drops it; onSelectionChanged follows each tap.
 */
class GamePlayOddsPresenter(
    private val scope: CoroutineScope,
    private val oddsProvider: (String) -> String?,
    private val onSelectionChanged: () -> Unit,
    /** A play's title was tapped (the page shows its whole name). */
    private val onTitleClick: (String) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A title row (index -1) or a content cell of an item. */
    private class Row(val item: GamePlayItemData, val index: Int)

    private val rows = mutableListOf<Row>()

    /** The hot and cold tags of the number contents (Wingo), by content. */
    var hotColdTags: Map<String, ProbabilityType> = emptyMap()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** This turn's odd of a content, when its play's odds vary by turn. */
    fun oddsValueProvider(): (String) -> String? = oddsProvider

    fun setPlayData(data: GamePlayData?) {
        rows.clear()
        data?.playItems?.forEach { item ->
            rows += Row(item, -1)
            item.contents.indices.forEach { rows += Row(item, it) }
        }
        notifyDataSetChanged()
    }

    /** Title rows take the whole width of a grid of spanCount columns. */
    fun spanSizeLookup(spanCount: Int) = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = if (rows.getOrNull(position)?.index == -1) spanCount else 1
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].index == -1) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == 0) TextView(parent.context) else GamePlayItemView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (view is TextView) {
            view.text = row.item.itemName
            view.setOnClickListener { onTitleClick(row.item.itemName) }
            return
        }
        val cell = view as GamePlayItemView
        cell.isSelected = row.item.contents[row.index] in row.item.selectedContentSet
        cell.showTag(hotColdTags[row.item.contents[row.index]])
        scope.launch(Dispatchers.Main.immediate) {
            showItemContent(cell, row.item, row.index)
            showItemOdds(cell, row.item, row.index)
        }
        cell.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            rows[at].item.toggle(rows[at].index)
            notifyDataSetChanged()
            onSelectionChanged()
        }
    }
}
