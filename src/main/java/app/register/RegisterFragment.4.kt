/*
 * Drives an account registration screen. A register click arrives through registerViewModel and
 * runs tryRegister, which validates the form for the current mode and then either opens a captcha
 * dialog or submits straight away. In mode 0 the captcha verification result reaches
 * submitWithTicket through the collector in requestCaptchaVerify, and submitRegister packs the
 * visible fields into a RegisterInput for registerRepo; mode 1 sends only a phone number and its
 * code. The shared mode field picks the branch at each of these steps. Result collectors fill
 * agentId and are started only by their observe or request methods.
 */
package app.register

import kotlinx.coroutines.Dispatchers
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import app.account.BaseViewModel
import ss.EncryptUtils
import ext.collectWithLifecycle
import hx.BaseBindingFragment
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import logging.AppLogger
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.AgentInfo
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.setInviteCodeParameter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CaptchaVerifyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckExistAccountOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.FundPasswordForm
import app.common.InputFilters
import androidx.core.os.bundleOf
import rp.BaseOtpVerifyDialog
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentRegisterBinding

abstract class RegisterFragment : BaseBindingFragment<FragmentRegisterBinding>(), ActivityResultCallback<ActivityResult> {

    /**
     * Builds the dialog reflectively from the class AppConfig returns, so that class needs a
     * public no-argument constructor and must extend BaseOtpVerifyDialog, or the cast below
     * throws. The trimmed etPhone text is passed under the "phone" key, and the listener is tied
     * to both the dialog and this fragment.
     */
    private fun showOtpVerifyDialog() {
        val otpDialog = AppConfig.getOtpVerifyDialogClass().getConstructor().newInstance() as DialogFragment
        val dialogArgs = bundleOf().apply {
            putString("phone", binding.etPhone.content.trim())
        }
        otpDialog.setArguments(dialogArgs)
        (otpDialog as BaseOtpVerifyDialog).apply {
            setListener(OtpSendDialogListener(this, this@RegisterFragment))
            show(parentFragmentManager, null)
        }
    }

    private fun createFundPwdViewModel(): FundPasswordForm = FundPasswordForm()

    override val binding: FragmentRegisterBinding by viewBinding<FragmentRegisterBinding>()

    /**
     * Selects the flow: 0 is the full form with optional captcha, 1 is phone plus code. Any other
     * value makes submitWithTicket do nothing and validateInputs return true.
     */
    private var mode = 0
    val registerViewModel by viewModel<BaseViewModel>()
    lateinit var activityLauncher: ActivityResultLauncher<*>
    private lateinit var agentInfo: AgentInfo
    /**
     * Null until an account check returns; set to the pair's first value on a successful check and
     * to an empty string on an error.
     */
    private var agentId: String? = null
    private var validCodeIdentity: String? = null
    /**
     * Fields validated in mode 0; editorsCopy below serves mode 1. Both are lateinit, so
     * validateInputs throws if the list for the current mode has not been assigned.
     */
    private lateinit var editTexts: List<CustomEditText>
    private lateinit var editorsCopy: List<CustomEditText>
    private var bindingSuccess: Boolean = false
    private var isSendingCode = false

    /**
     * Keeps the code field's send button enabled only while the phone field reports no error;
     * nothing happens when the code field has no end button.
     */
    private fun onPhoneInputChanged(binding: FragmentRegisterBinding, phoneEdit: CustomEditText, text: String) {
        if (binding.etPhoneCode.hasEndButton()) {
            binding.etPhoneCode.setEndButtonEnable(!phoneEdit.checkError())
        }
    }

    private fun closeRegister() {
        registerViewModel.close()
    }

    private fun registerMailContent(binding: FragmentRegisterBinding): String = binding.editRegisterMail.content

    private fun passwordContent(): String = binding.etPassword.content

    private fun userNameContent(): String = binding.etUserName.content

    /**
     * Same rule as onPhoneInputChanged, applied to the registration phone and its security-code
     * field.
     */
    private fun onRegisterPhoneInputChanged(binding: FragmentRegisterBinding, phoneEdit: CustomEditText, text: String) {
        if (binding.editRegisterPhoneCode.hasEndButton()) {
            binding.editRegisterPhoneCode.setEndButtonEnable(!phoneEdit.checkError())
        }
    }

