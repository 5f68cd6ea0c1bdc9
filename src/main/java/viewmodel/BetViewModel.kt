/*
 * addChaseBet hands the BetApi call to collectApiResult along with the mutable flow. Screens then
 * read the outcomes through the read-only chaseBetResult.
 */
package viewmodel

import app.account.BaseViewModel
import app.api.BetApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseBetAddInput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** Places the chase page's chase bets (BetApi chase/add). */
class BetViewModel(private val betApi: BetApi) : BaseViewModel() {

    /**
     * With replay = 1, a collector that subscribes after the request was made still gets the
     * latest result.
     */
    private val _chaseBetResult = MutableSharedFlow<RepoApiResult<BaseResponseData>>(replay = 1)
    val chaseBetResult: SharedFlow<RepoApiResult<BaseResponseData>> = _chaseBetResult.asSharedFlow()

    fun addChaseBet(request: ChaseBetAddInput) = _chaseBetResult.collectApiResult { betApi.addChaseBet(request) }
}
