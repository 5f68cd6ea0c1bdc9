/*
 * Forwards the stored flag to the view model's appendLastLottery.
 */
package app.account

class UpdateFlagLambda(
    private val viewModel: LotteryViewModel,
    private val flag: Boolean
) {
    suspend operator fun invoke() {
        viewModel.appendLastLottery(flag)
    }
}
