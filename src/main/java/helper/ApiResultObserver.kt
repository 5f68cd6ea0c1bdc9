package helper

import androidx.lifecycle.LifecycleOwner
import ext.collectWithLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/** Hands each result of this flow to [observer] while [lifecycleOwner] is started. */
fun <T> Flow<T>.observeApiResult(lifecycleOwner: LifecycleOwner, observer: suspend (T) -> Unit): Job =
    collectWithLifecycle(lifecycleOwner, block = observer)
