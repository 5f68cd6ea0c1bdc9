package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import app.account.AppViewModelFactory
import adapter.GameAdapter
import adapter.PointsAdapter
import app.melnovik.redeem.ProductAdapter
import app.melnovik.redeem.ProductListAdapter
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.base.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.stx.xhb.androidx.XBanner
import databinding.PointsMallBinding
import delegate.appViewModels
import delegate.viewBinding
import delegate.getValue
import dialog.MessageDialogFragment
import yj.defaultCommit
import ext.exceptionHandler
import ext.loadDrawable
import ext.loadImage
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ProductCategory
import app.common.toLogin as navigateToLogin
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Image
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointRule
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductFilterType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRewardHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.PointsRulesActivity
import res.R
import display.screenDensity
import hx.BindingMode
import viewmodel.PointsMallViewModel

class MelnoVikActivity : BaseActivity() {

    private val binding: PointsMallBinding by viewBinding(BindingMode.INFLATE)
    private val viewModel: PointsMallViewModel by appViewModels(AppViewModelFactory.instance())

    // ================== 适配器 ==================

    private val bannerAdapter = ProductAdapter()
    private val pointsAdapter = PointsAdapter()
    private val rewardAdapter = ProductListAdapter()
    private val gameAdapter = GameAdapter()

    // ================== 状态变量 ==================

    private val mainHandler = Handler(Looper.getMainLooper())
    // 当前是否处于登录状态
    private val isLoggedIn = LoginManager.isLogin()
    private var isForeground = true

    private var sortKey = ""
    private var pointRule: PointRule? = null

    private var lastUpdateTime = 0L

    // 限时商品自动滚动Handler
    private val scrollHandler = Handler(Looper.getMainLooper())

    private val titleBar by lazy { createTitleBar() }

    private val linearLayoutManager = object : LinearLayoutManager(this@MelnoVikActivity) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            val scroller = object : LinearSmoothScroller(recyclerView?.context) {}
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    private val limitProductLayoutManager = object : LinearLayoutManager(this@MelnoVikActivity) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            val scroller = object : LinearSmoothScroller(recyclerView?.context) {}
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    // 限时商品自动滚动任务，每 5 秒滚动一项
    private val autoScrollTask = object : Runnable {
        override fun run() {
            val layoutManager =
                binding.rvLimitedProduct.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            binding.rvLimitedProduct.smoothScrollToPosition(position + 1)
            // Reposts itself, so it keeps running on scrollHandler every 5000 ms until its
            // callbacks are removed from that handler.
            scrollHandler.postDelayed(this, 5000)
        }
    }

    companion object {

        /**
         * 加载 Banner 图片（区分默认图 / 网络图）
         */
        private fun bannerImage(
            useDefault: Ref.BooleanRef,
            image: List<Image>,
            banner: XBanner?,
            model: Any?,
            view: View,
            position: Int
        ) {
            val img = view as ImageView
            // The flag is read on every call, so changing the shared ref affects the next page
            // that binds.
            if (useDefault.element) {

                img.loadImage(
                    OnlineResourceManager.staticMelnoVik(
                        "ic_default_banner_$position"
                    )
                )

            } else {

                // Here position indexes image directly, so it must be below image.size. The
                // default branch only uses it as a resource-name suffix.
                img.loadImage(
                    AppConfigManager.appConfig.resServerHost +
                            image[position].path
                )
            }
        }

        /** 去登录 */
        fun onLoginBannerClick(activity: MelnoVikActivity, v: View) {
            activity.navigateToLogin()
        }

        /** dp 换算后的像素值，(0, 1) 之间的值按 1 计算 */
        fun toIntValue(value: Float): Int {
            val rounded = if (value > 0 && value < 1) 1F else value
            return rounded.roundToInt()
        }

    }

    // ================== Banner ==================

    /** 隐藏限时商品区域 */
    private fun hideLimitedProduct(binding: PointsMallBinding): Unit {
        binding.rvLimitedProduct.isVisible = false
        return Unit
    }

    /** 显示/隐藏无记录提示 */
    private fun showNoRecord(show: Boolean) {
        binding.groupNoRecord.isVisible = show
    }

    // ================== 标题栏 ==================

    private fun createTitleBar(): MessageDialogFragment {
        val title = getString(R.string.points_mall)
        return MessageDialogFragment.newInstance(title, showLine = false)
    }

