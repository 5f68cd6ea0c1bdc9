/*
 * Shows a deposit screen with one tab per payment type, built from a recharge configuration that
 * the view model fetches and groups into rechargeConfigsByType. Once the configuration loads,
 * updateTabMode and setupViewPager build the tabs and a ViewPager2 from that map in its key order.
 * Selecting a tab sets payType, rebuilds the paged payment-method list and selects a first config.
 * Tapping a method selects its config in the view model, and the submit button submits with the
 * current payType. Deposit fragments call back to toggle the loading dialog and scroll the
 * content, and EventBus events close or restart the screen.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.money

import hx.ActivityBindingFactory
import hx.BindingMode
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SnapHelper
import bt.AppComponent
import bt.FinanceViewModel
import logging.Logger
import com.fuzh.vnsx3.vnsxv3.databinding.DepositBinding
import com.fuzh.vnsx3.vnsxv3.databinding.DepositTabItemBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import display.DensityUtils
import org.greenrobot.eventbus.Subscribe
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.base.BaseActivity
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechConfig
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.RefreshRechCfgEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.recyclerview.OnSnapPositionChangeListener
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.recyclerview.RecyclerViewSetup
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.recyclerview.SnapOnScrollListener
import app.appearance.ThemeManager as AppearanceManager
import po.DepositPagerAdapter
import po.PageIndicatorAdapter
import po.PaymentMethodAdapter
import qo.PaymentMethodEntity
import qo.PaymentPageEntity
import ro.DepositCryptoFragment
import ro.DepositOnlineFragment
import ro.DepositTransferFragment
import ro.DepositWalletFragment
import ss.ButtonAnimator
import ss.RadioGroupUtil
import wm.BetResultColors
import wm.StringRes
import ys.PaymentListAligner
import yj.ColorResolver
import yj.DispatcherProvider
import yj.LayoutParamsHelper
import yj.RequestHelper
import delegate.LazyBinding
import delegate.getValue

class DepositActivity : BaseActivity(),
    DepositTransferFragment.Callback, DepositOnlineFragment.Callback, DepositWalletFragment.Callback, DepositCryptoFragment.Callback {
    /**
     * Inflated lazily on first access, so setContentView in onCreate is the first use and every
     * later access returns the same binding.
     */
    private val binding: DepositBinding by LazyBinding {
        ActivityBindingFactory.create(this, DepositBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The pay type of the selected tab, which submission, item lookups and remark handling all
     * read. It holds TRANSFERPAY until a tab is first selected.
     */
    private var payType = PayType.TRANSFERPAY
    /**
     * Filled by groupRechargeConfigs once the configuration loads. Its key order decides tab
     * order, because both the pager adapter and the tab titles index this map by position.
     */
    private val rechargeConfigsByType = mutableMapOf<PayType, List<RechConfig>>()
    /**
     * Resolved lazily through ViewModelProvider with the factory from AppComponent, so the view
     * model is created on first use and keyed to this activity.
     */
    private val financeViewModel: FinanceViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding {
            ViewModelProvider(
                this,
                factory
            ).get(FinanceViewModel::class.java)
        }
    }
    /**
     * Replaced with a new instance by updatePageIndicator each time the list is rebuilt. The snap
     * listener reads this field when it fires, so it always reaches the adapter that is current at
     * that moment.
     */
    private var pageAdapter: PageIndicatorAdapter = PageIndicatorAdapter()
    private var paymentAdapter: PaymentMethodAdapter = PaymentMethodAdapter()

    //EventBus-----------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        finish()
    }

    /**
     * Finishes and starts a new instance of this screen, so the fresh instance fetches the
     * recharge configuration again and rebuilds all tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshRechCfgEvent) {
        Log.d("後台充值更新", "後台充值更新")
        finish()
        startActivity(Intent(this, DepositActivity::class.java))
    }

    /*** 滾到頂部 ***/
    private fun scrollToTop(time: Long) {
        // Uses a new scope that is not tied to the activity lifecycle. The delay gives the new
        // content time to lay out before scrolling to the top.
        CoroutineScope(Dispatchers.Main).launch(DispatcherProvider.get()) {
            delay(time)
            binding.svContent.smoothScrollTo(0, 0)
        }
    }

    /**
     * A pay type with no grouped configs yields an empty list, so callers treat it as having no
     * methods.
     */
    private fun configsFor(type: PayType): List<RechConfig> {
        return rechargeConfigsByType[type] ?: mutableListOf()
    }

    private fun bindListeners(b: DepositBinding) {
        b.rlTransferPaySubmitBtn.setOnClickListener {
            ButtonAnimator.animateClick(it)
            // Submits for whichever tab is currently selected, not for the item that was last
            // tapped.
            financeViewModel.submitDeposit(payType)
        }

        paymentAdapter.setOnItemClickListener(object : PaymentMethodAdapter.OnItemClickListener {
            override fun onItemClick(entity: PaymentMethodEntity, i: Int) {
                paymentAdapter.selectItem(entity, i)
                // The configs of the current tab, in the same order the view model used to build
                // the pages.
                val list = configsFor(payType)

                // 通用的选中 config 查找逻辑
                val selectedConfig = when (payType) {
                    PayType.TRANSFERPAY, PayType.ONLINEPAY -> {
                        list.firstOrNull { it.rechType == entity.name && it.onlineType == entity.onlineType }
                    }
                    PayType.EWALLET, PayType.C2CWALLET -> {
                        list.firstOrNull { it.walletType == entity.walletType }
                    }
                    // Scratch card items are matched through their position on a page. An item at
                    // itemIdx on page p maps to list[p*6 + itemIdx], so page 1, item 2 maps to
                    // list[8]. Each match updates the remark and selects the config directly, so
                    // when several pages hold the same name, the last match stays selected.
                    PayType.SCRATCH_CARD -> {
                        // 特殊处理刮刮卡分页逻辑
                        val pageIndex = financeViewModel.getPaymentPages(
                            PayType.SCRATCH_CARD,
                            configMap = rechargeConfigsByType,
                            application = application
                        )
                        var baseIndex = 0
                        for (pageItem in pageIndex) {
                            pageItem.items.forEachIndexed { itemIdx, it ->
                                if (it.name == entity.name) {
                                    val config = list[itemIdx + baseIndex]
                                    updateRemark(config)
                                    financeViewModel.selectRechargeConfig(payType, config)
                                }
                            }
                            // 每頁 6 個支付方式
                            baseIndex += 6
                        }
                        // Returns null so the shared selection at the end is skipped, because the
                        // loop above has already selected the config.
                        null
                    }
                    PayType.CRYPTOPAY -> {
                        list.firstOrNull { it.payeeName == entity.name }
                    }
                    else -> null
                }
                // If no config matches the tapped item, the current selection in the view model
                // stays as it was.
                selectedConfig?.let {
                    financeViewModel.selectRechargeConfig(payType, it)
                }
            }
        })

        b.moneyAddTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(g_: TabLayout.Tab?) {}

            // Finds the pay type by comparing each map key's tab title string with the tab's text,
            // then restyles the tab as bold and selected. Only scratch card shows the remark and
            // amount views. C2C wallet passes hasHotRule as true, and every other type passes
            // false.
            override fun onTabSelected(g_: TabLayout.Tab?) {
                g_?.customView?.let {
                    val tabBinding = DepositTabItemBinding.bind(it)
                    tabBinding.tabItemName.setSelected(true)
                    tabBinding.tabItemName.setTypeface(null, Typeface.BOLD)

                    val filteredRechargeMap =
                        rechargeConfigsByType.entries.filter { getString(it.key.tabTitleResource) == tabBinding.tabItemName.text.toString() }
                            .associate { it.key to it.value }
                    binding.let { b ->
                        filteredRechargeMap.keys.first().let { it1 -> payType = it1 }
                        setRemarkVisible(payType == PayType.SCRATCH_CARD)

                        if (payType == PayType.C2CWALLET) {
                            applyPaymentType(b, payType, true)

                            scrollToTop(300L)

                        } else {
                            applyPaymentType(b, payType, false)

                            scrollToTop(300L)
                        }
                    }
                }
                // The jump is made without animation. Because setupViewPager turns off swiping,
                // tab selection is the only way the page changes.
                g_?.let { b.vpDeposit.setCurrentItem(it.position, false) }
            }

            // Reverses the selected styling so only one tab looks bold at a time.
            override fun onTabUnselected(g_: TabLayout.Tab?) {
                g_?.customView?.let {
                    val unselectedTag = DepositTabItemBinding.bind(it)
                    unselectedTag.tabItemName.setSelected(false)
                    unselectedTag.tabItemName.setTypeface(null, Typeface.NORMAL)
                }
            }
        })
    }

    /**
     * Shows or hides the remark view and the amount layout together.
     */
    private fun setRemarkVisible(isVisible: Boolean) {
        binding.infoRemarkView.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.amountLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }


    private fun setupPagesRecycler(binding: DepositBinding){
        binding.rvPageIndicator.apply {
            layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
        }

    }

    /**
     * Lays the payment pages out horizontally and snaps them one at a time. The scroll listener
     * reports a new snap position only when scrolling becomes idle, and that position moves the
     * page indicator.
     */
    private fun setupPaymentMethods(binding: DepositBinding) {
        with(binding.rvPaymentMethods) {

            layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            val snapHelper: SnapHelper = RecyclerViewSetup()
            snapHelper.attachToRecyclerView(this)
            addOnScrollListener(
                SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                    object : OnSnapPositionChangeListener {
                        override fun onSnapPositionChange(i: Int) {
                            with(pageAdapter) { setCurrentPage(i) }
                        }
                    })
            )
            adapter = paymentAdapter
        }
    }

    /**
     * Under the "ph" theme, the tab indicator drawable and the tab background are chosen by skin
     * and by night style. More than four pay types make the tabs scrollable, so five types scroll
     * and four stay fixed. An empty map hides the tab block and the deposit layout and shows the
     * no-type block.
     */
    private fun updateTabMode(binding: DepositBinding) {
        if (AppearanceManager.currentTheme() == "ph") {
            binding.moneyAddTabLayout.setSelectedTabIndicator(
                ColorResolver.getResourceId(
                    this,
                    "drawable",
                    addSkinColorSuffix(addAppearanceSuffix("tab_indicator"))
                )
            )
            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) ColorResolver.setSkinBackground(binding.moneyAddTabLayout, addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")))
            else ColorResolver.setSkinBackground(binding.moneyAddTabLayout, addAppearanceSuffix("ph_blue_tab_bg"))
        }
        if (rechargeConfigsByType.size > 4) {
            binding.moneyAddTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        } else {
            binding.moneyAddTabLayout.setTabMode(TabLayout.MODE_FIXED)
        }
        if (rechargeConfigsByType.isEmpty()) {
            RadioGroupUtil.hide(binding.blockTab)
            RadioGroupUtil.hide(binding.srlDepositRootLayout)
            RadioGroupUtil.show(binding.blockNoType)
        }
    }

    /**
     * Swiping is turned off and up to three off-screen pages are kept. The pager adapter receives
     * the same map that the tab titles are read from.
     */
    private fun setupViewPager(binding: DepositBinding) {
        binding.vpDeposit.apply {
            setUserInputEnabled(false)
            offscreenPageLimit = 3
            adapter = DepositPagerAdapter(
                this@DepositActivity,
                rechargeConfigsByType
            )
        }
        // Each tab gets a custom view whose title comes from the map key at the tab's position.
        // onTabSelected later matches that text back to a pay type. Attaching adds the tabs, and
        // adding the first one selects it, which runs the listener registered in bindListeners.
        TabLayoutMediator(
            binding.moneyAddTabLayout, binding.vpDeposit
        ) { tab, position ->
            val tabCustomView = DepositTabItemBinding.inflate(layoutInflater)
            tab.setCustomView(tabCustomView.root)
            tabCustomView.tabItemName.text =
                getString(rechargeConfigsByType.keys.toList()[position].tabTitleResource)
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(
                    tabCustomView.tabItemName, addAppearanceSuffix("ph_primary_text")
                )
            }
        }.attach()
    }

    /**
     * Applies themed colours and backgrounds, sets up the title bar and drawer, then prepares both
     * horizontal lists.
     */
    private fun applyAppearance(binding: DepositBinding) {
        // 120dp 轉為 px，介於 0 與 1 之間時取 1
        val iconSizeDp = 120f
        // For example, a density of 2.75 gives 330 px for both width and height.
        val widthPx = DensityUtils.density() * iconSizeDp
        LayoutParamsHelper.setWidth(binding.ivIcon, (if (widthPx > 0f && widthPx < 1f) 1f else widthPx).roundToInt())
        val heightPx = iconSizeDp * DensityUtils.density()
        LayoutParamsHelper.setHeight(binding.ivIcon, (if (heightPx > 0f && heightPx < 1f) 1f else heightPx).roundToInt())
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(
                binding.root,
                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
            )
            ColorResolver.setTextColorByName(
                binding.tvPaymentMethods,
                addAppearanceSuffix("ph_primary_text")
            )
            ColorResolver.setTextColorByName(
                binding.tvTotalAmountTitle,
                addAppearanceSuffix("ph_primary_text")
            )

            ColorResolver.setSkinBackground(
                binding.rlTransferPaySubmitBtn,
                addSkinColorSuffix("ph_submit_big_btn_bg")
            )

            ColorResolver.setSkinBackground(
                binding.vTabDivider,
                addAppearanceSuffix("ph_all_area_divider")
            )
            ColorResolver.setSkinBackground(
                binding.vPaymentHintDivider,
                addAppearanceSuffix("ph_all_area_divider")
            )

            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) ColorResolver.setSkinBackground(binding.vSubmitBg, addSkinColorSuffix("bg_12_radius_ph_deposit_submit_layout"))
        } else {
            binding.root.setBackgroundColor(binding.root.context.getColor(BetResultColors.depositBackground))
            binding.blockTab.setBackgroundColor(binding.root.context.getColor(BetResultColors.depositBackground))
        }
        // The title bar and the drawer are given the same drawer layout and right-side navigation
        // view.
        initTitleBar(StringRes.depositTitle, binding.drawerLayout, binding.navRight)
        initDrawer(
            binding.drawerLayout, binding.navRight
        )

        setupPaymentMethods(binding)
        setupPagesRecycler(binding)
    }

    //scroll Height
    private fun observeScrollHeight() {
        // Only logs the content height each time the flow emits; nothing in the layout changes.
        RequestHelper.observe(
            financeViewModel.scrollHeightFlow(),
            this
        ) {
            Log.d("Orin8889385", binding.svContent.height.toString())
        }
    }

    /**
     * Hides the loading dialog and shows the error message in a toast.
     */
    private fun showLoadFailure(output: ErrorOutput) {
        Logger.error("獲取 充值配置 失敗!!!")
        loadingDialog.setShowing(false);
        showToast(output.msg)
    }

    /**
     * The loading dialog follows Loading, Success and Error states. On Success, a null body or a
     * success flag other than true is treated as a failure. Any exception thrown inside the block,
     * such as a failed cast, also ends up as a generic failure.
     */
    private fun observeRechargeConfig(d: DepositBinding) {
        RequestHelper.observe(
            financeViewModel.rechargeConfigFlow(),
            this
        ) {
            when (it) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success<*> -> {
                    loadingDialog.setShowing(false);
                    try {
                        val d1 = it.data as RechargeConfigOutput?
                        if (d1 == null) {
                            showLoadFailure(ErrorOutput())
                        } else {
                            // The configuration is stored in MoneyManager, then grouped into the
                            // map. The map must be filled first, because updateTabMode reads its
                            // size and setupViewPager builds the tabs from it.
                            if (d1.success == true) {
                                /** 判斷 充值配置獲取成功，存入 MoneyManager 對象中 **/
                                MoneyManager.setRechargeConfig(d1.t)

                                financeViewModel.groupRechargeConfigs(
                                    d1.t,
                                    rechargeConfigsByType
                                )
                                updateTabMode(d)
                                setupViewPager(d)

                                // A missing activity list is passed on as empty.
                                val rechActList = d1.t?.rechActList ?: mutableListOf()
                                financeViewModel.setRechActList(rechActList)
                            } else {
                                showLoadFailure(d1.errorOutput)
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        showLoadFailure(ErrorOutput())
                    }
                }

                is RepoApiResult.Error -> showLoadFailure(it.error)
                else -> {}
            }
        }
    }

    private fun observeWalletText() {
        RequestHelper.observe(
            financeViewModel.walletTextFlow(),
            this
        ) {
            binding.tvWalletText.setText(
                it
            )
        }
    }

    /**
     * With no configs for the type, only the empty state is shown. Otherwise it builds the pages,
     * fills the list and selects the first config. The scratch card check reads the payType field,
     * which matches type because every caller passes payType.
     */
    private fun applyPaymentType(binding: DepositBinding, type: PayType, hasHotRule: Boolean) {
        val list = configsFor(type)
        toggleEmptyState(binding, list.isEmpty())

        if (list.isEmpty()) return
        val pageList = financeViewModel.getPaymentPages(
            type, hasHotRule, rechargeConfigsByType, application
        )
        updatePaymentMethods(binding, pageList)

        list.firstOrNull()?.let {
            if (payType == PayType.SCRATCH_CARD) updateRemark(it)
            financeViewModel.selectRechargeConfig(payType, it)
        }
    }

    /**
     * Either the submit button and deposit layout are shown, or the no-type block is shown, never
     * both.
     */
    private fun toggleEmptyState(binding: DepositBinding, isDataEmpty: Boolean) = binding.run {
        rlTransferPaySubmitBtn.visibility = if (isDataEmpty) View.GONE else View.VISIBLE
        srlDepositRootLayout.visibility = if (isDataEmpty) View.GONE else View.VISIBLE
        blockNoType.visibility = if (isDataEmpty) View.VISIBLE else View.GONE
    }

    /**
     * A single page hides the indicator. A new adapter is created and stored each time, so the
     * page count always matches the latest page list.
     */
    private fun updatePageIndicator(binding: DepositBinding, pageList: List<PaymentPageEntity>) {
        binding.rvPageIndicator.visibility = if (pageList.size == 1) View.GONE else View.VISIBLE
        pageAdapter = PageIndicatorAdapter().apply {
            setPageCount(pageList.size)
            binding.rvPageIndicator.adapter = this
        }
    }

    private fun updatePaymentMethods(binding: DepositBinding, pageEntities: List<PaymentPageEntity>) =
        binding.run {
            // The align flag is true only for one page with fewer than four items. For example,
            // three methods give true, while one page of five gives false.
            PaymentListAligner().align(rvPaymentMethods,
                pageEntities.size == 1 && pageEntities[0].items.size < 4)

            paymentAdapter.setData(pageEntities)
            // Passes the activity's own binding, which is the same object that every caller passes
            // in.
            updatePageIndicator(this@DepositActivity.binding, pageEntities)
        }

    /**
     * The remark is shown only when it has non-blank text. Both null and blank remarks hide the
     * view.
     */
    private fun updateRemark(rechargeConfig: RechConfig) {
        if (rechargeConfig.remark != null) {
            if (rechargeConfig.remark.isNullOrBlank()) {
                binding.infoRemarkView.visibility = View.GONE
            } else {
                binding.infoRemarkView.setMessage(rechargeConfig.remark)
                binding.infoRemarkView.visibility = View.VISIBLE
            }
        } else {
            binding.infoRemarkView.visibility = View.GONE
        }
    }

    /**
     * The fragment callbacks for loading and scrolling share this activity's loading dialog and
     * scroll view.
     */
    override fun onLoadingFinished() {
        loadingDialog.setShowing(false)
    }

    /**
     * Waits 300 ms, then scrolls the content to the offset the fragment reports.
     */
    override fun onContentHeightChanged(offset: Int) {
        CoroutineScope(Dispatchers.Main).launch(DispatcherProvider.get()) {
            delay(300L)
            binding.svContent.smoothScrollTo(0, offset)
        }

    }

    override fun onLoadingStarted() {
        loadingDialog.setShowing(true)
    }

    
    /**
     * Pairs each pay type with a string value and a tab title resource. Tab selection goes from
     * the title text back to the type, so two types with the same title text would resolve to
     * whichever comes first in the map.
     */
    enum class PayType(val value: String, val tabTitleResource: Int) {
        TRANSFERPAY("bankTransfer", StringRes.bankTransfer), ONLINEPAY(
            "onlinePayment",
            StringRes.onlinePayment
        ),
        CRYPTOPAY("cryptoPay", StringRes.cryptoPay),
        SCRATCH_CARD("scratchCard", StringRes.scratchCard), EWALLET(
            "eWallet",
            StringRes.eWallet
        ),
        C2CWALLET("c2cWallet", StringRes.c2cWallet)
    }

    /**
     * Listeners are registered before the configuration is fetched, so the tab listener already
     * exists when setupViewPager attaches the tabs. The configuration observer is also attached
     * before the fetch call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupBaseViews()

        binding.let { b ->
            applyAppearance(b)
            bindListeners(b)

            //------------VM---------------
            observeRechargeConfig(b)

            financeViewModel.fetchRechargeConfig()

            observeWalletText()
            observeScrollHeight()
        }
    }

    /**
     * The indicator colour depends on the theme, while the wallet text always uses the
     * deposit_indicator colour. A colour that cannot be found becomes 0. The page indicator is
     * redrawn so its dots pick up the new skin.
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)

        val defaultColor = ColorResolver.getColorByName(this, addSkinColorSuffix("deposit_indicator")) ?: 0
        

        val color = if (AppearanceManager.currentTheme() == "ph") ColorResolver.getColorByName(this, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))) ?: 0
        else ColorResolver.getColorByName(this, addSkinColorSuffix("deposit_indicator")) ?: 0
        binding.moneyAddTabLayout.setSelectedTabIndicatorColor(color)
        binding.tvWalletText.setTextColor(defaultColor)
        pageAdapter.notifyDataSetChanged()
    }
}
