/*
 * Turns promotion API results into one UI state, and exposes separate result streams for bonus
 * collect, award claims and bonus redirect requests. On construction it subscribes to the
 * promotion result flow, then requests promotions through the repository call that matches the
 * login state. Logged-in non-guest users also get the redirect event fetched. Successful results
 * are stored in PromotionManager, whose general list then drives both the top category filter and
 * filterGeneralPromotions. Each request method hands a repository call and a target flow to
 * collectApiResult; the read-marking methods instead launch calls whose results are discarded.
 */
package app.promotion

import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import fx.IoDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CollectPageInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BonusCollectOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.PromotionRepository

class PromotionViewModel(
    val repository: PromotionRepository
) : BaseViewModel() {

    // 记录当前选中的一般优惠分类标识
    private var currentCategory: String? = null

    // 优惠数据接口结果流
    private val forceRefreshTrigger = MutableSharedFlow<RepoApiResult<PromotionOutput>>()

    // 对外公开的 UI 状态流
    private val _promotionState = MutableStateFlow<PromotionState>(PromotionState.Idle)
    /**
     * Read-only view of the state; it stays Idle until the first promotion result is handled.
     */
    val promotionState: StateFlow<PromotionState> = _promotionState

    // --- Bonus Collect 接口结果 ---
    private val collectPageTrigger = MutableStateFlow<RepoApiResult<BonusCollectOutput>?>(null)
    /**
     * Null until the first collect-page request produces a value; as a StateFlow, a new collector
     * immediately receives the latest result.
     */
    val collectPageEvents: StateFlow<RepoApiResult<BonusCollectOutput>?> = collectPageTrigger.asStateFlow()

    // --- Award 优惠领取接口结果 ---
    private val applyAwardTrigger = MutableStateFlow<RepoApiResult<Any>?>(null)
    val awardEvents: StateFlow<RepoApiResult<Any>?> = applyAwardTrigger.asStateFlow()

    private val readActivityTrigger = MutableStateFlow<Any?>(null)
    val readActivityEvents: StateFlow<Any?> = readActivityTrigger.asStateFlow()

    // Bonus Redirect Event 接口结果
    private val bonusRedirectTrigger = MutableStateFlow<RepoApiResult<BonusCollectOutput>?>(null)
    val bonusRedirectEvents: StateFlow<RepoApiResult<BonusCollectOutput>?> = bonusRedirectTrigger.asStateFlow()

    /**
     * The collector is launched before the request is made because a MutableSharedFlow without
     * replay only delivers values to collectors already subscribed when the value is emitted.
     */
    init {
        // --- 1. 监听接口结果，并转换为 UI 状态 ---
        forceRefreshTrigger
            .onEach { result ->
                when (result) {
                    is RepoApiResult.Loading -> {
                        // 当触发 Loading 事件时，直接将 UI 状态置为加载中
                        _promotionState.value = PromotionState.Loading
                    }
                    is RepoApiResult.Error -> {
                        // 请求出错时回显错误状态给界面
                        _promotionState.value = PromotionState.Error
                    }
                    is RepoApiResult.Success -> {
                        // Shadows the API result with its payload, which may be null, hence the
                        // safe calls below.
                        val result = result.data
                        // 1. 将活动数据写入 PromotionManager
                        result?.t?.let { PromotionManager.setActivityData(it) }

                        // 2. 抽离映射：数据过滤、赋值以及空状态判断
                        val uiStateData = if (result?.t != null && result.isSuccess) {
                            val t = result.t
                            val imageCategoryList = t.imageCategoryList
                            // 3. 过滤出有一般优惠数据且状态不为 0 的活动分类，并按 sort 排序
                            val topActivities = imageCategoryList?.filter { activity ->
                                var hasData = false
                                // An activity is kept when any general promotion lists its id as
                                // an exact comma-separated token: category "3,17" matches id 17
                                // but not id 7, and "3, 7" does not match 7 because of the space.
                                PromotionManager.generalList.forEach { data ->
                                    if (data.category?.split(",")?.contains(activity.id.toString()) == true) {
                                        // Activities with status 0 are dropped even when matching
                                        // promotions exist.
                                        if (activity.status != 0) {
                                            hasData = true
                                            // Returning from the filter lambda ends the forEach at
                                            // the first qualifying match.
                                            return@filter hasData
                                        }
                                    }
                                }
                                // No matching promotion means false, so categories without general
                                // promotions are hidden from the top list.
                                return@filter hasData
                            }?.sortedWith(PromotionSortComparator()) ?: emptyList()

                            // 4. 判断各列表是否为空
                            val isGeneralEmpty = PromotionManager.generalList.isEmpty()
                            // These lists are read after setActivityData has run for this result.
                            val isRecommendedEmpty = PromotionManager.recommendedList.isEmpty()

                            // 装载所有解析好的 UI 参数
                            PromotionState.Loaded(
                                topActivities,
                                isGeneralEmpty,
                                isRecommendedEmpty
                            )
                        } else {
                            // Covers a null payload, a null t, or isSuccess being false;
                            // setActivityData has already run if t was non-null.
                            PromotionState.Error
                        }
                        // 5. 统一推送给界面
                        _promotionState.value = uiStateData
                    }
                }
            }
            .launchIn(viewModelScope)

        // --- 2. 按登录状态请求优惠数据 ---
        collectApiResult(
            state = forceRefreshTrigger,
            block = {
                if (LoginManager.isLogin()) {
                    // Logged-in users, including guests, use the login variant of the promotions
                    // request.
                    repository.getPromotionsLogin()
                } else {
                    repository.getPromotions()
                }
            }
        )
        // 如果已登录且不是 GUEST 访客，初始化探测后端 Redirect 事件
        if (LoginManager.isLogin() && !LoginManager.isGuestLogin()) {
            // Guests and logged-out users never trigger the redirect fetch at startup.
            fetchBonusRedirectEvent()
        }
    }

    // 领取优惠
    fun applyAward(awardId: String) {
        // Every call reuses applyAwardTrigger, so awardEvents only holds the most recent award
        // result.
        collectApiResult(
            state = applyAwardTrigger,
            block = {
                repository.applyAward(awardId)
            }
        )
    }

    /**
     * 记录所选分类，并返回按该分类筛选的一般优惠活动列表（分类为 null 时返回全部）
     */
    fun filterGeneralPromotions(targetCategory: String? = currentCategory): List<Promotion> {
        // Because the parameter defaults to currentCategory, a call with no argument reapplies the
        // last selection, while passing null explicitly clears it and returns all promotions.
        if (targetCategory != currentCategory) {
            currentCategory = targetCategory
        }
        // Example: with targetCategory "5", a promotion with category "2,5" is kept, while one
        // with category "15" or a null category is dropped.
        return PromotionManager.generalList.filter { data ->
            if (targetCategory == null) true
            else data.category?.split(",")?.contains(targetCategory) == true
        }
    }

    /**
     * 请求 Bonus Collect 数据
     */
    fun collectPage(collectPageInput: CollectPageInput) {
        collectApiResult(
            state = collectPageTrigger,
            block = {
                repository.getBonusCollect(collectPageInput)
            }
        )
    }

    /**
     * 拉取后端 Bonus Redirect 事件
     */
    fun fetchBonusRedirectEvent() {
        collectApiResult(
            state = bonusRedirectTrigger,
            block = {
                repository.getBonusRedirectEvent()
            }
        )
    }

    // ==========================================
    // --- 4. 优惠活动阅读标记更新 (已登录 Login 拦截) ---
    // ==========================================
    /**
     * 调用接口更新当前活动的阅读标记
     * @param activityId 活动 ID
     */
    fun markActivityRead(activityId: Long?) {
        // 【核心】检查是否已登录，如果没登录直接忽略，不调用 update 接口
        if (!LoginManager.isUserLogin()) return

        // The update result is discarded; nothing here writes to readActivityEvents.
        viewModelScope.launch(Dispatchers.Default + IoDispatcher.get()) {
            repository.updatePromotionActivityRead(activityId)
        }
    }

    // ==========================================
    // --- 5. 优惠活动(一般优惠)阅读标记更新 (已登录 Login 拦截) ---
    // ==========================================
    /**
     * 调用接口更新当前活动的一般优惠阅读标记
     * @param promotionId 活动 ID
     */
    fun markGeneralActivityRead(promotionId: Long?) {
        // 【核心】检查是否已登录，如果没登录直接忽略，不调用 update 接口
        if (!LoginManager.isUserLogin()) return

        viewModelScope.launch(Dispatchers.Default + IoDispatcher.get()) {
            // The same login guard applies, so logged-out users never send general read marks.
            repository.updatePromotionGeneralActivityRead(promotionId)
        }
    }
}
