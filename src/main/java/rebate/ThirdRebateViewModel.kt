package rebate

import app.account.BaseViewModel
import app.api.RebateApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetClaimedThirdDebateOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdRebateOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdDebateClaimOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * The third-party rebate page: the rebate to claim, the rebate by platform and the claim. Each
 * request sends Loading and then its result to its flow; the flows keep no value.
 */
class ThirdRebateViewModel(private val rebateApi: RebateApi) : BaseViewModel() {

    private val claimedRebate = MutableSharedFlow<RepoApiResult<GetClaimedThirdDebateOutput>>()
    private val rebateList = MutableSharedFlow<RepoApiResult<GetThirdRebateOutput>>()
    private val claim = MutableSharedFlow<RepoApiResult<ThirdDebateClaimOutput>>()

    fun claimedRebateResult(): SharedFlow<RepoApiResult<GetClaimedThirdDebateOutput>> = claimedRebate
    fun rebateListResult(): SharedFlow<RepoApiResult<GetThirdRebateOutput>> = rebateList
    fun claimRebateResult(): SharedFlow<RepoApiResult<ThirdDebateClaimOutput>> = claim

    fun getClaimedRebate() = claimedRebate.collectApiResult { rebateApi.getClaimedThirdDebate() }

    fun getRebateList() = rebateList.collectApiResult { rebateApi.getThirdDebate() }

    fun claimRebate() = claim.collectApiResult { rebateApi.thirdDebateClaim() }
}
