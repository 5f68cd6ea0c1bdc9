package ext

import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows [normal] while the view is not selected and [selected] while it is (two images, loaded off
 * the main thread). An image that fails to load leaves that state empty.
 */
fun ImageView.loadSelectorImage(normal: Any?, selected: Any?) {
    val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
    scope.launch(Dispatchers.IO + exceptionHandler()) {
        val normalDrawable = context.loadDrawable(normal)
        val selectedDrawable = context.loadDrawable(selected)
        withContext(Dispatchers.Main) {
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                addState(intArrayOf(), normalDrawable)
            })
        }
    }
}
