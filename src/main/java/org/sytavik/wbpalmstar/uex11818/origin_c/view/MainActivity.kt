/*
 * Hosts the main screen: onCreate draws the layout behind a transparent status bar, inflates the
 * bottom navigation bar from a ViewStub and then starts collecting the view-model flows. Non-empty
 * home data triggers the home popups and the third-party game load, and starts the casino lobby
 * service when the bottom-nav config lists it. A refresh flag set by returning screens makes the
 * refresh-state collector reload the home page. Results from other activities and new intents
 * share one handler that can pick a category or set that flag. EventBus events update the chat
 * badge and drive the red-envelope rain.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import hx.BindingMode
import hx.createViewBinding
import fx.IoDispatcher
import ext.collectWithLifecycle
import app.notice.MyNoticesDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import delegate.ViewBindingProperty
import delegate.getValue
import app.home4.NavHomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mine.MineFragment
import app.nav.BottomNavBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.ChatUnreadCountEvent
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.account.AppViewModelFactory
import app.account.HomeViewModel as HomeMenuViewModelV2
import app.account.HomeViewModel2 as HomeViewModelV2
import org.sytavik.wbpalmstar.uex11818.origin_c.databinding.ActivityMainThemeCBinding
import org.sytavik.wbpalmstar.uex11818.ui.BaseActivity
import wm.StringRes
import app.common.ClickTracker
import app.common.ToastUtils
import app.common.showHomePopups
import app.redpacket.RedEnpRainController
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.RedEnpRainEvent

class MainActivity : BaseActivity() {
  /**
   * Built by HomeViewModelFactory, which asks a ViewModelProvider scoped to this activity, so
   * repeated lookups return the same view model.
   */
  val homeViewModel: HomeViewModelV2 by ViewBindingProperty(HomeViewModelFactory(this, AppViewModelFactory.getOrCreate()))
  private val homeMenuViewModel: HomeMenuViewModelV2 by ViewBindingProperty(HomeMenuViewModelFactory(this, AppViewModelFactory.getOrCreate()))
  val binding: ActivityMainThemeCBinding by ViewBindingProperty(BindingFactory(this, BindingMode.INFLATE))
  /**
   * The JvmName keeps the generated getter from clashing with the overriding getMenuPresenter();
   * the same applies to the next two properties.
   */
  @get:JvmName("menuPresenterValue") private val menuPresenter by lazy { NavHomeFragment() }
  @get:JvmName("categoryPresenterValue") private val categoryPresenter by lazy { MineFragment() }
  @get:JvmName("homePresenterValue") private val homePresenter by lazy { BottomNavBar() }
  private fun initNavigationBar() {
    val bottomNavBar = homePresenter
    // A ViewStub can be inflated only once, so initNavigationBar must run a single time, as
    // onCreate does.
    val bottomNavBarView =
      binding.bottomNavStub.inflate() // 通过 ViewStub 的 inflate 方法获取 bottomNavBar 根视图实例
    bottomNavBar.bindView(bottomNavBarView) // 绑定视图到 BottomNavBar
    bottomNavBar.clearItems()
  }

  fun observeViewModels(binding: ActivityMainThemeCBinding) {
    // Null or empty home data is skipped, so popups and third-game loading run only on real data.
    homeViewModel.indexDataFlow.collectWithLifecycle(this) { homeData ->
      if (homeData.isNullOrEmpty()) return@collectWithLifecycle
      showHomePopups()
      homeMenuViewModel.loadThirdGames(homeData)
      // Each non-empty emission calls startService again while a bottom-nav item with this value
      // is configured; without such an item the casino service is not started from here.
      val casinoNav =
        AppConfigManager.bottomNavItems?.firstOrNull { it.value == "ONSEXY" }
      if (casinoNav != null) {
        // 有 bottomNavBar 才开启 视讯 服务
        val intent = Intent(this, CasinoLobbyService::class.java)
        startService(intent)
      }
    }
    // New notices of the timeline poll pop up over the main screen, unless a page holds the notice lock.
    UserMessageService.userNoticesFlow.collectWithLifecycle(this) { notices ->
      if (notices == null || MessageManager.popupNoticeLock) return@collectWithLifecycle
      MyNoticesDialog().apply { list = notices.data }.show(supportFragmentManager, "MyNoticesDialog")
    }
    // Each error emission logs the failure and shows a load-failed toast.
    homeViewModel.errorEventsFlow.collectWithLifecycle(this) {
      Log.e("BaseActivity", "獲取 首頁所有數據配置 失敗!!!")
      lifecycleScope.launch(Dispatchers.Main + IoDispatcher) {
        ToastUtils.show(this@MainActivity, getString(StringRes.load_failed))
      }
    }

    // Every menu-select event is passed straight to the inherited handleError.
    homeMenuViewModel.getMenuSelectEventFlow.collectWithLifecycle(this) {
      handleError(it)
    }
    // The flag is reset to false before reloadHome, so the reload runs only while the state is
    // active.
    homeViewModel.refreshStateFlow.collectWithLifecycle(this) { refreshState ->
      if (refreshState == HomeViewModelV2.RefreshState.ActiveState) {
        homeViewModel.updateRefreshState(false)
        reloadHome()
      }
    }
  }

  fun observeLoginState() {
    // Each game-list event ends the refresh indicator and loading view that refreshData turns on.
    homeViewModel.gameListEventsFlow.collectWithLifecycle(this) {
      setRefreshing(false)
      hideLoading()
    }
  }

  /**
   * Turns on the indicators first; the matching game-list event in observeLoginState turns them
   * off.
   */
  override fun refreshData() {
    setRefreshing(true)
    showLoading()
    homeViewModel.loadHomeData()
  }
  override fun getContainerView(): View {
    return binding.container
  }

  /**
   * Non-OK results are ignored. The two extras are checked separately, so one intent can both
   * return to the home category and flag a refresh.
   */
  fun handleActivityResult(resultCode: Int, data: Intent?) {
    if (resultCode != Activity.RESULT_OK) return
    if (data?.getBooleanExtra("if_back_to_home", false) == true) {
      homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME())
    }
    if (data?.getBooleanExtra("is_login_extra", false) == true) {
      homeViewModel.updateRefreshState(true)
    }
  }



  // 唯一的 onNavClick 方法
  fun onNavClick(view: View) {
    ClickTracker.track(view)
    homePresenter.onNavClick(view)
  }

  /**
   * Any new intent is treated as an OK result, so relaunching with the same extras acts like
   * returning from another screen.
   */
  override fun onNewIntent(intent: Intent) {
    handleActivityResult(Activity.RESULT_OK, intent)
    super.onNewIntent(intent)
  }

  override fun onEmptyHook() {

  }

  /**
   * With a blank s, the top-level category is selected. Otherwise it is looked up by name in the
   * loaded game categories. If the list is null or has no match, for example before categories
   * load, HOME is selected instead of the subcategory.
   */
  override fun onCategorySelected(category: HomeFirstLevelMenuCategory, s: String?) {
    if (s.isNullOrBlank()) {
      homeMenuViewModel.selectHomeCategory(category)
    } else {
      val gameCategory =
        (homeMenuViewModel.allGameCatesFlow.value)?.firstOrNull { it.toCategory()?.name == category.name }
      if (gameCategory == null) {
        homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME())
      } else {
        homeMenuViewModel.selectSubCategory(category, s)
      }
    }
  }

  override fun getHomePresenter(): BottomNavBar {
    return homePresenter
  }

  override fun getMenuPresenter(): NavHomeFragment {
    return menuPresenter
  }

  override fun getCategoryPresenter(): MineFragment {
    return categoryPresenter
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Layout-fullscreen with a transparent status bar lets the content draw under the status bar.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
    setContentView(binding.root)
    initBaseViews()
    initNavigationBar()
    observeViewModels(binding)
    observeLoginState()
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: ChatUnreadCountEvent) {
    // Runs on the main thread, so the nav bar's badge view can be touched directly.
    homePresenter.setChatBadge(event.counts)
  }

  /**
   * Created on the first rain event, so it is never built if no such event arrives.
   */
  private val redEnpRainController by lazy { RedEnpRainController(this) }

  /** The red-envelope rain the timeline announces: its countdown, the rain, and their closing. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: RedEnpRainEvent) {
    redEnpRainController.onEvent(event)
  }

  /**
   * Updates the bottom-nav config first, then clears the bar's current items.
   */
  override fun refreshBottomNav() {
    AppConfigManager.updateBottomNav()
    homePresenter.clearItems()
  }

  /**
   * Both result callbacks end in handleActivityResult; only the result code and data are used.
   */
  override fun onActivityResult(result: ActivityResult) {
    handleActivityResult(result.resultCode, result.data)
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    handleActivityResult(resultCode, data)
  }

  /**
   * invoke ignores its argument and uses the captured activity, so the view model is scoped to
   * this MainActivity.
   */
  private class HomeViewModelFactory(
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory,
  ) : (ComponentActivity) -> HomeViewModelV2 {
    override fun invoke(it: ComponentActivity): HomeViewModelV2 {
      return ViewModelProvider(activity, factory).get(HomeViewModelV2::class.java)
    }
  }

  private class HomeMenuViewModelFactory(
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory,
  ) : (ComponentActivity) -> HomeMenuViewModelV2 {
    override fun invoke(it: ComponentActivity): HomeMenuViewModelV2 {
      return ViewModelProvider(activity, factory).get(HomeMenuViewModelV2::class.java)
    }
  }

  /**
   * Builds the layout binding for the captured activity in the given mode; this activity passes
   * INFLATE.
   */
  private class BindingFactory(
    private val activity: ComponentActivity,
    private val mode: BindingMode,
  ) : (ComponentActivity) -> ActivityMainThemeCBinding {
    override fun invoke(it: ComponentActivity): ActivityMainThemeCBinding {
      return createViewBinding(activity, ActivityMainThemeCBinding::class.java, mode)
    }
  }
}
