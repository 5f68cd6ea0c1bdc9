/*
 * Runs an abstract registration screen. It collects the register and SMS-send results from
 * AccountViewModel and turns them into loading, error and toast updates. It also wires handlers
 * for the captcha, birthday picking, verification-code refresh, banner auto-play and the Enter
 * key. Requests go through registerViewModel2, while loading and error display go through
 * registerViewModel. A successful register stores the login data and token before
 * onRegisterSuccess runs. Field visibility and reset work over the binding's input fields, driven
 * by flags in AppConfigManager.appConfig.
 */
package app.register

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.ErrorDisplayHost
import app.captcha.CaptchaDialog
import app.common.FormWatcher
import app.common.InputFilters
import app.common.JumpUtil
import app.common.KeyboardHelper
import app.common.NavigationHelper
import app.common.navigate
import app.common.ToastUtils
import app.databinding.FragmentRegister2Binding
import delegate.ViewModelDelegate
import delegate.getValue
import app.dialog.BirthdayPickerDialog
import display.DensityUtils
import ext.collectWithLifecycle
import app.flow.defaultExceptionHandler
import hx.BaseBindingFragment
import app.res.R
import app.result.ResultListener
import app.account.AccountViewModel
import app.viewmodel.ProgressState
import app.account.RecordViewModel
import com.stx.xhb.androidx.XBanner
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaEntity

/**
 * 註冊
 */
abstract class RegisterFragment : BaseBindingFragment<FragmentRegister2Binding>(), ResultListener {

    companion object {
        /**
         * Class simple name, used as the log tag for the register and SMS messages below.
         */
        private val TAG = RegisterFragment::class.java.simpleName
    }

    protected var mode: Int = -1

    /**
     * In this code it is used only for setLoading and showError; the two delegates below are
     * resolved the same way.
     */
    private val registerViewModel: ProgressState by ViewModelDelegate { this }
    private val registerViewModel2: AccountViewModel by ViewModelDelegate { this }
    private val registerRepository: RecordViewModel by ViewModelDelegate { this }

    var agentId: String? = null
    /**
     * Sent as the last identity on every validation-code request, so it is null until something
     * assigns it.
     */
    var agentName: String? = null

    /**
     * Created on first use and cleared by resetFieldViews along with the field states.
     */
    private val formWatcher: FormWatcher by lazy { FormWatcher() }

    private fun observeRegisterResult() {
        // Loading results need no branch here; they fall through, unlike the SMS flow. Null data,
        // isSuccess false and Error results all end in onRegisterFailed.
        registerViewModel2.registerResult.collectWithLifecycle(this) { result ->
            fun onRegisterFailed(error: ErrorOutput) {
                // Hides loading and shows the message, using an empty string when msg is null.
                // When the registration code is enabled ("1"), it requests a new code and empties
                // the code field so that the old entry is not resubmitted.
                AppLogger.tag(TAG).error("==> 註冊帳號 失敗!!! ")
                registerViewModel.setLoading(false)
                registerViewModel.showError(error.msg ?: "")
                if (AppConfigManager.appConfig.enableRegValidCode == "1") {
                    registerViewModel2.getValidCode(ValidCodeInput().setLastIdentity(agentName))
                    binding.editValidCode.content = ""
                }
            }

            if (result is RepoApiResult.Success) {
                try {
                    // Loading is cleared before data is inspected, so every Success path ends with
                    // the spinner off.
                    registerViewModel.setLoading(false)
                    val data: LoginOutput? = result.data
                    if (data == null) {
                        onRegisterFailed(ErrorOutput())
                        return@collectWithLifecycle
                    }
                    if (data.isSuccess) {
                        AppLogger.tag(TAG).debug("==> 註冊帳號 成功!!! 直接登入")
                        // Login data is stored first, then the token, then onRegisterSuccess runs,
                        // and only then the toast appears.
                        UserDataManager.setLoginData(data.t)
                        LoginManager.saveToken(data.t?.token)
                        onRegisterSuccess()
                        ToastUtils.show(requireContext(), getString(R.string.register_success))
                    } else {
                        onRegisterFailed(data.errorOutput)
                    }
                } catch (e: Exception) {
                    // Any exception in the success handling, such as requireContext on a detached
                    // fragment, is reported as a failure carrying the exception message.
                    e.printStackTrace()
                    val output = ErrorOutput()
                    output.msg = e.message
                    onRegisterFailed(output)
                }
            } else if (result is RepoApiResult.Error) {
                onRegisterFailed(result.error)
            }
        }
    }

