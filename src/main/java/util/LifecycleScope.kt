package util

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

/** The coroutine scope of the screen (fragment view or activity) the view is shown in. */
fun View.getLifecycleScope(): LifecycleCoroutineScope =
    findViewTreeLifecycleOwner()?.lifecycleScope ?: error("$this is not shown in a screen")
