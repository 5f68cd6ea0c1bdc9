package vv

import app.account.BaseViewModel
import app.api.PointMallService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointBillOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/** The points mall's inner pages: the points history, page by page, all or by type (0 income, 1 expenses). */
class MelnoVikViewModel(private val service: PointMallService) : BaseViewModel() {

    private val pointBill = MutableSharedFlow<RepoApiResult<PointBillOutput>>()

    fun getPointBillFlow(): Flow<RepoApiResult<PointBillOutput>> = pointBill

    fun loadAllBills(page: Int) = loadBills(mapOf("page" to page, "pageSize" to PAGE_SIZE))

    fun loadBillsByType(page: Int, type: Int) = loadBills(mapOf("page" to page, "pageSize" to PAGE_SIZE, "type" to type))

    private fun loadBills(params: Map<String, Any>) {
        pointBill.collectApiResult { service.getPointBill(params) }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
