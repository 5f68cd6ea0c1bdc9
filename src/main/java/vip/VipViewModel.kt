package vip

import app.account.BaseViewModel
import app.api.VipApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipAwardData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipAwardOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** The VIP pages' state: the user's level, growth and the levels' privileges, and the VIP awards. */
class VipViewModel(private val vipApi: VipApi) : BaseViewModel() {

    private val _vipInfo = MutableStateFlow<RepoApiResult<QueryVipInfoOutput>?>(null)
    val vipInfoFlow: Flow<RepoApiResult<QueryVipInfoOutput>> = _vipInfo.filterNotNull()

    private val _list = MutableSharedFlow<RepoApiResult<VipAwardOutput>>()
    /** Results of loading the award list (the rewards page rebuilds its tab on each success). */
    val listFlow: Flow<RepoApiResult<VipAwardOutput>> = _list

    private val _claim = MutableSharedFlow<RepoApiResult<BaseResponseData>>()
    /** Results of claiming an award. */
    val claimFlow: Flow<RepoApiResult<BaseResponseData>> = _claim

    /** The awards of the last successful list load. */
    var awards: List<VipAwardData> = emptyList()
        private set

    /** Reads the VIP info; a successful answer is kept in UserDataManager (what the level list reads). */
    fun queryVipInfo() {
        _vipInfo.collectApiResult {
            vipApi.queryVipInfo().also { if (it.success == true) UserDataManager.vipData = it.t }
        }
    }

    /** Reloads the award list. */
    fun queryVipAward() {
        _list.collectApiResult {
            vipApi.queryVipAward().also { if (it.success == true) awards = it.t.orEmpty() }
        }
    }

    /** Claims one award. */
    fun applyVipAward(data: VipAwardData) {
        _claim.collectApiResult { vipApi.applyVipAward(mapOf("id" to data.id.orEmpty())) }
    }

    /** What the rewards page calls whenever it comes back or a claim ends: reload the awards. */
    fun refresh() = queryVipAward()
}
