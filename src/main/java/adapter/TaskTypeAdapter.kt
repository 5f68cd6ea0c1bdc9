/*
 * Draws TaskType tabs whose look comes only from each type's isSelected and hasAvailableRewards
 * flags. A tap just reports the position and type to the listener, so the caller must change the
 * flags and submit again for the selection to move.
 */
package adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType

/** The mission centre's task-type tabs; the selected type is bold, a type with rewards to claim shows a dot. */
class TaskTypeAdapter : RecyclerView.Adapter<TaskTypeAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: List<TaskType> = emptyList()
    private var onItemClick: ((Int, TaskType) -> Unit)? = null

    fun setOnItemClick(listener: (Int, TaskType) -> Unit) {
        onItemClick = listener
    }

    /**
     * The list is kept as given; submitting the same object after changing its flags still
     * redraws, because every row is rebound.
     */
    fun submit(list: List<TaskType>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            // The text view takes the strip's full height, so the whole tab height responds to
            // taps.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, 0, pad, 0)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val type = items[position]
        holder.text.apply {
            // The title from titleRes, plus a dot when rewards can be claimed.
            text = context.getString(type.titleRes) + if (type.hasAvailableRewards) " •" else ""
            setTypeface(null, if (type.isSelected) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(if (type.isSelected) Color.parseColor("#3D7BFF") else Color.parseColor("#6D7693"))
            // The position is read at tap time; it is RecyclerView.NO_POSITION (-1) when the
            // holder is no longer bound.
            setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition, type) }
        }
    }
}
