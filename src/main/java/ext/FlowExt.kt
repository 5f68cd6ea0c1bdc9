package ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fx.IoDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Collects the flow while [owner] is at least started: collection stops when the screen goes to
 * the background and starts again (from the flow's current state) when it comes back, and ends
 * with the owner. Each value is handed to [block] on the main thread unless [context] names
 * another dispatcher.
 */
fun <T> Flow<T>.collectWithLifecycle(
    owner: LifecycleOwner,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend (T) -> Unit,
): Job = owner.lifecycleScope.launch(context) {
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collect { block(it) }
    }
}

fun <T> Flow<T>.collectIn(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    collectWithLifecycle(owner, block = block)

fun <T> Flow<T>.collectOnLifecycle(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    collectWithLifecycle(owner, block = block)

fun <T> Flow<T>.launchCollect(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    collectWithLifecycle(owner, block = block)

fun <T> Flow<T>.launchAndCollect(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    collectWithLifecycle(owner, block = block)

fun <T> Flow<T>.collectOn(
    owner: LifecycleOwner,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend (T) -> Unit,
): Job = collectWithLifecycle(owner, context, block)

/** The failure handler to add to a launch: `launch(Dispatchers.IO + exceptionHandler())`. */
fun exceptionHandler(): CoroutineContext = IoDispatcher
