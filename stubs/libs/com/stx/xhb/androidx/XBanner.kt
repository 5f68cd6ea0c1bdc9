// Stand-in for XBanner (com.stx.xhb.androidx, com.github.xiaohaibin:XBanner), which no registry serves.
// Written from this app's calls: a banner pager over a data list, with a load-image callback, item
// clicks, looping by hand, auto play and page dots.
package com.stx.xhb.androidx

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The attrs only reach FrameLayout: this stub reads none of XBanner's own XML attributes, unlike
 * the library, whose banner takes settings such as auto play, hand looping and point visibility
 * from layout attributes, so here those come only from the setter calls.
 */
class XBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Fills a page's view for a model. */
    fun interface XBannerAdapter {
        fun loadBanner(banner: XBanner, model: Any?, view: View, position: Int)
    }

    fun interface OnItemClickListener {
        fun onItemClick(banner: XBanner, model: Any?, view: View, position: Int)
    }

    private val pager = ViewPager(context)
    private val points = LinearLayout(context)
    private var models: List<*> = emptyList<Any?>()
    private var tips: List<String>? = null
    private var layoutResId = 0
    private var bannerAdapter: XBannerAdapter? = null
    private var clickListener: OnItemClickListener? = null
    private var handLoop = true
    private var autoPlayAble = true
    private var playing = false
    private val interval = 3000L

    private val playTask = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (count > 1) pager.setCurrentItem((pager.currentItem + 1) % count, true)
            postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        points.gravity = Gravity.CENTER
        addView(points, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            bottomMargin = dp(6)
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectPoint(realPosition(position))
        })
    }

    fun setBannerData(models: List<*>) = setData(models, null)

    fun setBannerData(layoutResId: Int, models: List<*>) {
        this.layoutResId = layoutResId
        setData(models, null)
    }

    fun setBannerData(models: List<*>, transformer: ViewPager.PageTransformer) {
        pager.setPageTransformer(false, transformer)
        setData(models, null)
    }

    fun setBannerData(models: List<*>, adapter: XBannerAdapter) {
        bannerAdapter = adapter
        setData(models, null)
    }

    /** Sets the pages; each tip, when given, is its page's content description. */
    fun setData(models: List<*>, tips: List<String>?) {
        stopAutoPlay()
        this.models = models.toList()
        this.tips = tips
        pager.adapter = Pages()
        buildPoints()
        // Looping starts in the middle of the virtual range so that the user can swipe both ways.
        if (loops()) pager.setCurrentItem(LOOP_ROUNDS / 2 * models.size, false)
        selectPoint(realPosition(pager.currentItem))
        startAutoPlay()
    }

    fun loadImage(adapter: XBannerAdapter) {
        bannerAdapter = adapter
        pager.adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    /** Whether swiping past the last page goes on to the first. */
    fun setHandLoop(handLoop: Boolean) {
        if (this.handLoop == handLoop) return
        this.handLoop = handLoop
        if (pager.adapter != null) setData(models, tips)
    }

    fun setAutoPlayAble(autoPlayAble: Boolean) {
        this.autoPlayAble = autoPlayAble
        if (autoPlayAble) startAutoPlay() else stopAutoPlay()
    }

    fun setPointsIsVisible(visible: Boolean) {
        points.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Space between pages, in dp. */
    fun setViewPagerMargin(marginDp: Int) {
        pager.pageMargin = dp(marginDp)
    }

    /** The over-scroll mode of the pager (View.OVER_SCROLL_ALWAYS, _IF_CONTENT_SCROLLS or _NEVER). */
    fun setSlideScrollMode(mode: Int) {
        pager.overScrollMode = mode
    }

    fun startAutoPlay() {
        removeCallbacks(playTask)
        playing = autoPlayAble && models.size > 1
        if (playing) postDelayed(playTask, interval)
    }

    fun stopAutoPlay() {
        playing = false
        removeCallbacks(playTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A finger on the banner holds the auto play; lifting it resumes a running one.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(playTask)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (playing) {
                removeCallbacks(playTask)
                postDelayed(playTask, interval)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(playTask)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (playing) startAutoPlay()
    }

    private fun loops() = handLoop && models.size > 1

    private fun realPosition(position: Int) = if (models.isEmpty()) 0 else position % models.size

    private fun buildPoints() {
        points.removeAllViews()
        if (models.size < 2) return
        repeat(models.size) {
            points.addView(View(context), LinearLayout.LayoutParams(dp(6), dp(6)).apply {
                marginStart = dp(3)
                marginEnd = dp(3)
            })
        }
    }

    private fun selectPoint(index: Int) {
        for (i in 0 until points.childCount) {
            points.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) Color.WHITE else Color.argb(0x88, 0x80, 0x80, 0x80))
            }
        }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    private inner class Pages : PagerAdapter() {
        override fun getCount() = if (loops()) models.size * LOOP_ROUNDS else models.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = realPosition(position)
            val model = models[index]
            val page = if (layoutResId != 0) {
                LayoutInflater.from(context).inflate(layoutResId, container, false)
            } else {
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
            page.contentDescription = tips?.getOrNull(index)
            page.setOnClickListener { clickListener?.onItemClick(this@XBanner, model, it, index) }
            container.addView(page)
            bannerAdapter?.loadBanner(this@XBanner, model, page, index)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private companion object {
        const val LOOP_ROUNDS = 200
    }
}
