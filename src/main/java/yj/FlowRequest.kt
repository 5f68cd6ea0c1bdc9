package yj

import androidx.lifecycle.LifecycleOwner
import ext.collectWithLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/** Follows a request's results on screen while owner is started. */
fun <T> Flow<T>.request(owner: LifecycleOwner, block: suspend (T) -> Unit): Job = collectWithLifecycle(owner, block = block)
