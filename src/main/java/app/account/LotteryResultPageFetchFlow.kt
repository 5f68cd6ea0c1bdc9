/*
 * Builds a cold flow that, each time it is collected, asks the view model's repository for one
 * page of lottery results for lotteryCode and emits the repository's answer unchanged.
 */
package app.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.sytavik.wbpalmstar.uex11818.base.network.request.GetLotteryResultByPageRequest

/** Flow that emits the first result page (ten entries) from the repository. */
class LotteryResultPageFetchFlow(
    private val viewModel: LotteryViewModel,
    private val lotteryCode: String,
) {
    operator fun invoke(): Flow<Any?> = flow {
        emit(viewModel.lotteryRepository.getLotteryResultByPage(
            GetLotteryResultByPageRequest(
                lotteryCode,
                1,
                10,
                "",
                "",
                true,
            )
        ))
    }
}
