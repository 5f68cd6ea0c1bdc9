/*
 * Shows promotions in three tabs (general, recommended and collect) and rebuilds those tabs each
 * time the promotion view model reports a Loaded state. The general tab lists promotions filtered
 * by an image-category row. The recommended tab lists entries from PromotionManager. The collect
 * tab shows a paged list whose rows pile up in items, with page as the next page to request.
 * Applying an award resets page to 1 and reloads the list. One error code opens a
 * phone-verification screen, whose result updates the stored user phone and restarts the chat
 * service.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import listener.ItemClickListener
import hx.ActivityBindingFactory
import hx.BindingMode
import delegate.LazyProperty
import delegate.getValue
import adapter.CategoryAdapter
import adapter.ImageAdapter
import adapter.RecommendedAdapter
import app.common.JumpUtil as AgentWebNavigator
import app.common.NavigationHelper as NavigationUtil
import app.dialog.ConfirmDialog
import yj.ColorResolver
import ext.collectWithLifecycle
import display.DensityUtils
import widget.initRecyclerView
import logging.Logger
import base.BaseFragment
import lanbezo.zywx.wbpalmstar.uex11818.R
import bt.AppComponent
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.MainViewModel
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.vm.PromotionState
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.vm.PromotionViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CollectPageInput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.BonusCollectActivity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionImageCategory
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.service.ChatService
import lanbezo.zywx.wbpalmstar.uex11818.databinding.FragmentPromotionBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MinePhoneVerifyActivity
import java.util.ArrayList
import kotlin.math.roundToInt

class PromotionFragment :
    BaseFragment<FragmentPromotionBinding>() {
    /**
     * Built from the hosting activity's ViewModelStore with the AppComponent factory, so this
     * fragment shares the instance with other fragments of the same activity.
     */
    private val promotionViewModel: PromotionViewModel by LazyProperty(
        PromotionViewModelProvider(this, AppComponent.getInstance())
    )
    private val mainViewModel: MainViewModel by LazyProperty(MainViewModelProvider(this))
    /**
     * Inflated with a null container through BindingInflater.
     */
    override val binding: FragmentPromotionBinding by LazyProperty(
        BindingInflater(this, null, false, BindingMode.INFLATE)
    )

    private var dialog: ConfirmDialog? = null
    var itemClickListener: ItemClickListener<Promotion>? = null
    /**
     * Used only when the Loaded state rebuilds the tabs: 0 is general, 1 recommended, 2 collect.
     * setTabIndex takes effect at the next rebuild. An out-of-range value selects nothing, because
     * getTabAt returns null.
     */
    private var tabIndex = 0

    fun getTabIndexValue(): Int = tabIndex
    fun setTabIndex(value: Int) { tabIndex = value }

    /**
     * Stored so that going back to the general tab restores the category row only if the last
     * Loaded state had categories.
     */
    private var categoryVisible: Boolean = false
    /**
     * Next collect page to request, starting at 1. It goes up only when a non-empty page arrives,
     * and it goes back to 1 after an award is applied.
     */
    private var page = 1

    private val categoryAdapter: CategoryAdapter by lazy {
        CategoryAdapter().apply {
            setOnImageClick(PromotionItemClickHandler(this@PromotionFragment))
            setOnActivityClick(PromotionActivityClickHandler(this@PromotionFragment))
        }
    }

    /**
     * Collect rows gathered across pages. A page-1 result clears it first.
     */
    private val items = ArrayList<BonusCollectActivity>()

    private val imageAdapter: ImageAdapter by lazy {
        ImageAdapter().apply {
            setOnImageSelect(CategorySelectHandler(this@PromotionFragment))
        }
    }

    private val recommendedAdapter: RecommendedAdapter by lazy {
        RecommendedAdapter().apply {
            setOnCollectIdClick(CollectIdCallback(this@PromotionFragment))
            setOnLoadMore(CollectPageAction(this@PromotionFragment))
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called while the
     * fragment is still being created, not later in setupViews.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { promotionActivity: ActivityResult ->
            if (promotionActivity.resultCode == Activity.RESULT_OK) {
                val data = promotionActivity.data ?: return@registerForActivityResult
                val returnPhone = data.getStringExtra("bindingPhoneNumberReturn")
                if (!returnPhone.isNullOrEmpty()) {
                    // The changed object is assigned back to UserDataManager.userInfo, so the
                    // manager's setter receives the new phone.
                    val userInfo: UserInfoOutput.Data = UserDataManager.userInfo
                    userInfo.phone = returnPhone
                    UserDataManager.userInfo = userInfo
                }
                // The chat service is stopped and its cached config is cleared. It starts again
                // only when auto-login is on, with no stale config.
                requireContext().stopService(
                    Intent(
                        requireContext(),
                        ChatService::class.java
                    )
                )

                ChatManager.chatConfigOutput = null
                if (AppConfigManager.isChatAutoLoginIsOpen) {
                    requireContext().startService(
                        Intent(
                            requireContext(),
                            ChatService::class.java
                        )
                    )
                }
            }
        }

    override fun FragmentPromotionBinding.setupViews() {
        rvList.adapter = categoryAdapter
        initRecyclerView(rvList, 0)

        // Right padding of 12 dp on the category image row.
        rvImages.setPadding(
            0,
            0,
            12.toPx(),
            0,
        )
        rvImages.adapter = imageAdapter

        // Tabs are matched by their label text, so a label that differs from these string
        // resources matches no branch and the tab switch changes nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.text == getString(R.string.promotion_tab_general)) {
                    root.background = null

                    noCollectGroup.isVisible = false
                    rvCategoryLayout.isVisible = categoryVisible

                    // Reloads the general list with no category id, and swaps the category adapter
                    // back in, because the collect tab replaces it.
                    categoryAdapter.setPromotions(PromotionType.GENERAL, promotionViewModel.getPromotionList())
                    rvList.adapter = categoryAdapter

                } else if (tab?.text == getString(R.string.promotion_tab_recommended)) {
                    root.background = null

                    noCollectGroup.isVisible = false
                    rvCategoryLayout.isVisible = false

                    categoryAdapter.setPromotions(
                        PromotionType.RECOMMENDED,
                        PromotionManager.recommendedList,
                    )
                    rvList.adapter = categoryAdapter

                } else if (tab?.text == getString(R.string.promotion_tab_collect)) {
                    // The collect tab does not request a page itself. Rows arrive through the
                    // adapter's load-more callback or after an award is applied.
                    root.setBackgroundColor(
                        requireContext().getColor(R.color.promotion_collect_background)
                    )

                    rvCategoryLayout.isVisible = false

                    rvList.adapter = recommendedAdapter
                    // Shows the empty view only when nothing has been loaded yet.
                    showNoCollectGroupView()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        observeApplyResult()

        promotionViewModel.promotionState.collectWithLifecycle(viewLifecycleOwner) { state ->
            when (state) {
                is PromotionState.Loading -> {
                    // Loading and Error only switch the shared loading indicator in the
                    // activity-scoped MainViewModel.
                    mainViewModel.setLoading(true)
                }

                is PromotionState.Error -> {
                    mainViewModel.setLoading(false)
                }

                is PromotionState.Loaded -> {
                    // Tabs are re-added in a fixed order that tabIndex relies on. Adding the first
                    // tab to an empty TabLayout selects it, so the general branch of the listener
                    // runs before the categories below are set.
                    tabLayout.removeAllTabs()
                    addTab(this@setupViews, getString(R.string.promotion_tab_general))

                    val categories = ArrayList<PromotionImageCategory>()
                    state.items.let {
                        if (it.isNotEmpty()) {
                            categoryVisible = true
                            rvCategoryLayout.isVisible = true
                            // A leading "all" entry is set with only a name. Selecting it passes
                            // its id, or null if unset, to getPromotionList.
                            categories.add(
                                PromotionImageCategory(
                                    name = getString(R.string.category_all)
                                )
                            )
                            categories.addAll(it)
                        } else {
                            categoryVisible = false
                            rvCategoryLayout.isVisible = false
                        }
                    }
                    imageAdapter.setData(categories)
                    categoryAdapter.setPromotions(PromotionType.GENERAL, promotionViewModel.getPromotionList())

                    addTab(this@setupViews, getString(R.string.promotion_tab_recommended))

                    addTab(this@setupViews, getString(R.string.promotion_tab_collect))

                    // The chosen tab is selected only after all three tabs exist, so index 2 can
                    // resolve.
                    tabLayout.getTabAt(tabIndex)?.select()
                    // Reaches into the TabLayout's internal views: its first child holds one view
                    // per tab, and each tab's label is looked up at child index 1.
                    val tabStrip = tabLayout.getChildAt(0) as? ViewGroup
                    tabStrip?.let {
                        for (i in 0 until it.childCount) {
                            val tabView = it.getChildAt(i)
                            tabView.setPadding(
                                0.toPx(),
                                0,
                                0.toPx(),
                                0
                            )

                            val tabViewGroup = tabView as? ViewGroup
                            tabViewGroup?.let {
                                if (it.childCount > 0) {
                                    val textView = it.getChildAt(1) as? TextView
                                    textView?.let {
                                        // Sizes are converted to pixels and unit 0 is
                                        // TypedValue.COMPLEX_UNIT_PX. At density 3 the label
                                        // scales between 24 and 42 px in 3 px steps.
                                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                            it,
                                            8.toPx(),
                                            14.toPx(),
                                            1.toPx(),
                                            0
                                        )
                                    }
                                }
                            }
                        }
                    }
                    mainViewModel.setLoading(false)
                }
            }
        }

        promotionViewModel.collectPageResult.collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Loading -> {}
                is RepoApiResult.Success -> {
                    // On page 1 the list is replaced. On later pages the rows are added to items
                    // and the whole built-up list is passed to appendData.
                    result.data?.let {
                        if (page == 1) {
                            items.clear()
                            items.addAll(it.rows ?: arrayListOf())
                            recommendedAdapter.setData(items)
                        } else {
                            items.addAll(it.rows ?: arrayListOf())
                            recommendedAdapter.appendData(items)
                        }
                        recommendedAdapter.setTotal(it.total)

                        // An empty or null page leaves page unchanged, so the next load-more asks
                        // for the same page number again.
                        if (!it.rows.isNullOrEmpty()) {
                            page++
                        }
                    }
                }

                is RepoApiResult.Error -> {
                    // On error the empty view appears only if page 1 never produced rows.
                    showNoCollectGroupView()
                }
            }
        }
    }

    /**
     * The indicator drawable name is built from the skin, for example "Dark" gives
     * "bg_promotion_indicator_dark". With no context the indicator is set to null.
     */
    override fun applySkin(skinStyle: String) {
        binding.tabLayout.setSelectedTabIndicator(
            context?.let {
                ColorResolver.getDrawable(
                    it,
                    "bg_promotion_indicator_".plus(skinStyle.lowercase()),
                )
            }
        )
    }

    private fun addTab(binding: FragmentPromotionBinding, text: String) {
        val tab: TabLayout.Tab = binding.tabLayout.newTab()
        tab.text = text
        binding.tabLayout.addTab(tab)
    }

    /**
     * Only ever shows the empty view. The general and recommended tab branches are what hide it.
     */
    private fun showNoCollectGroupView() {
        binding.apply {
            if (page == 1 && items.isEmpty()) {
                noCollectGroup.isVisible = true
            }
        }
    }

    private fun observeApplyResult() {
        // A success sets page to 1 and requests the first 10 rows, whose result then replaces
        // items. Loading states, and error codes other than 2373, are ignored.
        promotionViewModel.applyAwardResult.collectWithLifecycle(viewLifecycleOwner) { promotionClickResult ->
            when (promotionClickResult) {
                is RepoApiResult.Loading -> {}
                is RepoApiResult.Success -> {
                    Logger.log("Apply Award success")
                    page = 1
                    promotionViewModel.loadCollectPage(CollectPageInput(page, 10))
                }

                is RepoApiResult.Error -> {
                    when (promotionClickResult.error.code) {
                        // Error code that requires the phone number to be verified
                        2373 -> {
                            showDialog(getString(R.string.phone_verify_title), promotionClickResult.error.msg, true) {
                                activityLauncher.launch(
                                    Intent(
                                        context,
                                        MinePhoneVerifyActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only the latest dialog in the dialog field, and dismisses any one still showing before
     * creating a new one. The positive button is wired only when a listener is given, and it calls
     * the listener with a null view before dismissing. Any exception while building or showing the
     * dialog is caught and printed.
     */
    private fun showDialog(
        title: String?,
        errorMessage: String?,
        isThemeColorEnable: Boolean,
        positiveClickListener: View.OnClickListener?
    ) {
        try {
            context?.let { context ->
                if ((dialog != null) && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }

                dialog = ConfirmDialog(context).also { it.setThemeColorEnable(isThemeColorEnable) }
                dialog?.let { it: ConfirmDialog ->
                    it.setTitle(title)
                    it.setMessage(errorMessage)
                    if (positiveClickListener != null) {
                        it.setPositiveButton {
                            positiveClickListener.onClick(null)
                            dialog?.dismiss()
                        }
                    }

                    it.setPositiveText(getString(R.string.dialog_positive))
                    it.setCanceledOnTouchOutside(false)
                    it.setCancelable(false)

                    it.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Converts a dp value to pixels; positive values below one pixel become one pixel
    private fun Int.toPx(): Int {
        // At density 2.75, 12 dp gives 33 px. At density 0.5, 1 dp gives 0.5, which is raised to
        // 1. Zero and negative values are not clamped.
        val px = this * DensityUtils.density()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Checks the links in a fixed priority. Only a non-empty imageLink1 opens a URL from here.
     * Every other case goes to itemClickListener, and does nothing if no listener is set.
     */
    class PromotionItemClickHandler(private val fragment: PromotionFragment) :
        ItemClickListener<Promotion> {
        override fun onItemClick(item: Promotion) {
            fragment.apply {
                when {
                    !item.imageLink1.isNullOrEmpty() -> {
                        AgentWebNavigator.openUrl(
                            context,
                            item.imageLink1
                        )
                    }

                    !item.imageUrl2.isNullOrEmpty() -> {
                        itemClickListener?.onItemClick(item)
                    }

                    !item.imageLink.isNullOrEmpty() -> {
                        itemClickListener?.onItemClick(item)
                    }

                    else -> {
                        itemClickListener?.onItemClick(item)
                    }
                }
            }
        }
    }

    /**
     * Routes on activityType as a string: a null type does nothing, an empty string returns, and
     * any type not listed is passed to NavigationUtil.openByActivityType. The "4" branch shows the
     * description in an untitled dialog that cannot be cancelled.
     */
    class PromotionActivityClickHandler(private val fragment: PromotionFragment) :
        ItemClickListener<Promotion> {
        override fun onItemClick(item: Promotion) {
            fragment.apply {
                item.activityType?.let {
                    when (it) {
                        "4" -> {
                            ConfirmDialog(binding.root.context).apply {
                                setTitle(null)
                                setMessage(item.activityDesc)
                                setPositiveText(getString(R.string.dialog_ok))
                                setNegativeButton(null)
                                setCanceledOnTouchOutside(false)
                                setCancelable(false)
                                show()
                            }
                        }

                        "8" -> {
                            // Does nothing if the fragment is no longer attached to an activity.
                            activity?.let { NavigationUtil.openActivityPage(it) }
                        }

                        "9" -> {
                            activity?.let {
                                NavigationUtil.openActivityById(
                                    it,
                                    item.activityId.orEmpty()
                                )
                            }
                        }

                        "" -> return
                        else -> NavigationUtil.openByActivityType(context, item.activityType)
                    }
                }
            }
        }
    }

    /**
     * Re-filters the general list by the tapped category's id, turned into a string, or null when
     * the category has none.
     */
    class CategorySelectHandler(private val fragment: PromotionFragment) :
        ItemClickListener<PromotionImageCategory> {
        override fun onItemClick(item: PromotionImageCategory) {
            fragment.apply {
                categoryAdapter.setPromotions(
                    PromotionType.GENERAL,
                    promotionViewModel.getPromotionList(
                        item.id?.toString(),
                    ),
                )
            }
        }
    }

    /**
     * Sends the collect id as a string to applyAward. The outcome is handled in
     * observeApplyResult.
     */
    class CollectIdCallback(private val fragment: PromotionFragment) :
        Function1<Long, Unit> {
        override fun invoke(collectId: Long) {
            fragment.promotionViewModel.applyAward(collectId.toString())
        }
    }

    /**
     * Reads fragment.page at the moment it is called, so it requests whichever page the last
     * result left pending, 10 rows at a time.
     */
    class CollectPageAction(private val fragment: PromotionFragment) :
        Function0<Unit> {
        override fun invoke() {
            fragment.promotionViewModel.loadCollectPage(
                CollectPageInput(
                    fragment.page,
                    10
                )
            )
        }
    }

    /**
     * Ignores the target argument and scopes the view model to the constructor fragment's
     * activity. Calling it before the fragment is attached throws, because requireActivity throws
     * when there is no activity.
     */
    class MainViewModelProvider(private val fragment: Fragment) :
        Function1<Fragment, MainViewModel> {
        override fun invoke(target: Fragment): MainViewModel =
            ViewModelProvider(fragment.requireActivity())
                .get(MainViewModel::class.java)
    }

    /**
     * Works like MainViewModelProvider but passes the factory, so PromotionViewModel can be built
     * with constructor arguments.
     */
    class PromotionViewModelProvider(
        private val fragment: Fragment,
        private val factory: ViewModelProvider.Factory,
    ) : Function1<Fragment, PromotionViewModel> {
        override fun invoke(target: Fragment): PromotionViewModel =
            ViewModelProvider(fragment.requireActivity(), factory)
                .get(PromotionViewModel::class.java)
    }

    /**
     * Ignores the target argument and passes the stored fragment, container, flag and mode
     * straight to ActivityBindingFactory.create.
     */
    class BindingInflater(
        private val fragment: Fragment,
        private val container: ViewGroup?,
        private val beta: Boolean,
        private val bindingMode: BindingMode,
    ) : Function1<Fragment, FragmentPromotionBinding> {
        override fun invoke(target: Fragment): FragmentPromotionBinding =
            ActivityBindingFactory.create(
                fragment,
                FragmentPromotionBinding::class.java,
                container,
                beta,
                bindingMode,
            )
    }

    companion object
}
