/*
 * Shows up to two text rows in a list, each a plain TextView built in code with a fixed grey
 * colour.
 */
package app.taskinfo

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The open card's details: the quest's name, then its introduction. */
class TaskInfoAdapter : RecyclerView.Adapter<TaskInfoAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var lines: List<String> = emptyList()

    fun setData(name: String, introduction: String) {
        /**
         * Empty strings are dropped, so an empty name leaves one row with the introduction, and
         * two empty strings leave the list empty.
         */
        lines = listOf(name, introduction).filter { it.isNotEmpty() }
        notifyDataSetChanged()
    }

    override fun getItemCount() = lines.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextColor(Color.parseColor("#6D7693"))
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = lines[position]
    }
}
