package util

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One request from a screen's or service's own coroutine: [api] runs on the IO dispatcher and its
 * answer goes to [success]; a failure (no answer) is logged and dropped, so a repeating caller goes on.
 */
suspend fun <T> LifecycleOwner.request(api: suspend () -> T, success: suspend (T) -> Unit) {
    val answer = try {
        withContext(Dispatchers.IO) { api() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(javaClass.simpleName, "request failed", e)
        return
    }
    success(answer)
}
