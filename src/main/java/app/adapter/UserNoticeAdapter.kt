/*
 * Shows the user notices as pages of title and text. setData copies the given list into the
 * adapter's own list and redraws every item, and each bind looks up the two text views again in
 * the item's layout.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/** The user notices of UserNoticeDialog, one page each: title and text. */
class UserNoticeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A private copy, so later changes to the caller's list reach the screen only through another
     * setData.
     */
    private val notices = ArrayList<TimelineOutput.UserNotice>()

    fun setData(list: List<TimelineOutput.UserNotice>) {
        notices.clear()
        notices.addAll(list)
        // Rebinds every item with no item animations, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = notices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_notice, parent, false)) {}

    /**
     * The holder keeps no view references, so findViewById runs on each bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notice = notices[position]
        holder.itemView.findViewById<TextView>(R.id.tv_user_notice_title).text = notice.title
        holder.itemView.findViewById<TextView>(R.id.tv_user_notice_content).text = notice.content
    }
}
