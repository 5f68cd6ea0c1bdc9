/*
 * Shows feedback entries with a trailing footer row that tells whether more pages can follow.
 * setItems replaces the list and addItems appends a page. Both record hasMore and redraw
 * everything. The footer sits at position items.size, which is how getItemViewType and
 * onBindViewHolder tell it from an entry. Taps on entries go to the listener set through
 * setOnItemClickListener.
 */
package list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import dn.OnItemClickListener
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackDetailData
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

/**
 * The feedback history: one row per feedback (its text, status and time), then a footer row that
 * says whether more pages follow. An empty list has no footer.
 */
class FeedbackHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<UserFeedbackDetailData>()
    private var hasMore = false
    private var listener: OnItemClickListener<UserFeedbackDetailData>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<UserFeedbackDetailData>) {
        this.listener = listener
    }

    fun setItems(list: List<UserFeedbackDetailData>?, hasMore: Boolean) {
        items.clear()
        list?.let { items.addAll(it) }
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    fun addItems(list: List<UserFeedbackDetailData>, hasMore: Boolean) {
        items.addAll(list)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    /**
     * The footer takes one extra position. Three entries give a count of 4, with the footer at
     * position 3, and no entries give 0, so nothing shows.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else items.size + 1

    override fun getItemViewType(position: Int): Int = if (position == items.size) FOOTER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FOOTER) object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_load_more, parent, false)) {}
        else object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_feedback_history, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // The footer's root view is cast to TextView, so item_load_more must have a TextView as
        // its root.
        if (position == items.size) {
            (view as TextView).setText(if (hasMore) R.string.list_loading_more else R.string.list_no_more_data)
            return
        }
        val item = items[position]
        view.findViewById<TextView>(R.id.tv_feedback_content).text = item.content
        // Status 1 shows the replied text, and any other value shows pending.
        view.findViewById<TextView>(R.id.tv_feedback_status).setText(
            if (item.status == 1) R.string.feedback_status_reply else R.string.feedback_status_pending
        )
        view.findViewById<TextView>(R.id.tv_feedback_time).text = TimeUtil.formatDateTime(item.updateTime)
        // The listener is read at click time, so one set after binding still receives the tap.
        view.setOnClickListener { listener?.onItemClick(item) }
    }

    private companion object {
        const val ROW = 0
        const val FOOTER = 1
    }
}
