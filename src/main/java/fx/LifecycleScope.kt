package fx

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

/** The lifecycle scope of the screen that holds this view; null while it is not attached to one. */
fun View.findLifecycleScope(): LifecycleCoroutineScope? = findViewTreeLifecycleOwner()?.lifecycleScope
