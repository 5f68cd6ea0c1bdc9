/*
 * Runs the Google authenticator linking screen. onCreate inflates the binding and either reuses or
 * adds a tip fragment and a non-cancelable message dialog fragment. It then picks the setup or
 * success fragment from LoginManager.isBindGoogleAuth and starts collecting the view model's bind
 * flow. Loading, Success and Error results drive the loading dialog and error display. When the
 * link-success dialog is dismissed, the cached user info is updated and the success fragment
 * replaces the setup screen.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.googleauth

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.appearance.ThemeManager
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityGoogleAuthBinding
import delegate.ViewBindingProperty
import delegate.getValue
import dialog.MessageDialogFragment
import yj.defaultCommit
import ext.launchCollect
import app.googleauth.GoogleAuthFragment
import app.googleauth.GoogleAuthLinkSuccessDialog
import app.googleauth.GoogleAuthSuccessFragment
import app.googleauth.GoogleBindViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import res.IdResources
import res.StringResources
import tip.TipFragment
import app.common.DimenUtils
import androidx.core.view.WindowInsetsControllerCompat
import hx.BindingMode
import hx.FragmentBindingFactory
import app.account.AppViewModelFactory
import org.greenrobot.eventbus.EventBus

class GoogleAuthActivity : BaseActivity() {

    /**
     * Built on first access through ViewBindingProperty, which inflates the layout rather than
     * binding an existing view.
     */
    val binding: ActivityGoogleAuthBinding by ViewBindingProperty {
        FragmentBindingFactory.create(this, ActivityGoogleAuthBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The factory instance is fetched once when the property is set up. The ViewModel is resolved
     * through this activity's ViewModelProvider, so it survives configuration changes.
     */
    val viewModel: GoogleBindViewModel by (AppViewModelFactory.getInstance()).let { supplier ->
        ViewBindingProperty {
            ViewModelProvider(this, supplier).get(GoogleBindViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root must be the content view before any fragment is attached, so that the container
        // views exist.
        setContentView(binding.root)

        setupRootFragment(binding)
        setupAuthFragment(binding)

        // A user who is already bound goes straight to the success screen. Anyone else gets the
        // setup screen.
        val fragment = if (LoginManager.isBindGoogleAuth) {
            GoogleAuthSuccessFragment()
        } else {
            GoogleAuthFragment()
        }
        supportFragmentManager.beginTransaction().apply {
            // Not on the back stack: Back on this first screen closes the activity.
            replace(IdResources.fragmentContainer, fragment)
            commit()
        }

        // Collection starts only after the first fragment is placed, so a result can replace it
        // later.
        observeBindResult()
    }

    fun setupAuthFragment(binding: ActivityGoogleAuthBinding) {
        val containerViewId = binding.container.id
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // After the activity is recreated, the fragment manager restores tagged fragments. Looking
        // one up first avoids adding a duplicate on top.
        val fragment = fragmentManager.findFragmentByTag(tag)
        val messageDialogFragment = fragment as? MessageDialogFragment
        if (messageDialogFragment != null) {
            fragmentManager.defaultCommit(messageDialogFragment, tag, false, null) {
                show(messageDialogFragment)
            }
        } else {
            val message = getString(StringResources.authDialogMessage)
            // Since the dialog can't be cancelled, back is routed through setOnBackClick, which
            // finishes the activity.
            MessageDialogFragment.newInstance(message, cancelable = false).apply {
                setOnBackClick(::finishActivity)
                setOnMenuClick { binding.handleConfirm() }
            }.let { fragment ->
                fragmentManager.defaultCommit(fragment, tag, false, null) {
                    add(containerViewId, fragment, tag)
                }
            }
        }
    }

    fun setupRootFragment(binding: ActivityGoogleAuthBinding) {
        val containerViewId = IdResources.tipContainer
        val tag = TipFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        val tipFragment = (fragment as? TipFragment)
        // Follows the same reuse-or-add pattern as the message dialog. The close listener below is
        // attached in both branches, because listeners aren't restored with a fragment.
        val shownFragment = if (tipFragment != null) {
            fragmentManager.defaultCommit(tipFragment, tag, false, null) {
                show(tipFragment)
            }
            tipFragment
        } else {
            TipFragment.newInstance().let { fragment ->
                fragmentManager.defaultCommit(fragment, tag, false, null) {
                    add(containerViewId, fragment, tag)
                }
                fragment
            }
        }
        shownFragment.setOnCloseListener { binding.onCloseClick(it) }
        // Stretches the drawer panel to the full screen width.
        binding.panel.layoutParams.width = DimenUtils.getScreenWidth()
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Closes every open drawer whichever view was clicked.
     */
    private fun ActivityGoogleAuthBinding.onCloseClick(view: View) {
        helper.closeDrawers()
    }

    fun observeBindResult() {
        // Each emitted RepoApiResult is matched by type, and any other subtype is ignored.
        viewModel.bindFlow.launchCollect(this) { result ->
            if (result is RepoApiResult.Success) {
                loadingDialog.setShowing(false)
                val googleAuthLinkSuccessDialog =
                    GoogleAuthLinkSuccessDialog(getString(StringResources.linkSuccessMessage)).apply {
                        setOnDismiss {
                            val userInfo = UserDataManager.userInfo
                            userInfo.googleCodeKeyBindStatus = "1"
                            // The whole object is reassigned, so the property setter receives the
                            // changed status.
                            UserDataManager.userInfo = userInfo
                            //刷新数据
                            supportFragmentManager.beginTransaction().apply {
                                replace(IdResources.fragmentContainer, GoogleAuthSuccessFragment())
                                // With the transaction on the back stack, Back returns to the
                                // fragment that was showing before.
                                addToBackStack(null)
                                commit()
                            }
                        }
                    }
                googleAuthLinkSuccessDialog.show(
                    supportFragmentManager,
                    GoogleAuthLinkSuccessDialog::class.java.simpleName
                )
            } else if (result is RepoApiResult.Error) {
                loadingDialog.setShowing(false)
                showError(result.error.msg)
            } else if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            }
        }
    }

    private fun ActivityGoogleAuthBinding.handleConfirm() {
        hideKeyboard(this@GoogleAuthActivity)
        // The confirm action toggles the panel: it closes the drawer if it is open, and otherwise
        // posts a menu refresh event before opening the drawer.
        if (helper.isDrawerOpen(panel)) {
            helper.closeDrawers()
        } else {
            EventBus.getDefault().post(GameMenuRefreshEvent())
            helper.openDrawer(panel)
        }
    }

    override fun setupStatusBar() {
        // Content draws under the status bar, which is made transparent. Dark icons are used only
        // when the appearance style is DAY.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
    }

}
