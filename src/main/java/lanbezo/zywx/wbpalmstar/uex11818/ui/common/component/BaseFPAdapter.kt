package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component

import androidx.recyclerview.widget.RecyclerView
import dn.LoadMoreListener

/**
 * A paged list: the loaded rows, then one footer row (view type [ItemType.LOAD_MORE]) that a
 * subclass binds to ask for more or to say the list is complete ([total] rows on the server).
 */
abstract class BaseFPAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ItemType { ITEM, LOAD_MORE }

    private val rows = ArrayList<Any>()
    private var total = 0
    private var listener: LoadMoreListener? = null

    /** A next page was asked for and has not come yet: the footer asks only once per page. */
    private var loadingMore = false

    /** The row that stands for the footer (subclasses hand an empty entity). */
    abstract fun placeholderItem(): Any

    fun items(): List<Any> = rows

    fun total(): Int = total

    fun updateTotal(total: Int?) {
        this.total = total ?: 0
    }

    fun setLoadMoreListener(listener: LoadMoreListener) {
        this.listener = listener
    }

    /** The listener to ask for the next page; null while that page is still coming. */
    fun loadMoreListener(): LoadMoreListener? = if (loadingMore) null else listener?.also { loadingMore = true }

    fun setDatas(block: () -> List<Any>?) {
        rows.clear()
        block()?.let { rows.addAll(it) }
        loadingMore = false
        notifyDataSetChanged()
    }

    fun addDatas(block: () -> List<Any>?) {
        block()?.let { rows.addAll(it) }
        loadingMore = false
        notifyDataSetChanged()
    }

    fun clear() {
        rows.clear()
        total = 0
        loadingMore = false
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (rows.isEmpty()) 0 else rows.size + 1

    override fun getItemViewType(position: Int): Int =
        if (position == rows.size) ItemType.LOAD_MORE.ordinal else ItemType.ITEM.ordinal
}
