/*
 * Shows promotions in three tabs (general, recommended and rewards) over one RecyclerView,
 * swapping its adapter and empty-state text whenever a tab is selected. Each Loaded emission from
 * PromotionViewModel rebuilds the tabs and the category list, and a category tap re-filters the
 * general items. The rewards list follows a chain: a successful award claim resets page and
 * fetches the bonus redirect, whose success refills activityList and requests page 1, and each
 * collectPage success appends rows and advances page. The mutable fields page, activityList,
 * hasData and selectedTabIndex are shared between the tab listener, the adapters' callbacks and
 * these flow collectors.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import viewmodel.MainViewModel
import bp.PromotionCategoryListener
import promotion.PromotionActivityAdapter
import promotion.PromotionAdapter
import promotion.PromotionCategoryAdapter
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import app.promotion.PromotionState
import app.promotion.PromotionViewModel
import fx.getDrawableByName
import ext.collectWithLifecycle
import ext.setMargins
import ext.setSize
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import logging.AppLogger
import recycler.configureScroll
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CollectPageInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BonusCollectActivity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionImageCategory
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MinePhoneVerifyActivity
import app.common.JumpUtil
import app.common.NavigationHelper
import ro.R
import hx.BaseBindingFragment
import app.dialog.CustomDialog
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentPromotionBinding
import com.fuzh.vnsx3.vnsxv3.databinding.PromotionTabBinding
import kotlin.math.roundToInt

class PromotionFragment : BaseBindingFragment<FragmentPromotionBinding>() {

    /**
     * Built from the activity's ViewModelProvider with the app factory, so this instance belongs
     * to the hosting activity's store rather than to the fragment.
     */
    private val viewModel: PromotionViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory)[PromotionViewModel::class.java]
        }
    }

    /**
     * Used here only to switch the shared loading indicator on and off from promotionState.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty2 { _: Fragment ->
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    override val binding: FragmentPromotionBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            FragmentPromotionBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * One adapter serves both the general and recommended tabs; updateItems tells it which
     * PromotionType it is showing. General items go to onPromotionSelected, and recommended items
     * go to onActivityTypeSelected.
     */
    val promotionAdapter by lazy {
        PromotionAdapter().apply {
            setGeneralListener(object : PromotionCategoryListener<Promotion> {
                override fun onSelect(select: Promotion) {
                    onPromotionSelected(select)
                }
            })

            setRecommendedListener(object : PromotionCategoryListener<Promotion> {
                override fun onSelect(select: Promotion) {
                    onActivityTypeSelected(select)
                }
            })
        }
    }

    /**
     * imageLink1 takes priority and opens as a URL. Every other case goes to selectListener, which
     * does nothing while it is null. For example, if imageLink1 is empty and imageUrl2 is set, the
     * item goes to the listener.
     */
    private fun onPromotionSelected(it: Promotion) {
        when {
            !it.imageLink1.isNullOrEmpty() -> {
                JumpUtil.openUrl(context, it.imageLink1)
            }

            !it.imageUrl2.isNullOrEmpty() -> {
                selectListener?.onSelect(it)
            }

            !it.imageLink.isNullOrEmpty() -> {
                selectListener?.onSelect(it)
            }

            else -> {
                selectListener?.onSelect(it)
            }
        }

        // Only an explicit false marks the item read; a null isRead is skipped. A non-numeric
        // activityId reaches the view model as null.
        if (it.isRead == false) {
            viewModel.markGeneralActivityRead(it.activityId?.toLongOrNull())
        }
    }

    val categoryAdapter by lazy {
        PromotionCategoryAdapter().apply {
            setListener(object : PromotionCategoryListener<PromotionImageCategory> {
                override fun onSelect(select: PromotionImageCategory) {
                    onCategorySelected(select)
                }
            })
        }
    }

    private fun onCategorySelected(it: PromotionImageCategory) {
        // The category id is passed as a string. A category whose id is null sends null as
        // targetCategory.
        val list = viewModel.filterGeneralPromotions(targetCategory = it.id?.toString())
        promotionAdapter.updateItems(promotionType = PromotionType.GENERAL, list = list)
    }

    /**
     * A null activityType returns here before any read-marking. Known types open a dialog or a
     * dedicated screen, and any other non-empty type goes to the generic type navigation. Read
     * state goes through markActivityRead, not the general-promotion variant.
     */
    private fun onActivityTypeSelected(it: Promotion) {
        val activityType = it.activityType ?: return
        when (activityType) {
            "4" -> {
                // This is a local dialog, separate from the dialog field used by showDialog. It
                // cannot be closed by the back key or by an outside tap.
                val dialog = CustomDialog(binding.root.context)
                dialog.setTitleText(null)
                dialog.setMessage((it.activityDesc))
                dialog.setConfirmText(getString(R.string.promotion_dialog_confirm))
                dialog.setCancelListener(null)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
            }

            "9" -> {
                // A missing activityId is sent as an empty string.
                activity?.let { ac -> NavigationHelper.openBonusDetail(ac, it.activityId ?: "") }
            }

            "8" -> {
                activity?.let { ac -> NavigationHelper.openPromotionPage(ac) }
            }

            "17" -> {
                activity?.let { ac -> NavigationHelper.openActivity17(ac) }
            }

            "" -> {
                // An empty type leaves before the read-marking below, so the item stays unread.
                return
            }

            else -> {
                // context may be null here if the fragment has been detached.
                NavigationHelper.openActivityType(context, it.activityType, it.activityId)
            }
        }

        if (it.isRead == false) {
            viewModel.markActivityRead(it.activityId?.toLongOrNull())
        }
    }

    /**
     * Only one category layout is visible, chosen by AppConfigManager; setupView attaches
     * categoryAdapter to the matching RecyclerView.
     */
    private fun applyCategoryPadding(binding: FragmentPromotionBinding) {
        binding.rvPromotion.setPadding(0, dpToPx(6f), 0, 0)

        binding.rlVCategoryLayout.isVisible = AppConfigManager.isPromotionCategoryVertical
        binding.rlHCategoryLayout.isVisible = !AppConfigManager.isPromotionCategoryVertical

        binding.rvVCategory.setPadding(0, 0, 0, dpToPx(8f))
        binding.rvHCategory.setPadding(0, 0, dpToPx(12f), 0)
        // The vertical category column gets an 80dp size and 12dp margins. The horizontal row gets
        // only end padding so its last item can scroll clear of the edge.
        binding.rlVCategoryLayout.setSize(dpToPx(80f))
        binding.rlVCategoryLayout.setMargins(dpToPx(12f))
    }

    /**
     * Holds the single dialog opened by showDialog, so a new call can dismiss one that is still
     * showing.
     */
    private var dialog: CustomDialog? = null
    /**
     * Does nothing when the fragment has no context. A confirm handler is installed only when
     * listener is given. Any exception raised while building or showing the dialog is caught and
     * printed.
     */
    fun showDialog(
        title: String? = null,
        message: String?,
        cancelable: Boolean = true,
        listener: View.OnClickListener? = null
    ) {
        try {
            context?.let {
                if (dialog?.isShowing == true) dialog?.dismiss()
                dialog = CustomDialog(it).apply {
                    setCancelable(cancelable)
                }
                dialog?.setTitleText(title)
                dialog?.setMessage(message)
                listener?.let { listener ->
                    dialog?.setOnConfirmClickListener { view ->
                        listener.onClick(null)
                        dialog?.dismiss()
                    }
                }

                dialog?.setConfirmText(getString(R.string.dialog_confirm))
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The drawable name is built from the lowercased style; for example "Dark" looks up
     * "bg_promotion_indicator_dark".
     */
    override fun applySkin(skinStyle: String) {
        binding.tabLayout.setSelectedTabIndicator(
            context?.getDrawableByName("bg_promotion_indicator_" + skinStyle.lowercase())
        )
    }

    /**
     * Set from outside; it receives general promotions that have no imageLink1.
     */
    var selectListener: PromotionCategoryListener<Promotion>? = null
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started. It handles the return from MinePhoneVerifyActivity, launched
     * from the phone-verify dialog.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Nothing happens unless the result is OK and carries an intent.
                result.data?.let { intent ->
                    val bindingPhoneNumber =
                        intent.getStringExtra("bindingPhoneNumberReturn")

                    // A returned phone number is written into the stored user info; an empty or
                    // missing extra leaves it unchanged.
                    if (!bindingPhoneNumber.isNullOrEmpty()) {
                        val info = UserDataManager.getUserInfo()
                        info.phone = bindingPhoneNumber
                        UserDataManager.setUserInfo(info)
                    }

                    // The chat service is stopped and its config cleared, then started again only
                    // if chat auto-login is enabled. requireContext throws if the result arrives
                    // while the fragment is detached.
                    val context = requireContext()
                    context.stopService(Intent(context, ChatService::class.java))
                    ChatManager.setChatConfigOutput(null)
                    if (AppConfigManager.isChatAutoLoginIsOpen) {
                        val startContext = requireContext()
                        startContext.startService(
                            Intent(
                                startContext,
                                ChatService::class.java
                            )
                        )
                    }
                }
            }
        }

    /**
     * Reacts to the outcome of applyAward triggered from activityAdapter's check callback.
     */
    private fun observeApplyAward() {
        viewModel.awardEvents.collectWithLifecycle(viewLifecycleOwner) { result ->

            val errorCode = (result as? RepoApiResult.Error)?.error?.code
            when (result) {
                // Null emissions carry no result and are ignored.
                null -> {}

                is RepoApiResult.Loading -> {

                }

                is RepoApiResult.Error -> {
                    // 2373 - 账号未绑定手机号
                    when (errorCode) {
                        2373 -> {
                            // Confirming launches phone verification through loginLauncher, whose
                            // result updates the stored phone and restarts chat.
                            showDialog(
                                title = getString(R.string.phone_verify_title),
                                message = result.error.msg,
                                cancelable = true,
                                listener = {
                                    val intent = Intent(context, MinePhoneVerifyActivity::class.java)
                                    loginLauncher.launch(intent)
                                },
                            )
                        }

                        else -> {
                            // Other errors show only the server message, with no confirm handler.
                            showDialog(message = result.error.msg)
                        }
                    }
                }

                is RepoApiResult.Success -> {

                    AppLogger.log("Apply Award success")
                    // Resetting page makes the collectPage success that follows the redirect fetch
                    // treat its rows as the first page.
                    page = 1
                    viewModel.fetchBonusRedirectEvent()
                }
            }
        }
    }
    /**
     * Check applies the award by item id, and load-more requests the current page with 10 rows. A
     * click routes by numeric activityType; types other than 1, 3, 6, 8, 9 and 99 do nothing.
     */
    private val activityAdapter by lazy {
        PromotionActivityAdapter().apply {
            setOnActivityCheck {
                viewModel.applyAward(it.id.toString())
            }

            setOnLoadMore {
                viewModel.collectPage(CollectPageInput(page, 10))
            }

            setOnActivityClick {
                when (it.activityType) {
                    1, 3, 6 -> {
                        NavigationHelper.openActivityType(requireContext(), it.activityType.toString(), it.activityId)
                    }

                    8 -> {
                        NavigationHelper.openPromotionPage(requireActivity())
                    }

                    9 -> {
                        NavigationHelper.openBonusDetail(requireContext(), it.activityId.toString())
                    }

                    99 -> {
                        NavigationHelper.navigate(requireContext(), NavPage.Others.ThirdRebate)
                    }
                }
            }
        }
    }

    /**
     * After each tab rebuild, the tab at this index is reselected; 0 is the general tab.
     */
    var selectedTabIndex = 0
    /**
     * Records whether the last Loaded state had categories, so the general tab knows whether to
     * show the category bar.
     */
    private var hasData = false

    /**
     * The next reward page to request. It starts at 1, goes up only when a page returns rows, and
     * resets to 1 after a successful award claim.
     */
    private var page = 1
    /**
     * Collects reward rows across pages and is handed whole to activityAdapter.
     */
    private val activityList = ArrayList<BonusCollectActivity>()
    /**
     * Only shows the empty group, on page 1 with no rows, and never hides it; callers hide it
     * first when needed.
     */
    private fun showEmptyView() {
        with(binding) {
            if (page == 1) {
                if (activityList.isEmpty()) {
                    noCollectGroup.isVisible = true
                }
            }
        }
    }

    /**
     * The tab listener is registered before any tab exists, so selections made while the Loaded
     * branch rebuilds the tabs pass through it. The observers are attached last and are bound to
     * viewLifecycleOwner.
     */
    override fun FragmentPromotionBinding.setupView() {
        applyCategoryPadding(this)

        rvPromotion.adapter = promotionAdapter
        rvPromotion.configureScroll(0)

        if (AppConfigManager.isPromotionCategoryVertical) {
            rvVCategory.adapter = categoryAdapter
        } else {
            rvHCategory.adapter = categoryAdapter
        }

        // The banner is never shown by this fragment.
        ivBanner.isVisible = false

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Tabs are identified by their displayed title compared with string resources, not by
            // position.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.let { customView ->
                    val tabTitleBinding =
                        PromotionTabBinding.bind(customView)
                    when (tabTitleBinding.tvTabTitle.text) {
                        getString(R.string.promotion_tab_general) -> {
                            root.background = null
                            // The category bar returns only if the last load had categories.
                            setCategoryVisibility(hasData)
                            tvEmptyText.text = getString(R.string.promotion_empty)
                            val list = viewModel.filterGeneralPromotions()
                            noCollectGroup.isVisible = list.isEmpty()
                            promotionAdapter.updateItems(
                                promotionType = PromotionType.GENERAL,
                                list = viewModel.filterGeneralPromotions()
                            )
                            // The adapter is reattached because the rewards tab may have swapped
                            // in activityAdapter.
                            rvPromotion.adapter = promotionAdapter
                        }

                        getString(R.string.promotion_tab_recommended) -> {
                            root.background = null
                            setCategoryVisibility(false)
                            tvEmptyText.text = getString(R.string.promotion_empty)
                            val list = PromotionManager.getRecommendedList()
                            noCollectGroup.isVisible = list.isEmpty()
                            promotionAdapter.updateItems(
                                promotionType = PromotionType.RECOMMENDED,
                                list = list
                            )
                            rvPromotion.adapter = promotionAdapter
                        }

                        // Selecting this tab does not request data. The group is hidden and then
                        // shown again by showEmptyView only while page is 1 and no rows are held;
                        // before any load, for example, the rewards empty text appears.
                        getString(R.string.promotion_tab_rewards) -> {
                            root.setBackgroundColor(
                                requireContext().getColor(R.color.promotion_rewards_bg)
                            )
                            setCategoryVisibility(false)
                            tvEmptyText.text = getString(R.string.rewards_empty)
                            rvPromotion.adapter = activityAdapter
                            noCollectGroup.isVisible = false
                            showEmptyView()
                        }
                    }
                }

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })


        observeApplyAward()


        viewModel.promotionState.collectWithLifecycle(viewLifecycleOwner) {
            when (it) {
                is PromotionState.Loading -> {
                    mainViewModel.setLoading(true)
                }

                is PromotionState.Idle -> {
                    mainViewModel.setLoading(false)
                }

                is PromotionState.Error -> {
                    mainViewModel.setLoading(false)
                }

                is PromotionState.Loaded -> {

                    // Clearing first keeps repeated Loaded emissions from adding duplicate tabs.
                    tabLayout.removeAllTabs()
                    setupTab(getString(R.string.promotion_tab_general))
                    // An "all" entry is placed first only when categories exist; three categories
                    // from the state give the adapter four. An empty state sends an empty list and
                    // hides the bar.
                    val categories = ArrayList<PromotionImageCategory>()
                    if (it.list.isNotEmpty()) {
                        hasData = true
                        setCategoryVisibility(true)
                        categories.add(
                            PromotionImageCategory(
                                typeName = getString(R.string.category_all)
                            ),
                        )
                        categories.addAll(
                            it.list
                        )
                    } else {
                        hasData = false
                        setCategoryVisibility(false)
                    }
                    categoryAdapter.setData(categories)

                    promotionAdapter.updateItems(
                        promotionType = PromotionType.GENERAL,
                        list = viewModel.filterGeneralPromotions()
                    )

                    setupTab(getString(R.string.promotion_tab_recommended))
                    setupTab(getString(R.string.promotion_tab_rewards))
                    // With three tabs, indexes 0 to 2 are valid; any other value returns null and
                    // nothing is selected.
                    tabLayout.getTabAt(selectedTabIndex)?.select()

                    // The TabLayout's first child holds the tab views. Their horizontal padding is
                    // cleared so each tab's width comes from the custom view size set in setupTab.
                    val tabStrip = tabLayout.getChildAt(0) as? ViewGroup
                    if (tabStrip != null) {
                        for (i in 0 until tabStrip.childCount) {
                            tabStrip.getChildAt(i).setPadding(dpToPx(0f), 0, dpToPx(0f), 0)
                        }
                    }

                    // A true value shows the red dot on the third tab, which is rewards; false
                    // leaves the dot as it is.
                    UserMessageService.showRewardRedPointFlow.collectWithLifecycle(viewLifecycleOwner) {
                        if (it) {
                            val strip = tabLayout.getChildAt(0) as? ViewGroup
                            if (strip != null) {
                                // Index 2 exists because all three tabs were added just above.
                                strip.getChildAt(2).setPadding(dpToPx(0f), 0, dpToPx(0f), 0)
                                tabLayout.getTabAt(2)?.let { tabAt ->
                                    tabAt.customView?.let {
                                        PromotionTabBinding.bind(it).ivRedDot.isVisible = true
                                    }
                                }
                            }
                        }
                    }

                    mainViewModel.setLoading(false)
                }
            }
        }

        viewModel.collectPageEvents.collectWithLifecycle(viewLifecycleOwner) {
            when (it) {
                null -> {}

                is RepoApiResult.Loading -> {

                }

                is RepoApiResult.Error -> {
                    // A failed page load only shows the empty group, and only in the first-page,
                    // no-rows case.
                    showEmptyView()
                }

                is RepoApiResult.Success -> {
                    it.data?.let {
                        // Both branches add the new rows to activityList before handing it over;
                        // page 1 goes through setData and later pages through appendData.
                        if (page == 1) {
                            activityList.addAll(it.rows.orEmpty())
                            activityAdapter.setData(activityList)
                        } else {
                            activityList.addAll(it.rows.orEmpty())
                            activityAdapter.appendData(activityList)
                        }

                        activityAdapter.setTotal(it.total)
                        // The empty group is hidden only while the rewards adapter is attached, so
                        // background loads leave the other tabs' empty state alone.
                        if (rvPromotion.adapter == activityAdapter && activityList.isNotEmpty()) {
                            noCollectGroup.isVisible = false
                        }

                        // An empty page leaves page unchanged, so the next load-more asks for the
                        // same page again. For example, page 1 returning 10 rows moves page to 2.
                        if (!it.rows.isNullOrEmpty()) {
                            page++
                        }
                    }
                }
            }
        }

        viewModel.bonusRedirectEvents.collectWithLifecycle(viewLifecycleOwner) {
            when (it) {
                null -> {}

                is RepoApiResult.Loading -> {

                }

                is RepoApiResult.Error -> {
                    showEmptyView()
                }

                is RepoApiResult.Success -> {
                    it.data?.let {
                        // activityList is replaced with the redirect's rows and page 1 is
                        // requested with size 10. The success handler above then adds that page's
                        // rows to the same list.
                        activityList.clear()
                        activityList.addAll(it.rows.orEmpty())
                        viewModel.collectPage(CollectPageInput(1, 10))
                    }
                }
            }
        }
    }

    /**
     * Toggles only the layout that matches the configured orientation; the other stays hidden from
     * applyCategoryPadding.
     */
    private fun setCategoryVisibility(b: Boolean) {
        if (AppConfigManager.isPromotionCategoryVertical) {
            binding.rlVCategoryLayout.isVisible = b
        } else {
            binding.rlHCategoryLayout.isVisible = b
        }
    }

    /**
     * Builds a custom tab view sized to its title: measured text width plus 6dp, by 50dp tall. For
     * example, a title measuring 60px at density 2 gives 60 + 12 = 72px.
     */
    private fun FragmentPromotionBinding.setupTab(it: String) {
        val tab = tabLayout.newTab()
        val tabTitleBinding = PromotionTabBinding.inflate(LayoutInflater.from(context))
        val length: Float
        tabTitleBinding.tvTabTitle.apply {
            // 设置文本颜色选择器
            val colorStates = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
            )
            val colors = intArrayOf(
                Color.parseColor("#3E4558"), // 选中状态颜色
                Color.parseColor("#5F616D")  // 未选中状态颜色
            )
            setTextColor(ColorStateList(colorStates, colors))

            // The last argument 0 is TypedValue.COMPLEX_UNIT_PX, so the 8 to 12 range and the 1
            // step are pixel values already converted by dpToPx.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                dpToPx(8f),
                dpToPx(12f),
                dpToPx(1f),
                0
            )

            // The width is measured with a copy of the TextView's current paint before the text is
            // set, so the copy follows the paint's size at this point.
            val measurePaint = Paint()
            measurePaint.set(paint)
            length = measurePaint.measureText(it)
            text = it
        }
        // The negative margins place the dot partly outside the title's corner; at density 2 each
        // becomes -5px.
        tabTitleBinding.ivRedDot.setMargins(top = dpToPx(-2.5), right = dpToPx(-2.5))
        tabTitleBinding.ivRedDot.setSize(dpToPx(6f), dpToPx(6f))
        tabTitleBinding.ivRedDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#FF3D41"))
        }
        tabTitleBinding.root.setSize(
            length.toInt() + dpToPx(6f),
            dpToPx(50f)
        )
        tab.customView = tabTitleBinding.root
        tabLayout.addTab(tab)
    }

    // dp 转像素，介于 0 和 1 之间的结果按 1 像素计
    private fun dpToPx(value: Float): Int {
        // Values strictly between 0 and 1 pixel become 1, and 0 stays 0. For example, 0.3dp at
        // density 2 is 0.6px, giving 1; 6dp at density 2.75 is 16.5px, which rounds to 17.
        val px = value * DensityUtils.getDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Same rule for Double input. Negative results are not clamped; -2.5dp at density 3 is -7.5px,
     * which roundToInt turns into -7.
     */
    private fun dpToPx(value: Double): Int {
        val px = DensityUtils.getDensity() * value
        return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
    }

    companion object
}
