/*
 * Waits one second, then refreshes; cancelling during the wait skips refreshNow.
 */
package app.account

import kotlinx.coroutines.delay

/** Schedules reload after 1 s. */
class RefreshAfter1s(private val viewModel: LotteryViewModel) {
    suspend operator fun invoke() {
        delay(1_000)
        viewModel.refreshNow()
    }
}
