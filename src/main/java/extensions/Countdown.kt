package extensions

import kotlinx.coroutines.delay

/** Calls onTick with total, then once a second with one less, down to 0. */
suspend fun countdown(total: Int, onTick: suspend (Int) -> Unit) {
    for (remain in total downTo 0) {
        onTick(remain)
        if (remain > 0) delay(1000)
    }
}
