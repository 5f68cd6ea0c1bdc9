/*
 * Shows the quest labels as coloured chips. The selection is kept on the TaskLabel objects
 * themselves, so the list given to submit is shared and changed by taps. Each tap sets the flags,
 * rebinds every chip, then calls onChanged so the caller can read the flags again.
 */
package adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskLabel

/**
 * The label chips above the quests. Tapping "ALL" selects it alone; tapping another label toggles it
 * and drops "ALL" (nothing left selected selects "ALL" again). [onChanged] then filters the quests.
 */
class TaskLabelAdapter(private val onChanged: () -> Unit) : RecyclerView.Adapter<TaskLabelAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: ArrayList<TaskLabel> = arrayListOf()

    fun submit(list: ArrayList<TaskLabel>) {
        /**
         * The list is stored, not copied; select writes isSelected into these same objects.
         */
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            val pad = (10 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 3, pad, pad / 3)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val label = items[position]
        holder.text.apply {
            text = label.questLabel
            setTextColor(if (label.isSelected) Color.WHITE else Color.parseColor("#6D7693"))
            setBackgroundColor(if (label.isSelected) Color.parseColor("#3D7BFF") else Color.parseColor("#F4F4F4"))
            setOnClickListener { select(label) }
        }
    }

    private fun select(label: TaskLabel) {
        if (label.questLabel == "ALL") {
            // Identity comparison selects only the tapped "ALL" and clears every other label.
            items.forEach { it.isSelected = it === label }
        } else {
            label.isSelected = !label.isSelected
            val all = items.firstOrNull { it.questLabel == "ALL" }
            // "ALL" is selected exactly when no other label is; deselecting the last selected
            // label reselects it. With no "ALL" label, this line does nothing.
            all?.isSelected = items.none { it !== all && it.isSelected }
        }
        notifyDataSetChanged()
        onChanged()
    }
}
