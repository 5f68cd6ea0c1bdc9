/*
 * Lets the user set their account email: the confirm button checks the typed address and either
 * shows a message dialog or asks the user view model to update user info.
 * RequestHelper.collectResult observes the update result and drives the loading dialog. On success
 * it writes the new email into the cached user info and closes the screen from the success dialog.
 * A side drawer hosts a SkinFragment, reused by tag when present, and the menu button toggles the
 * drawer. A LogoutEvent finishes the activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar

import android.os.Bundle
import android.util.Log
import hx.ActivityBindingFactory
import hx.BindingMode
import androidx.lifecycle.ViewModelProvider
import bt.AppComponent
import bt.UserViewModel
import com.fuzh.vnsx3.vnsxv3.databinding.ActivitySettingEmailBinding
import en.EmailValidator
import tip.SkinFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.base.BaseActivity
import qn.DialogUtils
import ss.DeviceInfo
import res.IdResources
import wm.StringRes
import yj.FragmentUtils
import yj.RequestHelper
import delegate.LazyBinding
import delegate.getValue

/**
 * 绑定邮箱功能
 */
class SettingEmailActivity : BaseActivity() {

    companion object {

    }

    /**
     * Inflated on first access; onCreate first reads it in setContentView, before any listener or
     * fragment setup touches its views.
     */
    private val binding: ActivitySettingEmailBinding by LazyBinding {
        ActivityBindingFactory.create(this, ActivitySettingEmailBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The AppComponent factory is fetched when the activity is constructed, but the
     * ViewModelProvider lookup waits until first use, with this activity as owner.
     */
    private val userViewModel: UserViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding {
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupClickListeners()
        setupFragment()
        // The result observer is registered here, before the confirm listener is attached, so it
        // is active before the first request can be sent.
        observeEmailUpdate()

        binding.confirmButton.setOnClickListener {
            val email = binding.emailInput.text.toString()
            // A valid address goes straight to the request; otherwise the dialog text depends on
            // blankness, e.g. an input of only spaces gets email_required and "abc" gets
            // email_format_error.
            if (EmailValidator.getInstance().isValid(email)) {
                // Only the email field is set on the request input.
                userViewModel.updateUserInfo(SettingUserInfoInput().apply {
                    this.email = email
                })
            } else {
                if (email.isBlank()) {
                    DialogUtils.showMessageDialog(
                        this,
                        getString(StringRes.dialog_title),
                        getString(StringRes.email_required)
                    )
                } else {
                    DialogUtils.showMessageDialog(
                        this,
                        getString(StringRes.dialog_title),
                        getString(StringRes.email_format_error)
                    )
                }
            }
        }
    }

    private fun setupFragment() {
        try {
            val resources = IdResources.menu_container
            val className = SkinFragment::class.java.simpleName
            val manager = supportFragmentManager
            // If a SkinFragment already exists under this tag, it is shown again rather than added
            // twice; otherwise a new one is added to the menu container under the same tag.
            val skinFragment = (manager.findFragmentByTag(className) as? SkinFragment)
                ?.apply {
                    FragmentUtils.defaultCommit(manager, this, className, false, null) {
                        show(this@apply)
                    }
                } ?: SkinFragment.newInstance().apply {
                FragmentUtils.defaultCommit(manager, this, className, false, null) {
                    add(resources, this@apply, className)
                }
            }
            // Closing from inside the fragment closes the whole drawer.
            skinFragment.setOnCloseListener { binding.drawerLayout.closeDrawers() }
            binding.menuLayout.apply {
                // The menu panel is widened to the full screen width.
                layoutParams.width = DeviceInfo.getScreenWidth()
            }
        } catch (e: Exception) {
            // A failure here is only printed, so the screen stays usable without the menu.
            e.printStackTrace()
        }
    }

    private fun setupClickListeners() {
        // 返回按钮
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
        // 菜单按钮
        binding.menuButton.setOnClickListener {
            hideKeyboard(this@SettingEmailActivity)
            // GameMenuRefreshEvent is posted only when opening, not when closing.
            if (binding.drawerLayout.isDrawerOpen(binding.menuLayout)) binding.drawerLayout.closeDrawers() else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.menuLayout)
            }
        }
    }

    /**
     * 观察绑定邮箱响应
     */
    private fun observeEmailUpdate() {
        RequestHelper.collectResult(
            liveData = userViewModel.userInfoUpdateResult(),
            lifecycleOwner = this
        ) { result ->
            fun showError(error: ErrorOutput) = runOnUi {
                loadingDialog.setShowing(false); this@SettingEmailActivity.showError(error)
            }

            when (result) {
                RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> try {
                    loadingDialog.setShowing(false)
                    val data =
                        result.data as BaseResponseData? ?: return@collectResult showError(ErrorOutput())
                    if (data.isSuccess) {
                        // The cached email is read from the input field when the response arrives,
                        // not from the submitted request.
                        UserDataManager.getUserInfo().email = binding.emailInput.text.toString()
                        showMessageDialog(
                            getString(StringRes.dialog_title),
                            getString(StringRes.email_update_success)
                        ) { finish() }
                    } else showError(data.errorOutput)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception while handling success is turned into an error carrying the
                    // exception message.
                    showError(ErrorOutput(message = e.message))
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false); showError(result.error)
                }
                else -> loadingDialog.setShowing(false)
            }
        }
    }

    /**
     * Runs on the main thread, so finish is called there whenever a logout is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        finish() // 关闭当前页面
    }
}
