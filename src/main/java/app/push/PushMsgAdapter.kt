/*
 * Lists push messages: setData replaces the held messages and redraws every row, and each row
 * shows the message's title, formatted time and text.
 */
package app.push

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemPushMsgBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

/** The push-message dialog's list: each message's title, time and text. */
class PushMsgAdapter : RecyclerView.Adapter<PushMsgAdapter.Holder>() {

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not reach the rows
     * until setData is called again.
     */
    private val messages = mutableListOf<PushMsgListOutput.Data>()

    class Holder(val binding: ItemPushMsgBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<PushMsgListOutput.Data>) {
        messages.clear()
        messages.addAll(list)
        // A full refresh with no diffing, so every visible row binds again.
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPushMsgBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        holder.binding.tvTitle.text = message.title
        // A message without addTime shows no time instead of "null".
        holder.binding.tvTime.text = message.addTime?.let { TimeUtil.formatDateTime(it) }.orEmpty()
        holder.binding.tvContent.text = message.content
    }
}
