/*
 * Shows one feedback thread as message rows followed by a single input row, so the adapter always
 * reports one item more than it holds messages, and the position equal to the message count is the
 * input. setData replaces the whole thread, and addData appends one message just above the input.
 * setUserId must be set before binding for the author labels to come out right.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.feedback._info

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackDetailData

/**
 * One feedback thread: its messages in order (the user's own, written under userId, and the
 * service's answers), then the reply input whose send button hands its EditText to the listener.
 */
class FeedbackInfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<UserFeedbackDetailData>()
    private var userId = ""
    private var onSend: ((EditText) -> Unit)? = null

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setOnSendClickListener(listener: (EditText) -> Unit) {
        onSend = listener
    }

    fun setData(data: List<UserFeedbackDetailData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: UserFeedbackDetailData) {
        items.add(data)
        // The new message takes the index the input row had, so the input row moves down one
        // place.
        notifyItemInserted(items.size - 1)
    }

    /**
     * The extra item is the reply input; with no messages the list holds only that row, at
     * position 0.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int = if (position == items.size) INPUT else MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = if (viewType == INPUT) R.layout.item_feedback_reply_input else R.layout.item_feedback_message
        return object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == items.size) {
            val input = view.findViewById<EditText>(R.id.et_reply)
            // The listener receives the EditText itself, leaving reading and clearing the text to
            // the caller; the click is set again on every bind.
            view.findViewById<TextView>(R.id.btn_send).setOnClickListener { onSend?.invoke(input) }
            return
        }
        val item = items[position]
        // A message counts as the user's when its uid equals userId; while userId is still empty,
        // only messages whose uid is an empty string match.
        view.findViewById<TextView>(R.id.tv_message_from).setText(
            if (item.uid == userId) R.string.feedback_from_you else R.string.feedback_from_service
        )
        view.findViewById<TextView>(R.id.tv_message_content).text = item.content
    }

    private companion object {
        const val MESSAGE = 0
        const val INPUT = 1
    }
}
