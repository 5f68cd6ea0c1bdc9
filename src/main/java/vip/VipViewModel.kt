package vip

import app.account.BaseViewModel
import app.api.VipApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** The VIP pages' state: the user's level, growth and the levels' privileges. */
class VipViewModel(private val vipApi: VipApi) : BaseViewModel() {

    private val _vipInfo = MutableStateFlow<RepoApiResult<QueryVipInfoOutput>?>(null)
    val vipInfoFlow: Flow<RepoApiResult<QueryVipInfoOutput>> = _vipInfo.filterNotNull()

    /** Reads the VIP info; a successful answer is kept in UserDataManager (what the level list reads). */
    fun queryVipInfo() {
        _vipInfo.collectApiResult {
            vipApi.queryVipInfo().also { if (it.success == true) UserDataManager.vipData = it.t }
        }
    }
}
