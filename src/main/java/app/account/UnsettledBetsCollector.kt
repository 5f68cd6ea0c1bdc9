/*
 * Fans the bet list out into one async child per bet in the given scope so all waits run
 * concurrently, then suspends until every child finishes.
 */
package app.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData

/** Starts one coroutine per bet and waits for all of them. */
class UnsettledBetsCollector(
    private val list: List<SolriNiaUserData>,
    private val viewModel: LotteryViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val deferredList: List<Deferred<Unit>> = list.map { item ->
            scope.async {
                UnsettledBetTimeCheck(item, viewModel)()
            }
        }
        // awaitAll rethrows the first failure; an empty list returns at once.
        deferredList.awaitAll()
    }
}
