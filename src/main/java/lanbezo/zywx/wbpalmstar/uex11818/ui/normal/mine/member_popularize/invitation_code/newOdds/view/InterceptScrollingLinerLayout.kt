/*
 * LinearLayout that takes every touch gesture away from its children and logs each event it
 * intercepts.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.invitation_code.newOdds.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.LinearLayout

class InterceptScrollingLinerLayout : LinearLayout {
    companion object{
        private val TAG = InterceptScrollingLinerLayout::class.java.name
    }
    constructor(context: Context,attrs: AttributeSet):super(context,attrs)

    constructor(context: Context):super(context)

    /**
     * Returning true on ACTION_DOWN routes the whole gesture to this layout's own onTouchEvent, so
     * child views never receive taps or scrolls.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        Log.i(TAG,"onInterceptTouchEvent"+ev)
        return true
    }
}
