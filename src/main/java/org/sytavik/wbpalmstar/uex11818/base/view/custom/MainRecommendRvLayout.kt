/*
 * Hosts a horizontal RecyclerView whose adapter reads the shared items list and style by
 * reference. Call setStyle before rows are created, because a holder made with no style falls back
 * to zero margins and wrap-content sizes. Every scroll, and every data change once laid out,
 * passes the two canScrollHorizontally results to the status listener. Auto-scroll is a runnable
 * on the main looper, gated by autoScrolling. startAutoScroll posts it once, each run reposts
 * itself, and stopAutoScroll, also called on detach, clears the flag and the pending post.
 */
package org.sytavik.wbpalmstar.uex11818.base.view.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import ext.loadImage
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

/**
 * The home page's row of recommended promotions: a horizontal list of images with a caption under
 * each. It scrolls by itself while it can scroll, the arrows beside it scroll one item, and it
 * reports whether it can still scroll either way.
 */
class MainRecommendRvLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Sizes in pixels (labelHeight: the caption's text size), the caption colour's name. */
    class RecommendStyle(
        val itemMarginStart: Int,
        val itemMarginEnd: Int,
        val imageHeight: Int,
        val imageBottomLabel: Int,
        val labelHeight: Float,
        val labelTextColor: String,
        val bgWidth: Int,
        val bgHeight: Int,
    )

    /**
     * With no item animator, data changes redraw at once, without fade or move animations.
     */
    private val list = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemAnimator = null
    }
    /**
     * The adapter reads this list directly, so setStyle replaces its contents in place rather than
     * swapping the reference.
     */
    private val items = mutableListOf<ConfigOutput.ImageData>()
    private var style: RecommendStyle? = null
    private var onClick: (ConfigOutput.ImageData) -> Unit = {}
    private var onScrollStatus: (Boolean, Boolean) -> Unit = { _, _ -> }
    /**
     * Bound to the main looper, so the auto-scroll ticks run on the UI thread whichever thread
     * starts them.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var autoScrolling = false
    /**
     * Each tick moves one item to the right. At the end it smooth-scrolls back to item 0, then
     * reposts itself every AUTO_SCROLL_MS (3000 ms). Once the flag is off, it returns without
     * reposting, which ends the loop.
     */
    private val autoScroll = object : Runnable {
        override fun run() {
            if (!autoScrolling) return
            if (list.canScrollHorizontally(1)) scrollToRight() else list.smoothScrollToPosition(0)
            handler.postDelayed(this, AUTO_SCROLL_MS)
        }
    }

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        list.adapter = Adapter()
        // Fires for user scrolls as well as for the arrow scrolls and auto-scroll ticks, so the
        // arrow state follows every movement.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = reportScroll()
        })
    }

    val itemCount: Int get() = items.size

    fun setOnClick(listener: (ConfigOutput.ImageData) -> Unit) {
        onClick = listener
    }

    /** [listener] gets (can scroll towards the end, can scroll towards the start). */
    fun setOnScrollStatus(listener: (Boolean, Boolean) -> Unit) {
        onScrollStatus = listener
    }

    /**
     * Sizes from the style are fixed only when holders are created, while the text colour is
     * applied on every bind. A second call therefore changes the colour of rows that are rebound
     * from the pool, but not their sizes.
     */
    fun setStyle(style: RecommendStyle, list: List<ConfigOutput.ImageData>) {
        this.style = style
        items.clear()
        items.addAll(list)
        loadMore()
    }

    /** Shows the items given last, then reports how the row can scroll. */
    fun loadMore() {
        list.adapter?.notifyDataSetChanged()
        // Posted so the status is read after the layout pass that the notify triggers; read at
        // once, it would still reflect the old item count.
        list.post { reportScroll() }
    }

    /**
     * False for an empty row or one whose items all fit in the width.
     */
    fun isScrollable(): Boolean = list.canScrollHorizontally(1) || list.canScrollHorizontally(-1)

    fun scrollToLeft() = scrollBy(-1)

    fun scrollToRight() = scrollBy(1)

    /**
     * Steps from the edge item that is fully shown: right targets one past the last fully visible
     * item, left one before the first. Example: items 0..9 with 2..5 fully visible, right targets
     * 6 and left targets 1. When no item is fully visible the position is -1, so right gives 0 and
     * left gives -2, clamped to 0.
     */
    private fun scrollBy(direction: Int) {
        val manager = list.layoutManager as LinearLayoutManager
        val from = if (direction > 0) manager.findLastCompletelyVisibleItemPosition() else manager.findFirstCompletelyVisibleItemPosition()
        val target = (from + direction).coerceIn(0, (items.size - 1).coerceAtLeast(0))
        list.smoothScrollToPosition(target)
    }

    /**
     * Does nothing while already running, so repeated calls never queue a second runnable. The
     * first tick comes after 3000 ms, not at once.
     */
    fun startAutoScroll() {
        if (autoScrolling) return
        autoScrolling = true
        handler.postDelayed(autoScroll, AUTO_SCROLL_MS)
    }

    /**
     * Can be called when not running; it only clears the flag and removes any pending post.
     */
    fun stopAutoScroll() {
        autoScrolling = false
        handler.removeCallbacks(autoScroll)
    }

    /**
     * The runnable holds this view, so the handler would keep posting it after detach unless it is
     * stopped here.
     */
    override fun onDetachedFromWindow() {
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    private fun reportScroll() {
        // Argument order is end (right, direction 1) first, then start (left, direction -1).
        onScrollStatus(list.canScrollHorizontally(1), list.canScrollHorizontally(-1))
    }

    private class Holder(val root: LinearLayout, val image: ImageView, val label: TextView) : RecyclerView.ViewHolder(root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Captured once for this holder. The margin is a quarter of itemMarginEnd in integer
            // division, so 42 px gives 10 px.
            val style = style
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    marginEnd = (style?.itemMarginEnd ?: 0) / 4
                }
            }
            val image = ImageView(parent.context).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // The height comes from the style, and adjustViewBounds lets the width follow the
            // image's aspect ratio; the bottom margin is the gap above the caption.
            root.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, style?.imageHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = style?.imageBottomLabel ?: 0
            })
            val label = TextView(parent.context).apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                style?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.labelHeight) }
            }
            root.addView(label)
            return Holder(root, image, label)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val data = items[position]
            // An uploaded image is shown as it is; otherwise the promotion type's stock image.
            val source = if (!data.imageName1.isNullOrEmpty()) AppConfigManager.appConfig.resServerHost + data.imageName1
            else OnlineResourceManager.staticMainRecommendUrl("animate/vn/${PromotionManager.getMainRecommendActivityType(data)}", "v3")
            holder.image.loadImage(source)
            PromotionManager.setMainRecommendText(holder.label, data)
            style?.let { ResourceUtils.setTextColorByName(holder.label, it.labelTextColor) }
            // Set on every bind so the click sends this position's data, not the item the recycled
            // holder showed before.
            holder.root.setOnClickListener {
                ClickTracker.track(it)
                onClick(data)
            }
        }
    }

    private companion object {
        const val AUTO_SCROLL_MS = 3000L
    }
}
