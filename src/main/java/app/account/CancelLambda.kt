/*
 * Calls onGameTimeReady on the view model only when game time output exists.
 */
package app.account

class CancelLambda(
    private val viewModel: LotteryViewModel
) {
    suspend operator fun invoke() {
        viewModel.getGameTimeOutput()?.let {
            viewModel.onGameTimeReady()
        }
    }
}
