/*
 * Keeps every loaded notice page in allItems and derives shown from it by notice type; adapter
 * positions index shown, with one footer position after it. setItems starts over, clearing rows
 * and selection, and appendItems adds a page; both replace the type filter and may reselect all
 * shown rows. setFilterTypes widens or narrows shown. selectedItems is toggled by each row's box
 * without rebinding the list.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ItemMyNoticeBinding

/**
 * The inbox's rows: the notices of the chosen types (all when none is chosen), each with its
 * selection box, and a footer row telling whether more pages follow. Selection is kept across
 * filtering; tapping a row reads it.
 */
class NoticeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row loaded so far, across pages and regardless of filter; shown is rebuilt from it.
     */
    private val allItems = mutableListOf<UserNoticeOutput.Row>()
    private val shown = mutableListOf<UserNoticeOutput.Row>()
    /**
     * Notice type keys to show; an empty list means no filter.
     */
    private var filterTypes: List<String> = emptyList()
    private var hasMore = false
    private var typeIcons: Map<String, Bitmap?> = emptyMap()
    /**
     * Receives the toggled row and its new state, or null and false after a filter change.
     */
    private var onSelectChanged: ((UserNoticeOutput.Row?, Boolean) -> Unit)? = null
    private var onItemClick: ((UserNoticeOutput.Row) -> Unit)? = null
    val selectedItems = mutableListOf<UserNoticeOutput.Row>()

    fun setOnSelectChangedListener(listener: (UserNoticeOutput.Row?, Boolean) -> Unit) { onSelectChanged = listener }

    fun setOnItemClickListener(listener: (UserNoticeOutput.Row) -> Unit) { onItemClick = listener }

    fun setTypeIcons(icons: Map<String, Bitmap?>) {
        // Copied, so later changes to the caller's map don't reach rows bound afterwards.
        typeIcons = HashMap(icons)
        notifyDataSetChanged()
    }

    fun setItems(rows: List<UserNoticeOutput.Row>, filterKeys: List<String> = emptyList(), hasMore: Boolean, allSelected: Boolean) {
        allItems.clear()
        selectedItems.clear()
        addRows(rows, filterKeys, hasMore, allSelected)
    }

    fun appendItems(rows: List<UserNoticeOutput.Row>, filterKeys: List<String>, hasMore: Boolean, allSelected: Boolean) =
        addRows(rows, filterKeys, hasMore, allSelected)

    private fun addRows(rows: List<UserNoticeOutput.Row>, filterKeys: List<String>, hasMore: Boolean, allSelected: Boolean) {
        allItems.addAll(rows)
        this.hasMore = hasMore
        filterTypes = filterKeys
        refilter()
        // Runs after refilter, so the reselection also covers the new page's shown rows; with
        // false the existing selection is left as it is.
        if (allSelected) selectAll(true)
    }

    fun setFilterTypes(keys: List<String>) {
        filterTypes = keys
        refilter()
        // Selected rows hidden by the new filter are dropped, e.g. a selected win notice is
        // unselected once only deposit is chosen.
        selectedItems.retainAll(shown)
        // Reported with a null row since no single row was toggled.
        onSelectChanged?.invoke(null, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refilter() {
        shown.clear()
        // Example: types deposit, win, deposit filtered by [deposit] give two shown rows and an
        // item count of three with the footer.
        shown.addAll(if (filterTypes.isEmpty()) allItems else allItems.filter { it.type in filterTypes })
        notifyDataSetChanged()
    }

    /**
     * False for an empty list, so an empty inbox never counts as all selected.
     */
    fun isAllSelected() = shown.isNotEmpty() && selectedItems.containsAll(shown)

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAll(selected: Boolean) {
        selectedItems.clear()
        if (selected) selectedItems.addAll(shown)
        notifyDataSetChanged()
    }

    /**
     * An empty list has no footer either; otherwise the footer takes the position after the last
     * notice.
     */
    override fun getItemCount() = if (shown.isEmpty()) 0 else shown.size + 1

    override fun getItemViewType(position: Int) = if (position == shown.size) TYPE_FOOTER else TYPE_NOTICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_FOOTER) {
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
            }) {}
        } else {
            NoticeHolder(ItemMyNoticeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoticeHolder) {
            // Only positions below shown.size reach this branch, so position indexes shown
            // directly.
            holder.bind(shown[position])
        } else {
            (holder.itemView as TextView).setText(if (hasMore) R.string.notice_loading_more else R.string.notice_no_more)
        }
    }

    inner class NoticeHolder(private val binding: ItemMyNoticeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: UserNoticeOutput.Row) {
            binding.tvTitle.text = item.title
            binding.tvTitle.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
            binding.tvContent.text = item.content
            binding.tvTime.text = item.createTime
            binding.vUnread.isVisible = !item.isRead
            // A type with no icon binds null, clearing any bitmap left from a recycled row.
            binding.ivType.setImageBitmap(typeIcons[item.type])
            binding.ivSelect.isSelected = item in selectedItems
            // Set on each bind so the listener toggles the row now bound, not one bound before
            // recycling.
            binding.ivSelect.setOnClickListener {
                val selected = item !in selectedItems
                if (selected) selectedItems.add(item) else selectedItems.remove(item)
                it.isSelected = selected
                onSelectChanged?.invoke(item, selected)
            }
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
        }
    }

    private companion object {
        const val TYPE_NOTICE = 0
        const val TYPE_FOOTER = 1
    }
}
