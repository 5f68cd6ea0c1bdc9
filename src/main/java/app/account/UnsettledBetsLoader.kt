/*
 * Starts UnsettledBetsCollector in scope as an async job and returns its Deferred without waiting
 * for it.
 */
package app.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData
import fx.IoDispatcher

/** Runs the collection of unsettled bets on the IO dispatcher. */
class UnsettledBetsLoader(
    private val list: List<SolriNiaUserData>,
    private val viewModel: LotteryViewModel,
) {
    /**
     * The context joins Dispatchers.IO and IoDispatcher; where both carry the same key, the
     * right-hand one wins.
     */
    operator fun invoke(scope: CoroutineScope) =
        scope.async(Dispatchers.IO + IoDispatcher) {
            UnsettledBetsCollector(list, viewModel)(this)
        }
}
