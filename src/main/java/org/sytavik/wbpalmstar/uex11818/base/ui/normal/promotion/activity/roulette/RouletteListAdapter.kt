package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/** A row of the roulette's lists: three columns (who or when, what, how much or the status). */
data class RouletteListItem(val first: String, val second: String, val third: String)

/**
 * The roulette page's and popup's lists (winners, the user's prizes, award records), one
 * [RouletteListItem] a row; a page is [pageConfig]'s size of rows, the tab's
 * [RouletteActivityInformationType].
 */
class RouletteListAdapter : RecyclerView.Adapter<RouletteListAdapter.ViewHolder>() {

    /** Rows per page of the list area. */
    class PageConfig(val pageSize: Int)

    val pagingConfig = PageConfig(RouletteActivityInformationType.ACTIVITY_INFORMATION.pageSize)

    val items = mutableListOf<RouletteListItem>()

    /** The rows the list area shows before it scrolls. */
    private var displayCount = pagingConfig.pageSize

    private var type = RouletteActivityInformationType.ACTIVITY_INFORMATION

    fun pageConfig(): PageConfig = pagingConfig

    fun items(): List<RouletteListItem> = items

    fun setDisplayCount(count: Int) {
        displayCount = count
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submit(list: List<RouletteListItem>, type: RouletteActivityInformationType = this.type) {
        this.type = type
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun submitList(list: List<RouletteListItem>) = submit(list)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = (6 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        val columns = List(3) { i ->
            TextView(parent.context).apply {
                gravity = if (i == 2) Gravity.END else Gravity.START
                row.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        return ViewHolder(row, columns)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.columns[0].text = item.first
        holder.columns[1].text = item.second
        holder.columns[2].text = item.third
    }

    class ViewHolder(view: LinearLayout, val columns: List<TextView>) : RecyclerView.ViewHolder(view)
}

/** Lets the list take the user's scrolling ([touchable]) or ignore it (it then scrolls by itself). */
fun RecyclerView.setTouchable(touchable: Boolean) {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    if (touchableLists.put(this, touchable) == null) {
        addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = touchableLists[rv] == false
        })
    }
}

private val touchableLists = WeakHashMap<RecyclerView, Boolean>()
