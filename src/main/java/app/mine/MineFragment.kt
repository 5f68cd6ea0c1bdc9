/*
 * Builds the Mine tab from LoginManager and UserDataManager. render() fills the nickname, account,
 * balance, avatar, VIP row and menu from what is already stored, and refresh() follows it with
 * server requests for the profile, VIP level and balance. Flows collected on the view lifecycle
 * bring the answers back: a successful profile triggers render() again, VIP info goes to
 * VipLevelLoader, and the balance flow updates the balance text. The tab refreshes whenever it
 * resumes while visible or is shown again. A logout event from AccountViewModel clears the session
 * and goes home.
 */
package app.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AccountViewModel
import app.account.AppViewModelFactory
import app.account.RechargeViewModel
import app.common.LoadingHelper
import app.common.MoneyFormatter
import app.common.NavigationHelper
import app.mine.data.MenuItem
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle
import hx.BindingMode
import kotlinx.coroutines.launch
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog.AvatarSelectBottomSheetDialog
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_password.UpdatePWDActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateProfileEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.googleauth.GoogleAuthActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.LinkAccountActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MineProfileActivity
import viewmodel.UserViewModel

/**
 * The Mine tab of the main screen: the signed-in user's avatar (tap to change it), nickname,
 * account, balance and VIP level, a grid of money shortcuts and the menu of the account's pages.
 * A guest sees the login entry instead. Everything is read again when the tab is shown.
 */
class MineFragment : BaseFragment() {

    /**
     * Built by FragmentViewBinder in inflate mode; onCreateView returns this binding's root, so
     * every view reference below goes through it.
     */
    private val binding: FragmentMineBinding by ViewBindingProperty { f: Fragment ->
        FragmentViewBinder(this, null, false, BindingMode.INFLATE)(f) as FragmentMineBinding
    }
    private val userViewModel: UserViewModel by ViewBindingProperty { f: Fragment ->
        ViewModelProvider(f, AppViewModelFactory.getInstance())[UserViewModel::class.java]
    }
    private val accountViewModel: AccountViewModel by ViewBindingProperty(
        VipGrowthViewModelProvider(this, AppViewModelFactory.getInstance())
    )
    /**
     * Taken from the activity, so its profile bar visibility is shared with the other screens of
     * that activity.
     */
    private val mainViewModel: RechargeViewModel by ViewBindingProperty(ActivityViewModelProvider(this))

    private val menuAdapter = MenuAdapter()
    private val shortcutAdapter = ItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvMenu.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMenu.adapter = menuAdapter
        binding.rvShortcut.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rvShortcut.adapter = shortcutAdapter
        // The shortcuts are fixed and set once per view. Only the menu changes with the login
        // state, in render().
        shortcutAdapter.setData(shortcuts())

        // The avatar tap checks LoginManager.isUserLogin, while the user row checks isLogin. When
        // the check fails, either one opens the login screen.
        binding.ivAvatar.setOnClickListener { if (LoginManager.isUserLogin()) showAvatarDialog() else openLogin() }
        binding.llUser.setOnClickListener { if (LoginManager.isLogin()) open(MineProfileActivity::class.java) else openLogin() }
        binding.ivRefreshBalance.setOnClickListener { loadBalance() }
        binding.ivProfileBarMessage.setOnClickListener { NavigationHelper.navigate(context, NavPage.Others.Notice) }
        binding.ivProfileBarCskh.setOnClickListener { NavigationHelper.navigate(context, NavPage.Others.CustomerService) }