    private fun observeSendSmsResult() {
        // Unlike the register flow, a Loading result here turns the spinner on.
        registerViewModel2.sendSmsResult.collectWithLifecycle(this) { result ->
            fun onSendSmsFailed(error: ErrorOutput) {
                AppLogger.tag(TAG).error("==> 獲取手機驗證碼 失敗!!! ")
                registerViewModel.setLoading(false)
                registerViewModel.showError(error.msg ?: "")
            }

            if (result is RepoApiResult.Loading) {
                registerViewModel.setLoading(true)
            } else if (result is RepoApiResult.Success) {
                try {
                    registerViewModel.setLoading(false)
                    val data: BaseOutput? = result.data
                    if (data == null) {
                        onSendSmsFailed(ErrorOutput())
                        return@collectWithLifecycle
                    }
                    // success is compared with true because it is nullable, so a null flag counts
                    // as a failure.
                    if (data.success == true) {
                        AppLogger.tag(TAG).debug("==> 獲取手機驗證碼 成功!!!")
                        ToastUtils.show(
                            requireContext(),
                            getString(R.string.sms_send_success),
                            R.drawable.ic_toast_success,
                            R.color.toast_success_tint,
                        )
                    } else {
                        onSendSmsFailed(data.errorOutput)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    onSendSmsFailed(ErrorOutput(e.message))
                }
            } else if (result is RepoApiResult.Error) {
                onSendSmsFailed(result.error)
            }
        }
    }

    private fun showCaptchaDialog() {
        // The dialog uses the current language. A verified captcha is converted by toVerifyInput
        // and passed to verifyCaptcha.
        val dialog = CaptchaDialog(AppConfigManager.xLang)
        dialog.setOnVerifyListener(object : CaptchaDialog.OnVerifyListener {
            override fun onVerified(entity: CaptchaEntity) {
                verifyCaptcha(entity.toVerifyInput())
            }
        })
        dialog.show(parentFragmentManager, "CaptchaDialog")
    }

    private fun resetFieldViews() {
        // 重置成功後清除樣式和狀態
        with(binding) {
            // Each field's visual state is reset; formWatcher is cleared partway through the same
            // block.
            editPassword.resetState()
            editUsername.resetState()
            editConfirmPassword.resetState()
            editSecurityPassword.resetState()
            editRealName.resetState()
            editBirthday.resetState()
            formWatcher.clear()
            editValidCode.resetState()
            editRegisterPhoneCode.resetState()
            editRegisterPhone.resetState()
            editRegisterQq.resetState()
            editRegisterMail.resetState()
            editRegisterWechat.resetState()
            editRegisterZalo.resetState()
            editRegisterFacebook.resetState()
            editRegisterWhatsapp.resetState()
            editRegisterTelegram.resetState()
            editFastAccount.resetState()
            editFastRealName.resetState()
            editFastPassword.resetState()
            editAgentCode.resetState()
        }
    }

    private fun applyFieldVisibility() = with(binding) {
        // Each view follows its matching appConfig flag. blockVerification follows
        // enableRegValidCode, the same flag that triggers a code refresh after a failed register.
        setVisibleByFlag(editRealName, AppConfigManager.appConfig.enableFullName)
        setVisibleByFlag(editFastRealName, AppConfigManager.appConfig.enableFullName)
        setVisibleByFlag(editBirthday, AppConfigManager.appConfig.dateOfBirth)
        setVisibleByFlag(llBlockWithdrawalPwd, AppConfigManager.appConfig.enableFundPwd)
        setVisibleByFlag(blockVerification, AppConfigManager.appConfig.enableRegValidCode)
        setVisibleByFlag(editRegisterPhone, AppConfigManager.appConfig.enablePhone)
        setVisibleByFlag(editRegisterQq, AppConfigManager.appConfig.enableQQ)
        setVisibleByFlag(editRegisterMail, AppConfigManager.appConfig.enableEmail)
        setVisibleByFlag(editRegisterWechat, AppConfigManager.appConfig.enableWechat)
        setVisibleByFlag(editRegisterZalo, AppConfigManager.appConfig.enableZalo)
        setVisibleByFlag(editRegisterFacebook, AppConfigManager.appConfig.enableFacebook)
        setVisibleByFlag(editRegisterWhatsapp, AppConfigManager.appConfig.enableWhatsApp)
        setVisibleByFlag(editRegisterTelegram, AppConfigManager.appConfig.enableTelegram)
        setVisibleByFlag(editRegisterPhoneCode, AppConfigManager.appConfig.enableSmsValidCode)
    }

    private fun submitPhone() {
        // The phone is trimmed before validation and before sending, so surrounding spaces never
        // reach sendSmsCode.
        val phone = binding.editRegisterPhone.content.trim()

        // A non-null result is the error message. It is shown only if the activity implements
        // ErrorDisplayHost; in either case the method returns without sending.
        InputFilters.validatePhone(phone, R.string.error_register_phone)?.let {
            (activity as? ErrorDisplayHost)?.showError(
                getString(R.string.error_dialog_default_title),
                it,
                null,
            )
            return
        }
        registerViewModel2.sendSmsCode(phone)
    }

    private fun onSubmitClick() {
        // Shares tryRegister with the Enter key handler.
        tryRegister()
    }

    private fun onBannerItemClick(
        banner: XBanner,
        images: List<ConfigOutput.ImageData>,
        position: Int,
    ) {
        // position indexes straight into images, so an out-of-range position throws.
        NavigationHelper.navigate(banner.context, images[position])
    }

    // Pauses the banner once the page is scrolled past 88dp and resumes it when back above
    private fun updateBannerAutoPlay(
        isAutoPlaying: Ref.BooleanRef,
        registerBinding: FragmentRegister2Binding,
        scrollY: Int,
    ) {
        val offset = 88f
        // Example: at density 2.75 the threshold is 88 × 2.75 = 242 px. A product between 0 and 1
        // is raised to 1 so the threshold never rounds to 0.
        val stopThreshold = (DensityUtils.getDensity() * offset)
            .let { if (it > 0f && it < 1f) 1f else it }
            .roundToInt()
        // isAutoPlaying persists across calls, so stop and start each fire once per crossing. With
        // a 242 px threshold, scrollY 300 stops the banner and scrolling back to 100 restarts it.
        if (scrollY >= stopThreshold && isAutoPlaying.element) {
            registerBinding.banner.stopAutoPlay()
            isAutoPlaying.element = false
        } else {
            // Computed the same way as stopThreshold, so both directions switch at the same pixel
            // line.
            val startThreshold = (offset * DensityUtils.getDensity())
                .let { if (it > 0f && it < 1f) 1f else it }
                .roundToInt()
            if (scrollY < startThreshold && !isAutoPlaying.element) {
                registerBinding.banner.startAutoPlay()
                isAutoPlaying.element = true
            }
        }
    }

    private fun onBirthdayClick(view: View) {
        // The keyboard is hidden before the picker opens.
        KeyboardHelper.hideKeyboard(view)
        showDatePicker()
    }

    private fun showDatePicker() {
        val newFragment = BirthdayPickerDialog()
        newFragment.setOnDateSetListener { _, year, month, day -> onDateSelected(newFragment, year, month, day) }
        // Cancelling the picker empties any birthday already chosen.
        newFragment.setOnCancelListener { clearBirthday() }
        newFragment.show(childFragmentManager, "DatePickerDialogFragment")
    }

    private fun onDateSelected(
        dialog: BirthdayPickerDialog,
        year: Int,
        month: Int,
        day: Int,
    ) {
        // Runs in the dialog's lifecycleScope on IO with the default exception handler.
        // setDateContent switches to Main before touching the view.
        dialog.lifecycleScope.launch(Dispatchers.IO + defaultExceptionHandler()) {
            setDateContent(year, month, day)
        }
    }

    private suspend fun setDateContent(
        year: Int,
        month: Int,
        day: Int,
    ) = with(binding.editBirthday) {
        // month arrives zero-based and is shifted by one. Example: year 1990, month 0, day 5
        // becomes "1990-01-05".
        val date = "$year-${(month + 1).toString().padStart(2, '0')}-${day.toString().padStart(2, '0')}"
        withContext(Dispatchers.Main) {
            content = date
        }
    }

    private fun clearBirthday() {
        with(binding.editBirthday) {
            content = ""
            // Clearing also sets the field's motionLayoutTransition to false, alongside the empty
            // content.
            motionLayoutTransition = false
        }
    }

    private fun onValidCodeImageClick(view: View) {
        KeyboardHelper.hideKeyboard(view)
        // Sends the same request as onValidCodeRefreshClick; the image and the refresh control
        // behave identically.
        registerViewModel2.getValidCode(ValidCodeInput().setLastIdentity(agentName))
    }

    private fun onValidCodeRefreshClick(view: View) {
        KeyboardHelper.hideKeyboard(view)
        registerViewModel2.getValidCode(ValidCodeInput().setLastIdentity(agentName))
    }

    private fun onServiceClick(view: View) {
        KeyboardHelper.hideKeyboard(view)
        // Hides the keyboard, then opens the register service screen from the host activity.
        JumpUtil.openRegisterService(requireActivity())
    }

    fun onEnterKey(
        view: View,
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        // Only ACTION_UP triggers a register, so one Enter press does not submit twice (once on
        // down and once on up).
        val isKeyUp = event.action == KeyEvent.ACTION_UP
        if (isKeyUp && keyCode == KeyEvent.KEYCODE_ENTER) {
            tryRegister()
        }
        // Always returns false, so the key event is never consumed and the view's default handling
        // still runs.
        return false
    }

}
