package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik

import app.melnovik.redeem.ProductAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.base.BaseActivity
import app.appearance.ThemeManager
import dialog.FundExchangeDialog
import dialog.ProductExchangeDialog
import ext.launchAndCollect
import extensions.setTextColorByName
import app.common.formatAmount
import message.DialogHelper
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ExpiredPoints
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Image
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.Product
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductFilterType
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.R

class MelnoVikActivity : BaseActivity() {
    companion object {
        private const val INITIAL_REPEAT_COUNT = Int.MAX_VALUE / 2 // 初始重复次数（足够大，模拟无限）
    }

    private lateinit var sortKey: String
    private var lastUpdateTime: Long = 0L

    private var isForeground: Boolean = false

    // 主线程Handler
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scrollHandler = Handler(Looper.getMainLooper())

    // 跑马灯核心任务
    private val autoScrollTask = object : Runnable {
        // Each run moves the strip one pixel and then calls startAutoScroll again. The loop
        // continues until onDestroy removes autoScrollTask from scrollHandler.
        override fun run() {
            binding.rvLimitedProduct.scrollBy(1, 0)
            startAutoScroll()
        }
    }
    private val gameAdapter = ProductAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        setupFragments()
        bindViews(binding)
        bindContent(binding)
        observePointRule()
        observeLastUpdate()
        observeExpiredPoints()
        observeCategories()
        observeProducts()
        observeFilters()
        observePoints()
        observeRewards()
        observeForeground()
        observeErrors()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理Handler的消息
        mainHandler.removeCallbacksAndMessages(null)
        // Only the marquee task is removed here. Anything else posted to scrollHandler is not
        // cleared, unlike mainHandler.
        scrollHandler.removeCallbacks(autoScrollTask)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The reward history opens on top of this page, and the page still refreshes afterwards.
        if (intent.getBooleanExtra("is_reward_page", false)) {
            startActivity(Intent(this, PointsRewardHistoryActivity::class.java))
        }
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // 每次页面可见时刷新
        viewModel.refresh()
    }

    fun observeForeground() {
        viewModel.foreground.launchAndCollect(this) { foreground ->
            setForeground(foreground)
        }
    }

    fun observeProducts() {
        viewModel.products.launchAndCollect(this) { products ->
            showProducts(products)
        }
    }

    fun observePointRule() {
        viewModel.pointRule.launchAndCollect(this) { rule ->
            setPointRule(rule)
        }
    }

    fun observePoints() {
        viewModel.pointsList.launchAndCollect(this) { items ->
            pointsAdapter.setItems(items)
        }
    }

    fun observeLastUpdate() {
        viewModel.updateTime.launchAndCollect(this) { time ->
            setLastUpdateTime(time)
            binding.tvLastUpdateTime.text = time.formatAmount(grouping = false)
            binding.tvExpiredLastUpdateTime.text = time.formatAmount(grouping = false)
        }
    }

    fun observeExpiredPoints() {
        // A null value leaves the expiry views as they were. Null points count as 0, which hides
        // the expiry line.
        viewModel.expiredPoints.launchAndCollect(this) { expiredPoints: ExpiredPoints? ->
            if (expiredPoints != null) {
                // "ph" shows month first and every other country shows day first.
                val datePattern = if (ThemeManager.currentTheme() == "ph") "MM/dd" else "dd/MM"

                binding.tvPointExpireDate.visibility =
                    if ((expiredPoints.points ?: 0.0) > 0.0) View.VISIBLE else View.GONE

                binding.tvPointExpireDate.text = getString(
                    R.string.points_expire_tip,
                    expiredPoints.points.formatAmount(grouping = false),
                    TimeUtil.formatTime(expiredPoints.expiredTime, datePattern)
                )
                // Must run after tvPointExpireDate's visibility is set, because the tip icon
                // copies it.
                binding.ivTip.visibility =
                    if (binding.tvPointExpireDate.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }
    }

    fun observeErrors() {
        viewModel.errorMessage.launchAndCollect(this) { message ->
            if (message != null) {
                // On any non-null error, hide the loading state, the expiry tip and the categories
                // before showing the message. A null message does nothing.
                loadingDialog.setShowing(false)
                binding.ivTip.visibility = View.GONE
                showCategories(ArrayList())
                DialogHelper.newInstance(message = message).show(supportFragmentManager, null)
            }
        }
    }

    fun observeRewards() {
        viewModel.rewards.launchAndCollect(this) {
            rewardAdapter.updateItems(it)
            // Products are reloaded whenever rewards change, and the empty-record view follows the
            // new list.
            reloadProducts()
            updateNoRecordVisibility(it.isEmpty())
        }
    }

    fun observeCategories() {
        viewModel.categories.launchAndCollect(this) { productFilterItems ->
            showCategories(productFilterItems.toMutableList())
        }
    }

    // 基金类商品使用单独的兑换弹窗
    fun showProductDialog(product: Product) {
        if (product.type != ProductType.FUND.code) {
            // isForeground and lastUpdateTime are read when the dialog opens, so later changes do
            // not reach an open dialog.
            ProductExchangeDialog().setData(product, isForeground, lastUpdateTime).show(supportFragmentManager, "")
        } else {
            FundExchangeDialog().setData(product, isForeground, lastUpdateTime).show(supportFragmentManager, "")
        }
    }

    /**
     * All three tabs are reset to the secondary colour first, then only the selected filter is
     * recoloured. A filter value not listed here leaves every tab in the default colour.
     */
    fun applyTextColors() {
        if (ThemeManager.currentTheme() == "ph") {
            // 默认
            binding.tvRecommended.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            binding.tvIcanBuy.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
            binding.tvPrice.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
        } else {
            // 默认
            binding.tvRecommended.setTextColorByName("points_mall_secondary_text_color")
            binding.tvIcanBuy.setTextColorByName("points_mall_secondary_text_color")
            binding.tvPrice.setTextColorByName("points_mall_secondary_text_color")
        }

        // 选中
        when (viewModel.filterType.value ) {
            ProductFilterType.RECOMMEND -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvRecommended.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    // sortKey is lateinit and must be set before this non-"ph" branch runs, or the
                    // read throws.
                    binding.tvRecommended.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

            ProductFilterType.CAN_BUY -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvIcanBuy.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    binding.tvIcanBuy.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

            ProductFilterType.PRICES -> {
                if (ThemeManager.currentTheme() == "ph") {
                    binding.tvPrice.setTextColorByName(
                        addSkinColorSuffix(addAppearanceSuffix("ph_main_tab_text_selected"))
                    )
                } else {
                    binding.tvPrice.setTextColorByName(
                        "points_mall_primary_${sortKey.lowercase()}_color"
                    )
                }
            }

        }
    }

    fun showLimitedProducts(products: List<Product>) {
        // 跑马灯
        binding.rvLimitedProduct.visibility = if (products.isNotEmpty()) View.VISIBLE else View.GONE
        gameAdapter.setProducts(products)
        if (products.size > 1) {
            // Start at a multiple of products.size far from position 0, so the strip can scroll a
            // long way in either direction and the first slot lines up with the first product.
            // With 4 products: 1073741823 % 4 = 3, so startPos = 1073741820. Only reached when
            // size > 1, so the modulo never divides by zero.
            val startPos = INITIAL_REPEAT_COUNT - (INITIAL_REPEAT_COUNT % products.size)
            binding.rvLimitedProduct.scrollToPosition(startPos)
            startAutoScroll()
        }
    }

    fun setupBanner(list: MutableList<Image>) {
        var isDefaultImage = false
        // An empty list is filled in place with three placeholder images, so the caller's list is
        // changed too.
        if (list.isEmpty()) {
            isDefaultImage = true
            list.add(Image("", 0))
            list.add(Image("", 0))
            list.add(Image("", 0))
        }
        // Placeholders always loop. A single real image turns off looping, autoplay and the page
        // dots.
        val isEnable = isDefaultImage || list.size > 1
        binding.banner.setHandLoop(isEnable)
        binding.banner.setAutoPlayAble(isEnable)
        binding.banner.setPointsIsVisible(isEnable)
        binding.banner.loadImage { xBanner, model, view, position ->
            loadBannerImage(isDefaultImage, list, xBanner, model, view, position)
        }
        binding.banner.setBannerData(list)
    }

}
