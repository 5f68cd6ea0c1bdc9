/*
 * Binds one row per rebate, showing its category, its max label and an editable rate. setData
 * clears pending edits, and setEditable redraws the rows enabled or disabled. A valid edit writes
 * the new rate into the bound UserMemberRebate itself and records it in selectedRebates.
 */
package ir

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.UserMemberRebate

/**
 * A lower member's rebate per game category; when editable, a changed rate (at most the
 * category's maxRebate) goes into [selectedRebates], keyed by category, for saving.
 */
class RebateAdapter : RecyclerView.Adapter<RebateAdapter.Holder>() {

    private var rebates: List<UserMemberRebate> = emptyList()
    private var editable = false
    /**
     * Keyed by cateId in insertion order; a category edited twice holds one entry. A rebate with
     * no cateId is still changed but never added.
     */
    val selectedRebates = LinkedHashMap<Long, UserMemberRebate>()

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun setData(rebates: List<UserMemberRebate>) {
        this.rebates = rebates
        // Edits made to the previous list are dropped along with it.
        selectedRebates.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_member_rebate, parent, false))

    override fun getItemCount() = rebates.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rebate = rebates[position]
        holder.name.text = rebate.cateName
        // With no maxRebate, the text is set to null and the label shows nothing.
        holder.max.text = rebate.maxRebate?.let { holder.itemView.context.getString(R.string.social_rebate_max, it.toString()) }
        // The previous bind's watcher must come off before setText, or setText would fire it and
        // write this row's value into the old row's rebate.
        holder.input.removeTextChangedListener(holder.watcher)
        holder.input.setText(rebate.rebate?.toString().orEmpty())
        holder.input.isEnabled = editable
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text, such as "" or ".", is ignored, and the rebate keeps
                // its last value.
                val value = s?.toString()?.toDoubleOrNull() ?: return
                val max = rebate.maxRebate
                // A rate over the max, e.g. 2.5 against a maxRebate of 2.0, only shows the error
                // and stores nothing.
                if (max != null && value > max) {
                    holder.input.error = holder.itemView.context.getString(R.string.social_rebate_max, max.toString())
                    return
                }
                rebate.rebate = value
                rebate.cateId?.let { selectedRebates[it] = rebate }
            }
        }
        // Added after setText, so the bound value itself is not recorded as an edit.
        holder.input.addTextChangedListener(holder.watcher)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_rebate_name)
        val max: TextView = view.findViewById(R.id.tv_rebate_max)
        val input: EditText = view.findViewById(R.id.et_rebate)
        /**
         * The watcher attached for the current bind, kept so that the next bind can remove it.
         */
        var watcher: TextWatcher? = null
    }
}
