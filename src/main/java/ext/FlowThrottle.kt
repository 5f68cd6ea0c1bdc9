package ext

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.shareIn

/**
 * At most one value per [periodMs]: a value within the window of the last one let through is dropped.
 * Shared in the [lifecycle]'s scope, so every collector sees the same values.
 */
fun <T> Flow<T>.throttle(lifecycle: Lifecycle, periodMs: Long): SharedFlow<T> {
    var last = -1L
    return filter {
        val now = SystemClock.elapsedRealtime()
        val pass = last < 0 || now - last >= periodMs
        if (pass) last = now
        pass
    }.shareIn(lifecycle.coroutineScope, SharingStarted.Eagerly)
}
