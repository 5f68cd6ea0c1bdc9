package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Flow that emits the repository's last-lottery response. */
class LastLotteryFlow(
    private val viewModel: LotteryViewModel,
    private val lotteryCode: String,
) {
    /**
     * Cold flow: every collection calls lastLottery again and emits exactly one value.
     */
    operator fun invoke(): Flow<Any?> = flow {
        emit(viewModel.lotteryRepository.lastLottery(lotteryCode))
    }
}
