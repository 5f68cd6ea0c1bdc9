package viewmodel

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import app.api.PointMallService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ProductCategory
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ExpiredPoints
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Image
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointRule
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductFilterType
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductIndexOutput

/**
 * The points mall page: the user's points, the products of the picked category under the picked
 * filter (recommended order, only those the points can buy, or by price, up or down), the limited
 * sale products, categories, announcements and the earning rule.
 */
class PointsMallViewModel(private val service: PointMallService) : BaseViewModel() {

    /** The filter in force; [ascending] is the price order. */
    data class Filter(val type: ProductFilterType, val ascending: Boolean) {
        fun isAscending() = ascending
    }

    private var filter = Filter(ProductFilterType.RECOMMEND, true)
    private var category: ProductCategory? = null
    private var allProducts: List<Product> = emptyList()

    val filterType = MutableStateFlow(ProductFilterType.RECOMMEND)
    /** Whether the page is the member's (logged in) one. */
    val foreground = MutableStateFlow(LoginManager.isLogin())
    /** The page's limited-sale products (and the banner pictures through [banner]). */
    val products = MutableStateFlow<List<Product>>(emptyList())
    val banner = MutableStateFlow<List<Image>>(emptyList())
    /** The products shown in the list. */
    private val shown = MutableStateFlow<List<Product>?>(null)
    val rewards: Flow<List<Product>> = shown.filterNotNull()
    val pointRule = MutableStateFlow<PointRule?>(null)
    /** The user's points. */
    val updateTime = MutableStateFlow<Long?>(null)
    val expiredPoints = MutableStateFlow<ExpiredPoints?>(null)
    val categories = MutableStateFlow<List<ProductCategory>>(emptyList())
    val pointsList: StateFlow<List<ProductCategory>> get() = categories
    private val announcements = MutableStateFlow<List<String>>(emptyList())
    val errorMessage = MutableStateFlow<String?>(null)

    fun getAnnouncements(): StateFlow<List<String>> = announcements

    fun getFilter(): Filter = filter

    /** Picking the price filter again turns the order round. */
    fun setFilterType(type: ProductFilterType) {
        filter = if (type == ProductFilterType.PRICES && filter.type == ProductFilterType.PRICES) {
            filter.copy(ascending = !filter.ascending)
        } else {
            Filter(type, true)
        }
        filterType.value = type
        applyFilter()
    }

    fun selectCategory(productCategory: ProductCategory) {
        category = if (category?.id == productCategory.id) null else productCategory
        applyFilter()
    }

    /** Reloads the page: the member's page when logged in, the guest's otherwise. */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            val login = LoginManager.isLogin()
            foreground.value = login
            val reply = try {
                if (login) service.getProductIndex(0) else service.getProductIndexGuest(0)
            } catch (e: Exception) {
                errorMessage.value = e.message ?: e.javaClass.simpleName
                return@launch
            }
            val body: ProductIndexOutput? = reply.body()
            val data = body?.t
            if (!reply.isSuccessful || body?.success != true || data == null) {
                errorMessage.value = body?.msg ?: reply.message()
                return@launch
            }
            errorMessage.value = null
            allProducts = data.productList.orEmpty()
            pointRule.value = data.pointRule
            updateTime.value = data.points?.toLong() ?: 0L
            expiredPoints.value = data.expiredPoints
            categories.value = data.cateList.orEmpty()
            announcements.value = data.announcements.orEmpty()
            banner.value = data.imgList.orEmpty()
            products.value = allProducts.filter { it.isLimitSale == 1 }
            withContext(Dispatchers.Main) { applyFilter() }
        }
    }

    private fun points(product: Product) = (product.realPoints ?: product.points)?.toDoubleOrNull() ?: 0.0

    private fun applyFilter() {
        val points = (updateTime.value ?: 0L).toDouble()
        var list = allProducts.filter { category == null || it.cateId == category?.id.toString() }
        list = when (filter.type) {
            ProductFilterType.RECOMMEND -> list
            ProductFilterType.CAN_BUY -> list.filter { points(it) <= points && (it.stock ?: 0) > 0 }
            ProductFilterType.PRICES -> if (filter.ascending) list.sortedBy { points(it) } else list.sortedByDescending { points(it) }
        }
        shown.value = list
    }
}
