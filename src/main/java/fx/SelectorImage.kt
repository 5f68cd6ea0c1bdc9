package fx

import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import ext.loadDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.WeakHashMap
import kotlinx.coroutines.withContext

private val pendingLoads = WeakHashMap<ImageView, Job>()

/**
 * A two-state image loaded through Glide: [selected] while the view is selected, [normal]
 * otherwise. An image that fails to load leaves its state empty.
 */
fun ImageView.load(selected: String, normal: String) {
    val view = this
    pendingLoads.remove(view)?.cancel()
    pendingLoads[view] = CoroutineScope(Dispatchers.IO).launch {
        val selectedImage = view.context.loadDrawable(selected)
        val normalImage = view.context.loadDrawable(normal)
        withContext(Dispatchers.Main) {
            view.setImageDrawable(StateListDrawable().apply {
                selectedImage?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
                normalImage?.let { addState(intArrayOf(), it) }
            })
        }
    }
}
