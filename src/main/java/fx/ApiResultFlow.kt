package fx

import androidx.lifecycle.LifecycleOwner
import ext.collectIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** Hands each result of a request (Loading, then Success or Error) to [block] on the main thread while [owner] is started. */
fun <T> Flow<RepoApiResult<T>>.handleApiResultWithSource(owner: LifecycleOwner, block: (RepoApiResult<T>) -> Unit): Job =
    collectIn(owner) { block(it) }
