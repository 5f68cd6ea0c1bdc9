/*
 * Lists bet entries in one row layout picked for the whole list: HTML text with colored
 * separators, compact HTML text, or a nested list of detail lines. setBetData stores the rows and
 * sub-play settings, then refreshes every row. getItemViewType combines those flags with the
 * current bet type, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 */
package app.betlist

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.VietnamGameConfigDetail
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager
import res.IdResources
import app.res.LayoutIds

class BetListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var betItems: MutableList<BetItem> = mutableListOf()
    /**
     * Picks the digits layout only together with a NUMBER bet type; it is set from
     * isShowDigitsPlay.
     */
    var showDigits = false
    var digits: Int? = 0
    var digitsName: String? = ""
    var subPlayNameCode: String? = ""
    var compactMode = false

    class BetItem {
        var header: String? = null
        var detail: String? = null
        var first: String? = null
        var second: String? = null
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(IdResources.tv_bet_content)
    }

    class SubTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(IdResources.tv_bet_content)
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(IdResources.rv_bet_content)
    }

    override fun getItemCount(): Int = betItems.size

    /**
     * Every position gets the same type. The bet type is read each time RecyclerView asks, so a
     * change there shows only once rows are rebound, e.g. after setBetData.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showDigits && VietnamGameManager.getNowBetType() == VietnamGameManager.BetType.NUMBER) 2 else if (compactMode) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextViewHolder) {
            val betItem = betItems[position]
            val str = betItem.first ?: ""
            val secondTemp = betItem.second

            // 如果second不为空，则将first和second拼接起来
            val tempStr = if (!secondTemp.isNullOrEmpty()) "${str}<br>${secondTemp}" else str
            // Spaces become non-breaking before the font tags go in, so spacing survives HTML
            // parsing while the space inside each font tag stays a real one.
            val str1 = tempStr.replace(" ", "\u00a0")

            // None of the inserted tags holds a pipe or dash, so later passes don't rewrite
            // earlier markup. For example, "1,2-3" becomes "1<font color=#3A81E5>,</font>2<font
            // color=#FF625C>-</font>3".
            val text = if (str1.contains("|") || str1.contains(",") || str1.contains("-")) {
                str1.replace(",", "<font color=#3A81E5>,</font>")
                    .replace("|", "<font color=#EC8989>|</font>")
                    .replace("-", "<font color=#FF625C>-</font>")
            } else {
                str1
            }

            holder.textView.text = Html.fromHtml(text)
        } else if (holder is RecyclerViewHolder) {
            // 设置 RecyclerView 的 LayoutManager
            holder.recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
            // 设置数据到适配器
            val htmlTextAdapter = HtmlTextAdapter()
            holder.recyclerView.adapter = htmlTextAdapter
            val first = betItems[position].first ?: ""
            // Only first is expanded and second is not shown here; null sub-play names are passed
            // as empty strings.
            val detailedStringList: List<String> = GameConfigManager.obtainTheDetailedStringList(first, digitsName.orEmpty(), subPlayNameCode.orEmpty())
            htmlTextAdapter.setData(detailedStringList)
        } else if (holder is SubTextViewHolder) {
            val betItem = betItems[position]
            val str = betItem.first ?: ""
            // Compact rows show only first, without second or separator colors.
            holder.textView.text = Html.fromHtml(str)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout follows viewType, which depends on adapter-wide flags and the current bet type.
        // Digits mode takes precedence over compact mode.
        return if (viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_bet_list_digits, parent, false)
            RecyclerViewHolder(view)
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_bet_list_compact, parent, false)
            SubTextViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_bet_list, parent, false)
            TextViewHolder(view)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setBetData(betListInfo: MutableList<BetItem>, info: VietnamGameConfigDetail.SubPlayInfo?, compactMode: Boolean) {
        betItems = betListInfo
        // A null info clears the settings: no digits layout, digits 0 and empty names.
        showDigits = info?.isShowDigitsPlay == true
        digits = info?.digits ?: 0
        digitsName = info?.digitsName.orEmpty()
        subPlayNameCode = info?.subPlayNameCode.orEmpty()
        this.compactMode = compactMode
        // A full refresh fits because a flag change can switch every row's layout at once.
        notifyDataSetChanged()
    }
}
