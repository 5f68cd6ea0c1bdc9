package vv

import app.account.BaseViewModel
import app.api.PointMallService
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeem
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeemOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointBillOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.network.request.pointmall.RedeemRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * The points mall's inner pages: the points history, page by page, all or by type (0 income, 1 expenses),
 * and placing an order (an item with its receiver, or a fund product).
 */
class MelnoVikViewModel(private val service: PointMallService) : BaseViewModel() {

    private val pointBill = MutableSharedFlow<RepoApiResult<PointBillOutput>>()

    fun getPointBillFlow(): Flow<RepoApiResult<PointBillOutput>> = pointBill

    fun loadAllBills(page: Int) = loadBills(mapOf("page" to page, "pageSize" to PAGE_SIZE))

    fun loadBillsByType(page: Int, type: Int) = loadBills(mapOf("page" to page, "pageSize" to PAGE_SIZE, "type" to type))

    private fun loadBills(params: Map<String, Any>) {
        pointBill.collectApiResult { service.getPointBill(params) }
    }

    private val order = MutableSharedFlow<RepoApiResult<BaseResponseData>>()

    fun orderResult(): Flow<RepoApiResult<BaseResponseData>> = order

    fun submitOrder(productId: Int?, name: String, phone: String, address: String) {
        order.collectApiResult { service.redeemProduct(RedeemRequest(productId, name, phone, address)) }
    }

    fun submitFundOrder(productId: Int?) {
        order.collectApiResult { service.redeemProduct(RedeemRequest(productId)) }
    }

    /** Each reply is kept until the screen takes it: a page that comes before the screen collects is not lost. */
    private val redeemList = Channel<ProductRedeemOutput?>(Channel.BUFFERED)

    /** The redemption history's pages: each reply's orders (none when the request failed). */
    val pages: Flow<List<ProductRedeem>> = redeemList.receiveAsFlow().map { it?.rows.orEmpty() }

    /** A page of the redemption history; status null = all, else a ProductStatus code. */
    fun loadPage(page: Int, status: Int?) {
        val params = mutableMapOf<String, Any>("page" to page, "pageSize" to PAGE_SIZE)
        status?.let { params["status"] = it }
        viewModelScope.launch(Dispatchers.IO) {
            redeemList.send(runCatching { service.getRedeemList(params) }.getOrNull())
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
