package fx

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Launches [block] in the owner's lifecycle scope, so it is cancelled when the owner is destroyed. */
fun LifecycleOwner.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
): Job = lifecycleScope.launch(context, block = block)

/**
 * Launches [block] in the lifecycle scope of the screen that holds this view. A view that is not
 * attached to a screen with a lifecycle runs nothing and gives null.
 */
fun View.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
): Job? = findViewTreeLifecycleOwner()?.launch(context, block)
