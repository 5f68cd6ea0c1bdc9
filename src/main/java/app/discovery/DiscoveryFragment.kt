package app.discovery

import android.os.Bundle
import android.view.View
import app.account.MessageViewModel
import app.account.TaskViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.base.BaseActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import hx.BaseBindingFragment
import hx.BindingMode
import app.common.NavigationHelper
import app.common.ClickTracker
import zo.HomeBinding

// 发现页
class DiscoveryFragment : BaseBindingFragment<HomeBinding>() {

    private val messageViewModel by viewModelProvider<MessageViewModel>()
    private val taskViewModel by viewModelProvider<TaskViewModel>()

    override val binding: HomeBinding by viewBinding(BindingMode.INFLATE)

    override fun HomeBinding.bindView(savedInstanceState: Bundle?) {
        runInProgressGlow()
        fetchDiscoverNewsList()
    }

    companion object {
        // 首页
        fun onHomeClick(fragment: DiscoveryFragment, v: View) {
            // Tracking runs before any branching, so every tap is recorded whichever path follows.
            ClickTracker.track(v)
            // A missing arguments bundle or a missing "is_from_bottom_nav" key both count as
            // false, so the tap falls through to the host Activity branch.
            val isFromBottomNav = fragment.arguments?.getBoolean("is_from_bottom_nav") ?: false
            if (isFromBottomNav) {
                // 如果是从底部导航栏进来的，跳转到主页面的首页tab
                NavigationHelper.navigate(fragment.context, NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
            } else {
                // 其他情况：交给当前 Activity 处理
                fragment.requireActivity().let {
                    // Only a BaseActivity host has its task finished and its stack cleared; with
                    // any other host this tap does nothing beyond the click tracking.
                    if (it is BaseActivity) {
                        it.finishCurrentTask()
                        it.clearTaskStack()
                    }
                }
            }
        }

        // 侧边栏开关
        fun onToggleClick(binding: HomeBinding, v: View) {
            ClickTracker.track(v)
            // The same button calls closeDrawers or openDrawer, depending on what isDrawerOpen returns for itemGlow.
            if (binding.toggle.isDrawerOpen(binding.itemGlow)) {
                binding.toggle.closeDrawers()
            } else {
                binding.toggle.openDrawer(binding.itemGlow)
            }
        }

        // 搜索
        fun onSearchClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.openSearch(fragment.context)
        }

        // 扫描
        fun onScanClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.openScan(fragment.context)
        }

        // 任务
        fun onQuestClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.navigate(fragment.context, NavPage.Others.Quest)
        }

        // 免费旋转
        fun onGarreLinClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            // A logged-out user is sent to login, and the free spin page is not opened on this
            // tap.
            if (!LoginManager.isUserLogin()) {
                NavigationHelper.openLogin(fragment.context)
            } else {
                NavigationHelper.navigate(fragment.context, NavPage.Others.GarreLin)
            }
        }

        // 产品
        fun onProductClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            NavigationHelper.navigate(fragment.context, NavPage.Others.Product)
        }

        // 公告
        fun onAnnounceClick(fragment: DiscoveryFragment, v: View) {
            ClickTracker.track(v)
            // Same login gate as free spin: a logged-out user sees login, not the announcements
            // page.
            if (!LoginManager.isUserLogin()) {
                NavigationHelper.openLogin(fragment.context)
            } else {
                NavigationHelper.navigate(fragment.context, NavPage.Others.Announce)
            }
        }

        // 关闭侧边栏
        fun onRefreshClick(binding: HomeBinding, v: View) = binding.toggle.closeDrawers()
    }

}
