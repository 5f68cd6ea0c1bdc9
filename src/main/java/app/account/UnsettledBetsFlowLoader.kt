package app.account

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData

/**
 * Emits the first ten entries of the list as the loaded history state.
 */
class UnsettledBetsFlowLoader(
    private val viewModel: LotteryViewModel,
    private val list: List<SolriNiaUserData>,
) {
    suspend operator fun invoke() {
        // take(10) keeps the whole list when it has fewer than ten entries; an empty list emits an
        // empty state.
        viewModel.lotteryHistory.emit(
            LotteryViewModel.HistoryState.Loaded(
                list.take(10)
            )
        )
    }
}
