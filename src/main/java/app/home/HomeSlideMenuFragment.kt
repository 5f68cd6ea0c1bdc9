/*
 * Builds a slide-out home menu with three lists: game categories, function shortcuts and a
 * collapsible language list, plus a version label. The category list is filled from the home menu
 * view model's category flow, can have one extra third-party category merged in, and keeps its
 * favorite flag in step with two other flows; lobby service updates force a full rebind. Function
 * entries come from app config and login state and are rebuilt whenever the message service or
 * main view model flows emit. Category and function clicks navigate or select, then call the main
 * view model's triggerDismiss. Adapters and category observers are wired in setupView, while the
 * function-menu observers start in onViewCreated.
 */
package app.home

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import app.appearance.AppConfig
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.NavigationHelper
import delegate.ViewBindingProperty2
import delegate.getValue
import fx.CoroutineLauncher.collectWithLifecycle as collectLatestOnView
import ext.updateMargins
import app.status.gameSwitchStatus as getSwitchStatus
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.updateCurrentLang
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.FavoriteManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.account.AppViewModelFactory
import app.account.FavoriteViewModel
import app.account.HomeMenuViewModelV2
import viewmodel.MainViewModel
import org.sytavik.wbpalmstar.uex11818.origin_c.databinding.FragmentHomeSlideMenuBinding
import display.DensityUtils

/**
 * 按屏幕密度换算尺寸；Int/Long 结果在 (0, 1) 区间内至少取 1
 */