    /**
     * Only a keyboard becoming visible schedules the delayed scroll; hiding it does nothing.
     */
    private fun onKeyboardVisibilityChanged(binding: FragmentRegisterBinding, visible: Boolean, height: Int) {
        if (visible) {
            lifecycleScope.launch(Dispatchers.Default) {
                scrollDelayTask(binding)
            }
        }
    }

    /**
     * Captcha is used only when both captcha flags are enabled and mode is 0. Every other case
     * sends valid input straight to submitWithTicket with an empty ticket. Failed validation
     * clears the loading state instead.
     */
    fun tryRegister() {
        if (AppConfigManager.isEnableSystemCaptcha() && AppConfigManager.isEnableRegCaptcha() && mode == 0) {
            if (validateInputs()) showCaptchaDialog()
            else registerView.setLoading(false)
        } else {
            if (validateInputs()) submitWithTicket()
            else registerView.setLoading(false)
        }
    }

    /**
     * The default empty ticket makes submitRegister leave input.ticket unset.
     */
    fun submitWithTicket(ticket: String = "") {
        if (mode == 0) {
            submitRegister(ticket)
        } else if (mode == 1) {
            submitPhoneAndCode()
        }
    }

    /**
     * A success result is cast to a pair of agent id and check output. agentId is stored only when
     * the output reports success, and the user-name field is then re-checked so its error state
     * follows the result. A failed cast is caught and printed. An error result sets agentId to an
     * empty string, which is distinct from null, meaning no answer yet.
     */
    private fun showAccountCheckResult() {
        registerRepo.accountCheckResult().collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                AppLogger.tag(TAG).debug("==> \u8a3b\u518a\u5e33\u865f\u6aa2\u67e5 \u6210\u529f!!!")
                try {
                    val data = result.data as Pair<String, CheckExistAccountOutput>?
                    val output: BaseOutput? = data?.second
                    if (output?.success == true) {
                        agentId = (result.data as Pair<String, CheckExistAccountOutput>).first
                        binding.etUserName.checkError()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (result is RepoApiResult.Error) {
                AppLogger.tag(TAG).error("==> \u8a3b\u518a\u5e33\u865f\u6aa2\u67e5 \u5931\u6557!!!")
                agentId = ""
            }
        }
    }

    /**
     * Earlier error views are cleared first. In mode 0, a visible verify-code error fails the
     * whole pass. The fund password form is checked only while its block is visible. Mode 1 uses
     * any, which stops at the first failing field, so later fields are not validated.
     */
    private fun validateInputs(): Boolean {
        resetFieldViews()
        val binding = this.binding
        when (mode) {
            0 -> {
                // every field is validated so that all errors are shown at once
                var isValid = true
                editTexts.forEach { editText ->
                    if (!editText.validate() || binding.llVerifyCodeError.isVisible) isValid = false
                }
                val isPwdError = binding.llBlockWithdrawalPwd.isVisible && run {
                    getFormWatcher().validate()
                    getFormWatcher().hasError()
                }
                if (!isValid || isPwdError) return false
            }
            1 -> {
                if (editorsCopy.any { !it.validate() }) return false
            }
        }
        return true
    }

    private fun startRegisterFlow() {
        // The quick path is taken only when the config flag is exactly "1" and binding has not
        // succeeded; otherwise the full register view is opened.
        if (AppConfigManager.getAppConfig().enableQuickRegister == "1" && !bindingSuccess) {
            updateUi()
        } else {
            registerViewModel.openRegister()
        }
    }

    private fun submitPhoneAndCode() {
        val binding = this.binding
        val phone = binding.etPhone.content.trim()
        val code = binding.etPhoneCode.content.trim()
        registerRepo.registerByPhone(phone, code)
    }

    /**
     * The previous identity is sent with the request, which is null on the first request.
     */
    private fun requestValidCode() {
        if (AppConfigManager.getAppConfig().enableRegValidCode == "1") {
            registerRepo.getValidCode(ValidCodeInput().setLastIdentity(validCodeIdentity))
        }
    }

    /**
     * Only success results are handled. Null data returns from the lambda without submitting, and
     * a null t becomes an empty ticket, which submitRegister treats as no ticket.
     */
    private fun requestCaptchaVerify() {
        validCodeRepo.captchaVerifyResult().collectWithLifecycle(this) { result ->
            if (result != RepoApiResult.Loading && result is RepoApiResult.Success) {
                try {
                    val data = result.data as CaptchaVerifyOutput? ?: return@collectWithLifecycle
                    submitWithTicket(data.t ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun observeRegisterClick() {
        registerViewModel.registerClicks().collectWithLifecycle(this) {
            tryRegister()
        }
    }

    fun observeActionEvents() {
        registerViewModel.actionEvents().collectWithLifecycle(this) {
            handleActionEvent()
        }
    }

    /**
     * Loading is switched on before the input is built. Password and fund password pass through
     * EncryptUtils before sending. Each optional field is read only while its view is visible. The
     * contact fields also need non-empty content, while mail and phone do not. For example, a
     * visible but blank QQ field stays unset, but a visible blank mail field sends email as "".
     */
    private fun submitRegister(ticket: String) {
        registerView.setLoading(true)
        binding.let { binding ->
            val input = RegisterInput()
            input.userName = binding.etUserName.content.trim()
            input.password = EncryptUtils.encrypt(binding.etPassword.content.trim())
            input.loginSrc = 2
            input.deviceSn = JPushInterface.getRegistrationID(requireActivity().applicationContext)
            if (ticket.isNotEmpty()) input.ticket = ticket
            if (binding.editRealName.isVisible) {
                input.fullName = InputFilters.normalizeName(binding.editRealName.content.trim())
            }
            if (binding.editBirthday.isVisible) {
                // The birthday format depends on the theme: "ph" uses the Philippine conversion,
                // and every other theme uses the default one.
                input.birthDay = if (ThemeManager.currentTheme() == "ph") {
                    TimeUtil.toPhBirthday(binding.editBirthday.content.trim())
                } else {
                    TimeUtil.toBirthday(binding.editBirthday.content.trim())
                }
            }
            // The fund password is added only when its block is shown and the form has no error;
            // otherwise it is omitted.
            if (binding.llBlockWithdrawalPwd.isVisible && !getFormWatcher().hasError()) {
                input.fundPwd = EncryptUtils.encrypt(getFormWatcher().getPassword())
            }
            if (binding.editRegisterQq.isVisible && binding.editRegisterQq.content.isNotEmpty()) {
                input.setQQ(binding.editRegisterQq.content.trim())
            }
            if (binding.editRegisterMail.isVisible) {
                input.email = binding.editRegisterMail.content.trim()
            }
            if (binding.editRegisterPhone.isVisible) {
                input.phone = binding.editRegisterPhone.content.trim()
            }
            if (binding.editRegisterWechat.isVisible && binding.editRegisterWechat.content.isNotEmpty()) {
                input.wechat = binding.editRegisterWechat.content.trim()
            }
            if (binding.editRegisterZalo.isVisible && binding.editRegisterZalo.content.isNotEmpty()) {
                input.zalo = binding.editRegisterZalo.content.trim()
            }
            if (binding.editRegisterFacebook.isVisible && binding.editRegisterFacebook.content.isNotEmpty()) {
                input.facebook = binding.editRegisterFacebook.content.trim()
            }
            if (binding.editRegisterWhatsapp.isVisible && binding.editRegisterWhatsapp.content.isNotEmpty()) {
                input.whatsapp = binding.editRegisterWhatsapp.content.trim()
            }
            if (binding.editRegisterTelegram.isVisible && binding.editRegisterTelegram.content.isNotEmpty()) {
                input.telegram = binding.editRegisterTelegram.content.trim()
            }
            // The invite code is always passed, even when it is empty.
            input.setInviteCodeParameter(this.binding.etInviteCode.content.trim())
            // The identity and the code are sent together only while the verification block is
            // visible.
            if (binding.blockVerification.isVisible) {
                input.validCodeIdentity = validCodeIdentity
                input.validCode = binding.etValidCode.content.trim()
            }
            if (binding.editRegisterPhoneCode.isVisible) {
                input.securityCode = binding.editRegisterPhoneCode.content.trim()
            }
            registerRepo.register(input, "A0014")
        }
    }

    private fun submitCaptchaVerify(input: CaptchaVerifyInput) {
        validCodeRepo.verifyCaptcha(input)
    }

    /**
     * Only the exact string "1" shows the view. Every other value hides it with GONE, which also
     * removes its layout space.
     */
    private fun setVisibleByFlag(view: View, flag: String) {
        view.visibility = if (flag == "1") View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Refers to RegisterFragment::class, so subclasses log under this same simple name.
         */
        private val TAG: String = RegisterFragment::class.java.simpleName
    }

}
