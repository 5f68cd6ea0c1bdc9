package app.common

import android.view.MotionEvent
import android.view.View

/**
 * Moves a floating view with the finger: [startDrag] on ACTION_DOWN notes where the finger holds
 * the view, [drag] on ACTION_MOVE places the view under the finger, kept inside its parent.
 */
object DragMoveHelper {

    private var offsetX = 0f
    private var offsetY = 0f

    fun startDrag(view: View, event: MotionEvent) {
        offsetX = view.x - event.rawX
        offsetY = view.y - event.rawY
    }

    fun drag(view: View, event: MotionEvent) {
        val parent = view.parent as? View
        val maxX = ((parent?.width ?: 0) - view.width).toFloat().coerceAtLeast(0f)
        val maxY = ((parent?.height ?: 0) - view.height).toFloat().coerceAtLeast(0f)
        view.x = (event.rawX + offsetX).coerceIn(0f, maxX)
        view.y = (event.rawY + offsetY).coerceIn(0f, maxY)
    }
}
