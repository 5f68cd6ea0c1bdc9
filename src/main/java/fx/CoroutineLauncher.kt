package fx

import androidx.lifecycle.LifecycleOwner
import ext.collectWithLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Coroutine helpers of the screens and view models, called as functions of one object. */
object CoroutineLauncher {
    /** Collects [flow] while [lifecycleOwner] is started; see [ext.collectWithLifecycle]. */
    fun <T> collectWithLifecycle(
        flow: Flow<T>,
        lifecycleOwner: LifecycleOwner,
        dispatcher: CoroutineContext = EmptyCoroutineContext,
        block: suspend (T) -> Unit,
    ): Job = flow.collectWithLifecycle(lifecycleOwner, dispatcher, block)

    /**
     * A flow that waits [period] ms, runs [action], emits, and does so again until its collector
     * is cancelled.
     */
    fun ticker(period: Long, action: suspend () -> Unit): Flow<Unit> = flow {
        while (true) {
            delay(period)
            action()
            emit(Unit)
        }
    }

    /** Runs [action] every [period] ms, the first time after one period, until cancelled. */
    suspend fun runAfter(period: Long, action: suspend () -> Unit) {
        ticker(period, action).collect()
    }

    /**
     * A flow of one request: [doWork]'s result goes to [onSuccess] and is emitted; a failure goes
     * to [onError] with this launcher and ends the flow without a value.
     */
    fun <T> requestFlow(
        onError: (Any, Throwable) -> Unit,
        doWork: suspend () -> T,
        onSuccess: suspend (T) -> Unit,
    ): Flow<T> = flow { emit(doWork()) }
        .onEach { onSuccess(it) }
        .catch { onError(this@CoroutineLauncher, it) }
}
