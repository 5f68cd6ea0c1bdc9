/*
 * Lets the user submit a new email address. The submit button checks the field text and asks the
 * user view model to update the profile. A collector tied to the activity lifecycle receives the
 * update result and drives the loading dialog and the error display; on success it stores the
 * email in the cached user info and shows a dialog that closes the screen. A side drawer holds a
 * tip fragment that the menu icon opens and closes. onCreate sets the content view before it wires
 * listeners, the fragment and the collector, then prefills or locks the field from the cached
 * verify status.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar

import android.os.Bundle
import android.view.View

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import app.base.BaseActivity

import hx.BindingMode
import hx.FragmentBindingFactory

import app.common.ClickTracker
import app.common.DimenUtils

import delegate.ViewBindingProperty
import delegate.getValue

import fx.CoroutineLauncher
import yj.FragmentUtils as FragmentNavigator

import org.greenrobot.eventbus.EventBus

import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivitySettingEmailBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import app.account.AppViewModelFactory
import viewmodel.UserViewModel

import tip.TipFragment

import validator.InputValidator

/**
 * 账号设置-设置邮箱页面
 */
class SettingEmailActivity : BaseActivity() {

    // The factory is obtained when the activity is constructed, the view model on first access
    private val userViewModel: UserViewModel by run {
        val factory = AppViewModelFactory.getInstance()
        ViewBindingProperty<ComponentActivity, UserViewModel> {
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }
    /**
     * The binding is inflated on first access, and setContentView in onCreate is that first
     * access, so every later use works on the views that are on screen.
     */
    private val binding: ActivitySettingEmailBinding by ViewBindingProperty<ComponentActivity, ActivitySettingEmailBinding> {
        FragmentBindingFactory.create(this, ActivitySettingEmailBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Puts a TipFragment in the drawer's menu container and makes its close callback shut the
     * drawer. Any exception is printed and swallowed, so the screen still opens without the menu.
     */
    private fun initFragment() {
        try {
            val containerId = R.id.menu_container
            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // Looking up by the class's simple name as tag finds an instance the fragment manager
            // restored after recreation, so a second copy is not added to the container.
            val found = fragmentManager.findFragmentByTag(tag) as? TipFragment
            // Reuse the fragment left in the manager, otherwise add a new one to the menu container
            val frg = if (found != null) {
                FragmentNavigator.defaultCommit(
                    fragmentManager,
                    found,
                    tag,
                    false,
                    null
                ) { show(found) }
                found
            } else {
                val created = TipFragment.newInstance()
                FragmentNavigator.defaultCommit(
                    fragmentManager, created, tag, false, null
                ) { add(containerId, created, tag) }
                created
            }
            frg.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // Sizes the menu panel to the full screen width, so an open drawer spans the whole
            // screen.
            binding.layoutMenu.layoutParams.width = DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            ivBack.setOnClickListener {
                onBackPressed()
            }
            // Hides the keyboard before toggling. The refresh event is posted before the drawer
            // opens so that subscribers can update the menu contents first.
            ivMenu.setOnClickListener {
                hideKeyboard(this@SettingEmailActivity)
                if (drawerLayout.isDrawerOpen(layoutMenu)) {
                    drawerLayout.closeDrawers()
                } else {
                    EventBus.getDefault().post(GameMenuRefreshEvent())
                    drawerLayout.openDrawer(layoutMenu)
                }
            }
        }
    }

    /**
     * Maps each result state to the loading dialog's visibility. Success with a successful body
     * leads to the confirmation dialog, and every other outcome ends in an error display or in
     * simply hiding the dialog.
     */
    private fun observeEmailUpdate() {
        CoroutineLauncher.collectWithLifecycle(userViewModel.updateUserInfoResult(), this) {
            when (it) {
                RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success<*> -> {
                    try {
                        loadingDialog.setShowing(false)
                        // The body is cast to a nullable type, and a null body is reported as an
                        // empty ErrorOutput.
                        val output = it.data as BaseResponseData?
                        if (output == null) {
                            showErrorOnUiThread(output = ErrorOutput())
                            return@collectWithLifecycle
                        }
                        if (output.isSuccess()) {
                            // The email written to the cached user info is the field's text at the
                            // moment the result arrives.
                            val updateEmail = binding.etEmail.text.toString()
                            UserDataManager.getUserInfo().email = updateEmail
                            // 成功后显示弹窗
                            val content = getString(R.string.submit_email_success)
                            showMessageDialog(
                                getString(R.string.email),
                                content
                            ) {
                                finish()
                            }
                        } else {
                            showErrorOnUiThread(output.errorOutput)
                        }

                    } catch (e: Exception) {
                        // Any exception thrown while handling the result, including a failed cast,
                        // is shown as an error carrying the exception's message.
                        e.printStackTrace()
                        showErrorOnUiThread(output = ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showErrorOnUiThread(it.error)
                }

                else -> {
                    // Any other result state only hides the loading dialog.
                    loadingDialog.setShowing(false)
                }
            }
        }
    }

    private fun hideLoadingAndShowError(output: ErrorOutput?) {
        loadingDialog.setShowing(false)
        showError(output)
    }

    /**
     * Posting to the main thread lets a caller on any thread hide the dialog and show the error.
     */
    private fun showErrorOnUiThread(output: ErrorOutput?) {
        runOnUiThread {
            hideLoadingAndShowError(output = output)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bindClickListeners()
        initFragment()
        observeEmailUpdate()

        // A valid email sends the request. Otherwise blank input gets the enter-email prompt and
        // anything else gets the invalid-email message; for example "   " fails isEmail, then
        // isBlank is true, so the prompt is shown.
        binding.btnSubmit.setOnClickListener {
            ClickTracker.track(it)
            val input = binding.etEmail.text.toString()
            if (InputValidator.getInstance().isEmail(input)) {
                val requestData = SettingUserInfoInput()
                requestData.email = input
                userViewModel.updateUserInfo(requestData)
            } else if (input.isBlank()) {
                showMessageDialog(
                    getString(R.string.email),
                    getString(R.string.please_enter_email)
                )
            } else {
                showMessageDialog(
                    getString(R.string.email),
                    getString(R.string.invalid_email)
                )
            }
        }

        // Only runs when verification is enabled. The field is first prefilled with the cached
        // email, then the status adjusts it: "0" clears the prefill, "1" disables the field and
        // the button and dims the button to half opacity, and "3" shows a bulleted hint. Any other
        // value leaves the prefilled field editable.
        if (AppConfigManager.isUserInfoVerifyOpen()) {
            binding.etEmail.setText(UserDataManager.getUserInfo().email)
            when (UserDataManager.getUserInfo().emailVerifyStatus) {
                "0" -> {
                    binding.etEmail.setText(null)
                }
                "1" -> {
                    binding.etEmail.isEnabled = false
                    binding.btnSubmit.isEnabled = false
                    binding.btnSubmit.alpha = 0.5f
                }
                "3" -> {
                    binding.tvVerifyHint.visibility = View.VISIBLE
                    binding.tvVerifyHint.text = "• ${getString(R.string.refuse_review_profile)}"
                }
            }
        }
    }

    companion object
}