    private fun initTitleBar() {
        val containerId = R.id.fl_title
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // After recreation the FragmentManager may already hold the title fragment under this tag.
        // It is shown again rather than added twice.
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        if (existing != null) {
            fragmentManager.defaultCommit(existing, tag, false, null) { show(existing) }
        } else {
            val fragment = titleBar
            fragmentManager.defaultCommit(fragment, tag, false, null) { add(containerId, fragment, tag) }
        }
        titleBar.setOnBackClick { finish() }
        titleBar.setOnMenuClick {
            val intent = Intent(this, PointsRulesActivity::class.java)
            // pointRule may still be null here, and the extra is then null.
            intent.putExtra("rule", pointRule)
            startActivity(intent)
        }
        loadInfoIcon(titleBar)
    }

    /** 加载标题栏右侧规则图标 */
    private fun loadInfoIcon(titleBar: MessageDialogFragment) {
        // Tied to the title fragment's lifecycle, so the load is cancelled with it. The drawable
        // is fetched on IO and applied only on Main.
        titleBar.lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
            var iconName = "ic_info"
            // The "ph" appearance uses a suffixed variant of the same icon.
            if (ThemeManager.currentTheme() == "ph") {
                iconName = "ic_info".addAppearanceSuffix()
            }
            val drawable = this@MelnoVikActivity.loadDrawable(
                OnlineResourceManager.staticMelnoVik(iconName)
            )
            withContext(Dispatchers.Main) {
                titleBar.setIcon(drawable)
            }
        }
    }

    // ================== 点击事件 ==================

    /** 不拦截触摸事件 */
    fun ignoreTouch(view: View, event: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed, so normal handling continues.
        return false
    }

    /** 去登录 */
    fun onLoginButtonClick(activity: MelnoVikActivity, v: View) {
        activity.navigateToLogin()
    }

    /** AppBar滚动联动用户栏 */
    fun onAppBarOffsetChanged(activity: MelnoVikActivity, appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Worked example at density 2: the shadow is 320 px and the bar 112 px. At offset 0 the
        // gap is 320, so the bar is hidden; at -100 the gap is 220, so it shows at -108; at -250
        // it shows at 0. It slides from -112 to 0 as the gap shrinks from 224 to 112.
        val topShadowHeight = toIntValue(160 * screenDensity())
        val offset = topShadowHeight - abs(verticalOffset)
        val shouldShow = offset < toIntValue(56 * screenDensity()) * 2
        activity.binding.blockUserBar.isVisible = shouldShow
        activity.binding.blockUserBar.translationY =
            min(0, toIntValue(56 * screenDensity()) - offset).toFloat()
    }

    /** 积分记录 */
    fun onPointsHistoryClick(activity: MelnoVikActivity, view: View) {
        if (activity.isLoggedIn) {
            activity.startActivity(
                Intent(activity, PointsHistoryActivity::class.java)
            )
        } else {
            activity.navigateToLogin()
        }
    }

    /** 兑换领取记录 */
    fun onRewardHistoryClick(activity: MelnoVikActivity, view: View) {
        if (activity.isLoggedIn) {
            activity.startActivity(
                Intent(activity, PointsRewardHistoryActivity::class.java)
            )
        } else {
            activity.navigateToLogin()
        }
    }

    /** 推荐 */
    fun onRecommendClick(activity: MelnoVikActivity, view: View) {
        // The filter is set before the reload, so the reload uses it.
        activity.viewModel.setFilterType(ProductFilterType.RECOMMEND)
        activity.reloadProducts()
    }

    /** 可兑换 */
    fun onCanBuyClick(activity: MelnoVikActivity, view: View) {

        activity.reloadProducts()

        if (activity.isLoggedIn) {

            activity.viewModel.setFilterType(ProductFilterType.CAN_BUY)

        } else {

            activity.navigateToLogin()
        }
    }

    /** 价格排序 */
    fun onPriceSortClick(
        activity: MelnoVikActivity,
        binding: PointsMallBinding,
        view: View
    ) {

        activity.viewModel.setFilterType(ProductFilterType.PRICES)

        activity.reloadProducts()

        // Read after setFilterType so the arrow matches the filter just applied.
        val id =
            if (activity.viewModel.getFilter().isAscending())
                "ic_sort_up"
            else
                "ic_sort_down"

        val key =
            if (ThemeManager.currentTheme() == "ph")
                id.addAppearanceSuffix()
            else
                id

        binding.ivSort.loadImage(
            OnlineResourceManager.staticMelnoVik(key)
        )
    }

    // ================== 观察者 ==================

    /** 商品分类选择 */
    fun onCategorySelected(activity: MelnoVikActivity, productCategory: ProductCategory): Unit {
        activity.viewModel.selectCategory(productCategory)
        return Unit
    }

    /** 商品点击 */
    fun onProductClick(activity: MelnoVikActivity, product: Product): Unit {
        activity.openProduct(product)
        return Unit
    }

    /** 商品点击 */
    fun onProductItemClick(activity: MelnoVikActivity, product: Product): Unit {
        activity.openProduct(product)
        return Unit
    }
}