        // Each visibility value is applied to the profile bar through ProfileBarVisibilityUpdater.
        mainViewModel.visibility.collectWithLifecycle(viewLifecycleOwner) { ProfileBarVisibilityUpdater(binding)(it) }
        // The result's data is not read here: a success only triggers render(), which reads the
        // stored user data again.
        userViewModel.userInfoFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            if (result is RepoApiResult.Success) render()
        }
        userViewModel.vipInfoFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            if (result is RepoApiResult.Success) VipLevelLoader(result.data.t, binding, this).load()
        }
        // loadBalance drives getUserMoney and discards what it emits. The balance text follows
        // UserDataManager.userBalanceFlow here, formatted by MoneyFormatter.
        UserDataManager.userBalanceFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            if (result is RepoApiResult.Success) binding.tvBalance.text = MoneyFormatter.format(result.data)
        }
        // Logout events come after the menu's logout item calls accountViewModel.logout().
        accountViewModel.logoutEvents.collectWithLifecycle(viewLifecycleOwner) { signOut() }
        // Registered here and unregistered in onDestroyView, so onEvent arrives only while a view
        // exists, and each view registers once.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // A hidden tab is skipped here. Showing a hidden tab goes through onHiddenChanged instead,
        // so both paths call refresh.
        if (!isHidden) refresh()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    /** Shows what is known and asks the server for the profile, balance and VIP level again. */
    override fun refresh() {
        // refresh can be reached before the view exists or after it is gone; without the view
        // there is nothing to render.
        if (view == null) return
        render()
        // A guest gets only the stored render, with no server requests.
        if (!LoginManager.isLogin()) return
        userViewModel.fetchUserInfo()
        userViewModel.fetchVipInfo()
        loadBalance()
    }

    /** A new avatar or nickname set on the profile screens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateProfileEvent) {
        if (view != null) render()
    }

    private fun render() {
        val loggedIn = LoginManager.isLogin()
        binding.tvNickname.text = if (loggedIn) UserDataManager.nickname else getString(R.string.mine_guest)
        binding.tvUserName.text = if (loggedIn) UserDataManager.loginData.userName.orEmpty() else ""
        // A guest's balance shows the formatted value of 0.0.
        binding.tvBalance.text = MoneyFormatter.format(if (loggedIn) UserDataManager.money else 0.0)
        UserDataManager.loadUserAvatarIcon(binding.ivAvatar, isMine = true)
        binding.llVip.visibility = if (loggedIn) View.VISIBLE else View.GONE
        // A guest gets an empty menu; the user row and avatar lead to the login screen instead.
        menuAdapter.setData(if (loggedIn) menu() else emptyList())
    }

    private fun loadBalance() {
        if (!LoginManager.isLogin()) return
        // The collection runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { UserDataManager.getUserMoney().collect {} }
    }

    private fun shortcuts(): List<d00.MenuItem> = listOf(
        d00.MenuItem(R.drawable.mine_ic_deposit, R.string.mine_deposit) { LoadingHelper.showRecharge(requireContext()) },
        d00.MenuItem(R.drawable.mine_ic_withdraw, R.string.mine_funds) { NavigationHelper.navigate(context, NavPage.Main.Fund) },
        d00.MenuItem(R.drawable.mine_ic_vip, R.string.mine_vip) { NavigationHelper.navigate(context, NavPage.Others.Vip) },
        d00.MenuItem(R.drawable.mine_ic_promotion, R.string.mine_promotion) { NavigationHelper.navigate(context, NavPage.Others.Promotion) },
    )

    /**
     * For example, a signed-in non-guest with Google auth enabled and neither third-party channel
     * enabled gets five rows: profile, password, Google auth with its bound or unbound state,
     * notice and logout.
     */
    private fun menu(): List<MenuItem> = buildList {
        add(MenuItem(R.drawable.mine_ic_profile, getString(R.string.profile_title)) { open(MineProfileActivity::class.java) })
        // A guest login gets no change-password row.
        if (!LoginManager.isGuestLogin()) {
            add(MenuItem(R.drawable.mine_ic_password, getString(R.string.profile_change_password)) { open(UpdatePWDActivity::class.java) })
        }
        if (AppConfigManager.enableGoogleAuth()) {
            val state = getString(if (LoginManager.isBindGoogleAuth()) R.string.google_auth_bound else R.string.google_auth_unbound)
            add(MenuItem(R.drawable.mine_ic_google, getString(R.string.profile_google_auth), state) { open(GoogleAuthActivity::class.java) })
        }
        // The link-account row appears when either the Facebook or the Google channel is enabled.
        if (AppConfigManager.isEnableFacebookChannel() || AppConfigManager.isEnableGoogleChannel()) {
            add(MenuItem(R.drawable.mine_ic_link, getString(R.string.link_account)) { open(LinkAccountActivity::class.java) })
        }
        add(MenuItem(R.drawable.mine_ic_notice, getString(R.string.mine_notice)) { NavigationHelper.navigate(context, NavPage.Others.Notice) })
        add(MenuItem(R.drawable.mine_ic_logout, getString(R.string.mine_logout)) { accountViewModel.logout() })
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(requireContext(), screen))
    }

    private fun openLogin() = NavigationHelper.openLogin(context)

    private fun showAvatarDialog() {
        AvatarSelectBottomSheetDialog().apply {
            // The listener gets the dialog, the binding and this fragment; userViewModelOf lets it
            // reach the private user view model.
            setListener(AvatarPickerListener(this, binding, this@MineFragment))
        }.show(childFragmentManager, AvatarSelectBottomSheetDialog::class.java.simpleName)
    }

    // The session is over on this device whatever the server answered: clear it and go home.
    private fun signOut() {
        // Stored user data, login data and the token are cleared before LogoutEvent is posted, so
        // its subscribers already see a signed-out session; home opens last.
        UserDataManager.clear()
        UserDataManager.setLoginData(null)
        LoginManager.removeToken()
        EventBus.getDefault().post(LogoutEvent())
        NavigationHelper.navigate(context, NavPage.Main.Home())
    }

    companion object {
        /** The tab's user view model, which the avatar callbacks refresh after a new avatar is set. */
        fun userViewModelOf(fragment: MineFragment): UserViewModel = fragment.userViewModel
    }
}
