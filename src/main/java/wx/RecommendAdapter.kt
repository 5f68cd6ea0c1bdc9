/*
 * Keeps its own copy of the messages and binds each to a single-line TextView built in code.
 * setData swaps the whole list and redraws every row.
 */
package wx

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput

/** The home marquee's messages, one after another on one line; a tap hands the message on. */
class RecommendAdapter(
    private val onClick: (PushMsgListOutput.Data) -> Unit,
) : RecyclerView.Adapter<RecommendAdapter.Holder>() {

    private val messages = mutableListOf<PushMsgListOutput.Data>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setData(list: List<PushMsgListOutput.Data>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        TextView(parent.context).apply {
            // WRAP_CONTENT width lets each message take its own length, with 48 pixels of right
            // padding as the gap before the next.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 1
            textSize = 11f
            setPadding(0, 0, 48, 0)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        // Falls back to title only when content is null; an empty content still shows as empty.
        holder.text.text = message.content ?: message.title
        holder.text.setOnClickListener {
            ClickTracker.track(it)
            onClick(message)
        }
    }
}
