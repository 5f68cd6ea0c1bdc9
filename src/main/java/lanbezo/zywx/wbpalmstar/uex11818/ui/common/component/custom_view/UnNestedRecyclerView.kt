/*
 * Keeps a RecyclerView's gesture from being taken by scrolling ancestors. On down and move it asks
 * its parent chain not to intercept and runs onDisallowInterceptTouchEvent. On up and cancel it
 * lifts that request and runs onAllowInterceptTouchEvent, so callers can mirror the same switch on
 * other containers.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class UnNestedRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var onDisallowInterceptTouchEvent: () -> Unit = {  }
    var onAllowInterceptTouchEvent: () -> Unit = {  }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                onDisallowInterceptTouchEvent()
            }

            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(true)
                onDisallowInterceptTouchEvent()
            }

            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                onAllowInterceptTouchEvent()
            }

            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                onAllowInterceptTouchEvent()
            }
        }
        // The request only affects ancestors; the list's own interception still comes from
        // RecyclerView.
        return super.onInterceptTouchEvent(e)
    }

}