private inline fun <reified T : Number> Number.dp(): T {
    // Scales by the current screen density first; the branches below only convert the type. With
    // density 2.0, 0.3 gives 0.6, which Int and Long raise to 1, while 10 gives 20. Zero and
    // negative values are not clamped.
    val value = toFloat() * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // The clamp keeps small positive sizes from rounding down to 0 px. Without it, 0.2 at
        // density 2.0 gives 0.4, which would round to 0.
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

class HomeSlideMenuFragment : BaseBindingFragment<FragmentHomeSlideMenuBinding>() {

    override val binding: FragmentHomeSlideMenuBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(this, FragmentHomeSlideMenuBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * The adapters are created on first access. Each factory wires click callbacks back into this
     * fragment, so the adapters hold a reference to it.
     */
    private val categoryAdapter by lazy { createCategoryAdapter() }
    private val functionAdapter by lazy { createFunctionAdapter() }
    private val languageAdapter by lazy { createLanguageAdapter() }

    private val mainViewModel: MainViewModel by ViewBindingProperty2 {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    /**
     * Both view models are scoped to the activity, so any other fragment of the same activity that
     * uses the same factory gets the same instances.
     */
    private val homeMenuViewModel: HomeMenuViewModelV2 by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[HomeMenuViewModelV2::class.java] }
    }
    private val favoriteViewModel: FavoriteViewModel by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[FavoriteViewModel::class.java] }
    }

    /**
     * Caches the last favorite state sent to the category adapter. The observers compare against
     * it so that updateFavorite runs only when the state actually changes.
     */
    private var hasFavorites: Boolean = false

    override fun FragmentHomeSlideMenuBinding.setupView() {
        applyDimensions()

        // 初始化分类 RecyclerView
        rvCategory.adapter = categoryAdapter

        // 初始化功能菜单 RecyclerView
        rvFunction.adapter = functionAdapter.apply { setData(buildFunctionEntries()) }

        // 初始化语言列表 RecyclerView
        rvLanguage.apply {
            // The languages are submitted before the adapter is attached, so the first layout
            // already has the full list.
            languageAdapter.submitLanguages(AppConfigManager.getAvailableLanguageList())
            adapter = languageAdapter

            // 关闭动画
            itemAnimator = null

            // 分割线 - 设置左右边距
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                // The divider is a 1dp-tall line inset 48dp on the left and 8dp on the right. At
                // density 3.0 that is 3 px tall, with 144 px and 24 px insets.
                val drawable = GradientDrawable().apply {
                    setSize(0, 1.dp<Int>())
                    setColor(Color.parseColor("#EAEFF4"))
                }
                setDrawable(
                    InsetDrawable(
                        drawable,
                        48.dp<Int>(),  // 左边距
                        0,
                        8.dp<Int>(),   // 右边距
                        0
                    )
                )
            })
        }

        // 设置版本号
        tvVersion.text = try {
            // A null context gives an empty label. A missing package is caught below and also
            // gives an empty label.
            context?.let { "v${it.packageManager?.getPackageInfo(it.packageName, 0)?.versionName}" } ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        observeHomeData()

        observeLobbyCategories()

    }

    private fun FragmentHomeSlideMenuBinding.applyDimensions() {
        // root 底部 padding
        root.setPadding(0, 0, 0, AppConfig.bottomBarHeight() ?: 0)

        // footer 底部 padding
        footer.setPadding(0, 0, 0, 44.dp<Int>())

        // 分类 RecyclerView
        rvCategory.updateMargins(
            left = 5.dp<Int>(),   // 左边距
            top = 5.dp<Int>(),    // 上边距
            right = 2.dp<Int>()   // 右边距
        )

        // 功能菜单 RecyclerView
        rvFunction.updateMargins(
            left = 8.dp<Int>(),   // 左边距
            top = 8.dp<Int>(),    // 上边距
            right = 8.dp<Int>()   // 右边距
        )

        // 语言标题边距和样式
        tvTitle.updateMargins(
            left = 20.dp<Int>(),  // 左边距
            top = 14.dp<Int>()    // 上边距
        )
        // The size is converted with dp<Float> and set in pixels, so it scales with density but
        // not with the user's font scale. The same applies to tvVersion below.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

        // 版本号边距和样式
        tvVersion.updateMargins(
            right = 20.dp<Int>()  // 右边距
        )
        tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

    }

    private fun onCategoryClick(category: HomeFirstLevelMenuCategory) {
        when (category) {
            // Only ONSEXY opens the main home page with that category. Every other category is
            // selected in the shared home menu view model. Both paths then dismiss the menu.
            HomeFirstLevelMenuCategory.GameMenu.ONSEXY -> NavigationHelper.navigate(context, NavPage.Main.Home(category))
            else -> homeMenuViewModel.selectHomeCategory(category)
        }
        mainViewModel.triggerDismiss()
    }


    private fun createCategoryAdapter(): HomeCategoryAdapter {
        return HomeCategoryAdapter(itemClick = { category ->
            onCategoryClick(category)
        })
    }

    private fun createFunctionAdapter(): MenuAdapter {
        return MenuAdapter().apply {
            setOnItemClick { entry -> onFunctionClick(entry) }
            // The callback receives this adapter, so the "more" row toggles the expanded state of
            // the same adapter that drew it.
            setOnMoreClick { updateFunctionVisibility(this) }
        }
    }

    private fun onFunctionClick(entry: FunctionEntity) {
        NavigationHelper.navigate(context, entry.navPage)
        mainViewModel.triggerDismiss()
    }

    private fun updateFunctionVisibility(adapter: MenuAdapter) {
        // The expanded flag drives two things: whether the language list is visible and how the
        // adapter's last row is drawn.
        adapter.isExpanded = !adapter.isExpanded
        binding.rvLanguage.apply {
            isVisible = adapter.isExpanded
            // The scroll is posted so it runs after the newly visible language list has been laid
            // out. Without the post, the root would scroll before the list has any height.
            post { binding.root.fullScroll(View.FOCUS_DOWN) }
        }
        // Rebinds only the last position, so the row there can show the new expanded state without
        // redrawing the other entries.
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }


    // 构建功能菜单条目
    private fun buildFunctionEntries(): List<FunctionEntity> {
        val items = mutableListOf<FunctionEntity>()
        // Discovery is always first and RegisterAgentRule is always present. The other entries are
        // added in this fixed order only when their condition holds.
        items.add(FunctionEntity(NavPage.Main.Discovery()))

        // 条件添加三方返水
        val config = AppConfigManager
        if (config.isThirdRebateOpen()) {
            // Reads the flow's current value once, while the list is built. The red dot changes
            // only when one of the flows in observeMenuUpdates causes a rebuild.
            val hasRedDot = UserMessageService.showThirdRebateRedPointFlow.value

            items.add(FunctionEntity(NavPage.Others.ThirdRebate, hasRedDot))
        }

        items.add(FunctionEntity(NavPage.Others.RegisterAgentRule))


        // The flag is compared with the string "1", so any other value, including null, hides the
        // entry. enableYuEBao below works the same way.
        if (config.getAppConfig().allAgentFlag == "1") {
            items.add(FunctionEntity(NavPage.Others.Marketing))
        }

        if (config.isVipFlag()) {
            items.add(FunctionEntity(NavPage.Others.Vip))
        }

        if (config.isShowServiceButton()) {
            items.add(FunctionEntity(NavPage.Others.CustomerService))
        }

        // 余额宝：需要登录且后台开关开启
        if (LoginManager.isUserLogin() && config.getAppConfig().enableYuEBao == "1") {
            items.add(FunctionEntity(NavPage.Others.Yuebao))
        }

        return items
    }

    private fun createLanguageAdapter(): LanguageAdapter {
        return LanguageAdapter().apply {
            setOnLanguageClick { language ->
                onLanguageClick(language)
            }
        }
    }
    private fun onLanguageClick(type: LocaleType) {
        updateCurrentLang(type)
    }

    private fun observeHomeData() {
        // 观察分类更新
        collectLatestOnView(homeMenuViewModel.allGameCatesFlow, viewLifecycleOwner) { gameCategoryMenu ->
            // 检查是否有收藏游戏
            hasFavorites = !openFavoriteGames.isNullOrEmpty()

            // Takes the first third-party category that maps to ONSEXY. When there is none, or it
            // is not open, the list from the flow is shown unchanged.
            val thirdOnSexyCategory =
                GameConfigManager.getThirdGameData()?.gameCatList?.firstOrNull { cat ->
                    cat.toCategory() == HomeFirstLevelMenuCategory.GameMenu.ONSEXY
                }

            if (thirdOnSexyCategory != null && thirdOnSexyCategory.isCategoryOpen()) {
                // 将 ONSEXY 分类加入一级菜单并按 sort 排序
                val gameContentMenu = gameCategoryMenu?.toMutableList()?.apply {
                    add(thirdOnSexyCategory)
                }?.sortedBy { it.sort } ?: emptyList()

                // 提交到适配器
                categoryAdapter.submitCategories(
                    list = gameContentMenu,
                    hasFavorite = hasFavorites
                )

                // 启动第三方游戏信息Service
                requireContext().startService(Intent(requireContext(), CasinoLobbyService::class.java))
            } else {
                // 提交到适配器
                categoryAdapter.submitCategories(
                    list = gameCategoryMenu ?: emptyList(),
                    hasFavorite = hasFavorites
                )
            }
        }

        // 收藏状态变化时更新适配器
        collectLatestOnView(homeMenuViewModel.refreshFlow, viewLifecycleOwner) {
            // Updates the adapter only on a true/false change in the favorite state. The favorites
            // observer below repeats the same check.
            if (hasFavorites != !openFavoriteGames.isNullOrEmpty()) {
                hasFavorites = !openFavoriteGames.isNullOrEmpty()
                categoryAdapter.updateFavorite(hasFavorite = hasFavorites)
            }
        }

        // 收藏观察
        collectLatestOnView(favoriteViewModel.favoritesFlow, viewLifecycleOwner) {
            if (this@HomeSlideMenuFragment.hasFavorites != !openFavoriteGames.isNullOrEmpty()) {
                hasFavorites = !openFavoriteGames.isNullOrEmpty()
                categoryAdapter.updateFavorite(hasFavorites)
            }
        }
    }

    /**
     * 获取开启的收藏游戏
     */
    private val openFavoriteGames
        get() = FavoriteManager.allGameList?.filter { it.getSwitchStatus() != SwitchStatus.CLOSE }

    private fun observeMenuUpdates() {
        // 刷新功能菜单
        collectLatestOnView(UserMessageService.missionRewardCountFlow, viewLifecycleOwner) {
            // The emitted count is ignored. Each emission rebuilds the whole entry list, which
            // also refreshes the red dot read in buildFunctionEntries.
            functionAdapter.setData(buildFunctionEntries())
        }

        // 收到菜单更新通知时刷新功能菜单
        collectLatestOnView(UserMessageService.updateMenuFlow, viewLifecycleOwner) { updateMenu ->
            if (updateMenu) {
                // A false emission leaves the current entries as they are.
                functionAdapter.setData(buildFunctionEntries())
            }
        }

        // The main screen's refresh (after a login): the entries of the new login state
        collectLatestOnView(mainViewModel.refreshFlow(), viewLifecycleOwner) {
            // Rebuilding here picks up entries that depend on login, such as Yuebao, after the
            // main screen refreshes.
            functionAdapter.setData(buildFunctionEntries())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, when viewLifecycleOwner is available. These collectors
        // are therefore tied to the view's lifecycle, not the fragment's.
        observeMenuUpdates()
    }
    /**
     * 监听大厅分类更新
     */
    private fun observeLobbyCategories() {
        // The emitted value is ignored. The item count is recomputed, then the whole adapter is
        // rebound, with no per-item diff.
        collectLatestOnView(CasinoLobbyService.updateLobbyCategoryFlow, viewLifecycleOwner) { _ ->
            categoryAdapter.updateItemCount()
            categoryAdapter.notifyDataSetChanged()
        }
    }

    // 功能菜单项
    data class FunctionEntity(
        val navPage: NavPage,
        val isRedDot: Boolean = false,
    )
}
