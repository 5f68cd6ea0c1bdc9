/*
 * Waits three seconds, then refreshes; cancelling during the wait skips refreshNow.
 */
package app.account

import kotlinx.coroutines.delay

/** Schedules reload after 3 s. */
class RefreshAfter3s(private val viewModel: LotteryViewModel) {
    suspend operator fun invoke() {
        delay(3_000)
        viewModel.refreshNow()
    }
}
