package yj

import androidx.lifecycle.LifecycleOwner
import ext.collectWithLifecycle
import fx.IoDispatcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Screens' request helpers: collect a view model's result flow, or run one request as a flow. */
object RequestHelper {

    /** Collects [flow] while [owner] is started (the points history's bills). */
    fun <T> collectWithLifecycle(flow: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
        flow.collectWithLifecycle(owner, block = block)

    /** Collects [flow] while [owner] is started (see [collectWithLifecycle]). */
    /** Collects [flow] while [mContext] is started (the version-update page's form). */
    fun <T> request(flow: Flow<T>, mContext: LifecycleOwner, block: suspend (T) -> Unit): Job =
        flow.collectWithLifecycle(mContext, block = block)

    fun <T> observe(flow: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
        flow.collectWithLifecycle(owner, block = block)

    /** Same as [observe]. */
    fun <T> collectResult(flow: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
        flow.collectWithLifecycle(owner, block = block)

    /**
     * Runs one request now, in the background (it outlives the caller): its answer goes to
     * [onSuccess], a failure to [onError]; both run off the main thread.
     */
    /** One request as a cold flow on the IO dispatcher (the caller launches it: GameMenuRefreshEvent's form). */
    fun <T> request(
        onError: suspend (Throwable) -> Unit,
        request: suspend () -> T,
        onSuccess: suspend (T) -> Unit,
    ): Flow<Unit> = flow<Unit> {
        val answer = try {
            request()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
            return@flow
        }
        onSuccess(answer)
    }.flowOn(Dispatchers.IO + IoDispatcher)

    fun <T> launchRequest(
        loading: () -> Unit,
        success: (T) -> Unit,
        request: suspend () -> T,
        failure: (Throwable) -> Unit,
    ): Flow<T> = flow {
        withContext(Dispatchers.Main) { loading() }
        val answer = request()
        withContext(Dispatchers.Main) { success(answer) }
        emit(answer)
    }.catch { e -> withContext(Dispatchers.Main) { failure(e) } }
}

/**
 * One request as a cold flow (collect it, e.g. with launchIn): [onSuccess] gets the answer, which
 * is then emitted; a failure goes to [onError] and ends the flow without a value.
 */
fun <T> qRequest(
    onError: suspend (Throwable) -> Unit,
    request: suspend () -> T,
    onSuccess: suspend (T) -> Unit,
): Flow<T> = flow { emit(request()) }
    .onEach { onSuccess(it) }
    .catch { onError(it) }

/** The context request callbacks switch to (with Dispatchers.Main): logs uncaught failures. */
fun callbackContext(): CoroutineContext = IoDispatcher
