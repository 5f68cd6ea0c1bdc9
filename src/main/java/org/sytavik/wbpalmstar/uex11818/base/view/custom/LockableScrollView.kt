/*
 * Passes touches to NestedScrollView only while scrollable; when switched off it neither
 * intercepts its children's touches nor consumes its own, so the scroll position cannot change by
 * touch.
 */
package org.sytavik.wbpalmstar.uex11818.base.view.custom

import android.content.Context
import android.util.AttributeSet

/** A scroll container whose scrolling can be switched off (the vnsxv3 home category area). */
class LockableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : androidx.core.widget.NestedScrollView(context, attrs) {

    private var scrollable = true

    fun setScrollable(enabled: Boolean) {
        scrollable = enabled
    }

    override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean = scrollable && super.onInterceptTouchEvent(ev)

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: android.view.MotionEvent): Boolean = scrollable && super.onTouchEvent(ev)
}
