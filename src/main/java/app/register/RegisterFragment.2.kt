/*
 * Runs a registration screen fragment. It builds its view models and view binding, reacts to
 * events from custom edit fields, and collects three result streams from loginViewModel
 * (registration, captcha image and guest login) with a collector tied to the fragment's lifecycle.
 * Each collector turns Loading, Success and Error into changes on the shared binding and into
 * loading and message calls on userViewModel. A successful registration puts the entered name and
 * phone, plus an invite code and superior ID chosen from agentInfo, into an Intent for the
 * configured register activity.
 */
package app.register

import android.content.Intent
import androidx.activity.result.ActivityResult
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.appearance.AppConfig
import hx.BaseBindingFragment
import app.common.ImageDecoder
import app.common.ToastUtils
import fx.ViewUtils
import delegate.ViewBindingProperty2
import delegate.getValue
import fx.CoroutineLauncher
import res.StringResources
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.AgentInfo
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.FragmentRegisterBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.view_model.LoginViewModel
import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.base.viewmodel.CaptchaViewModel
import org.sytavik.wbpalmstar.uex11818.base.viewmodel.MainViewModel
import org.sytavik.wbpalmstar.uex11818.base.viewmodel.UserViewModel

abstract class RegisterFragment : BaseBindingFragment<FragmentRegisterBinding>(), ActivityResultCallback<ActivityResult> {

    companion object {
        private val TAG: String = RegisterFragment::class.java.simpleName
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the
     * fragment's ViewModelStore. It emits the registration, captcha and guest login results
     * collected below, and it runs checkAccount.
     */
    private val loginViewModel: LoginViewModel by ViewBindingProperty2 {
        ViewModelProvider(this)[LoginViewModel::class.java]
    }
    val mainViewModel: MainViewModel by ViewBindingProperty2 {
        ViewModelProvider(this)[MainViewModel::class.java]
    }
    /**
     * The factory is fetched once, when the fragment instance is constructed, because let runs
     * during property initialization. The view model itself is built inside the delegate.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[UserViewModel::class.java] }
    }
    private val captchaViewModel: CaptchaViewModel by AppViewModelFactory.getOrCreate().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[CaptchaViewModel::class.java] }
    }
    /**
     * Inflated with a null parent and attachToParent set to false, so the root view is not added
     * to any container here.
     */
    override val binding: FragmentRegisterBinding by ViewBindingProperty2 {
        FragmentRegisterBinding.inflate(layoutInflater, null, false)
    }
    private var mode = 0
    private var isSendingCode = false
    private var bindingSuccess = false
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Read once at construction. Its superUserID and inviteCode decide which referral values go
     * into the Intent sent after registration.
     */
    private val agentInfo: AgentInfo = AppConfigManager.getAgentInfo()
    private var agentId = ""
    /**
     * Filled from a successful captcha response. It is set to an empty string when the response
     * carries no identity.
     */
    private var validCodeIdentity = ""
    private var editTexts: List<CustomEditText> = ArrayList()
    private var editorsCopy: List<CustomEditText> = ArrayList()

    private val keyboardHelper: FundPwdViewModel by lazy { createFundPwdViewModel() }

    /**
     * One listener shared by the custom edit fields. Its callbacks route by field id and update
     * the verify-code error row.
     */
    private val inputListener = object : CustomEditText.InputListener {
        override fun onErrorMessage(errorMessage: String) {
            val frRegisterBinding = binding
            val view = frRegisterBinding.llVerifyCodeError
            // The row shows only when the message is non-empty and the verification block is
            // VISIBLE (0). For example, message "x" with the block GONE leaves the row hidden, but
            // the text below is updated either way.
            val showError = if (errorMessage.length > 0) {
                val blockView = frRegisterBinding.blockVerification
                if (blockView.visibility == 0) {
                    true
                } else {
                    false
                }
            } else {
                false
            }

            // 若錯誤訊息為空，則隱藏
            view.visibility = if (showError) {
                0
            } else {
                8
            }

            frRegisterBinding.tvVerifyCodeError.text = errorMessage
        }

        override fun hideKeyboard(edittext: EditText) {
            val activity = requireActivity()
            ViewUtils.hideKeyboard(activity, edittext)
        }

        override fun onEditorFocusLost(editView: CustomEditText) {
            // Only the account field reacts, and only when its content is not blank, so leaving an
            // empty account field sends no check.
            if (editView.id == (binding.editAccount.id)) {
                if (binding.editAccount.getContent().isNotBlank()) {
                    loginViewModel.checkAccount(
                        binding.editAccount.getContent(),
                    )
                }
            }
        }

        override fun onFocusChanged(hasFocus: Boolean) {

            // Every focus change, whether gained or lost, is forwarded without passing the
            // hasFocus flag.
            mainViewModel.onInputFocusChanged()

        }

        override fun onEndButtonClick(editView: CustomEditText) {
            val id = editView.id
            // Dispatches by view id. End-button clicks on any other field are ignored.
            when (id) {

                binding.editFundPassword.id -> {
                    refreshFundPwdState()
                }

                binding.editFastRegisterPhoneOtp.id -> {
                    val logger = AppLogger
                    val tag = TAG
                    logger.tag(tag).debug("onEndButtonClick: binding.editFastRegisterPhoneOtp click")

                    onOtpDialogClick()
                }
            }
        }
    }

    /**
     * Collection is tied to this fragment's lifecycle through CoroutineLauncher. Loading turns the
     * loading state on, and each later branch turns it off before acting.
     */
    private fun observeRegisterResult() {
        CoroutineLauncher.collectWithLifecycle(
            loginViewModel.registerResult,
            this,
        ) { result: RepoApiResult ->

            when (result) {
                is RepoApiResult.Loading -> userViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    userViewModel.setLoading(false)
                    val data = result.data as BaseResponseData?
                    val inviteCode: String
                    val superUserID: String
                    // A null body, or one whose isSuccess() is false, goes to the message branch
                    // below.
                    if (data != null && data.isSuccess()) {
                        val registerBinding = binding
                        val fragment = this
                        // Referral choice: with both agent values empty, the typed invite code is
                        // used and superUserID is empty. With only one value present, the agent's
                        // inviteCode is sent (empty if only superUserID is set) along with its
                        // superUserID. With both present, inviteCode is blank and only superUserID
                        // is sent.
                        if (fragment.agentInfo.superUserID.length == 0 &&
                            fragment.agentInfo.inviteCode.length == 0
                        ) {
                            inviteCode =
                                registerBinding.editInviteCode.getContent().trim()
                            superUserID = ""
                        } else {
                            if (fragment.agentInfo.inviteCode.length <= 0 ||
                                fragment.agentInfo.superUserID.length <= 0
                            ) {
                                inviteCode = fragment.agentInfo.inviteCode
                            } else {
                                inviteCode = ""
                            }
                            superUserID = fragment.agentInfo.superUserID
                        }
                        val targetClassName: Class<*> = AppConfig.getRegisterActivityClass()
                        val intent = Intent(fragment.requireContext(), targetClassName)

                        // Name and phone are trimmed, so surrounding spaces never reach the next
                        // screen.
                        intent.putExtra(
                            "full_name",
                            registerBinding.editFullName.getContent().trim(),
                        )
                        intent.putExtra(
                            "phone",
                            registerBinding.editPhone.getContent().trim(),
                        )
                        intent.putExtra("invite_code", inviteCode)
                        intent.putExtra("super_id", superUserID)
                        // The launch happens only after all four extras are set on the Intent.
                        fragment.getActivityLauncher().a(intent)
                    } else {
                        val progress = userViewModel
                        val errorData = result.data as BaseResponseData?
                        var msg = ""
                        if (errorData != null) {
                            val errorOutput = errorData.errorOutput
                            if (errorOutput != null) {
                                val errorMsg = errorOutput.msg
                                if (errorMsg != null) {
                                    msg = errorMsg
                                }
                            }
                        }
                        progress.showMessage(msg)
                    }
                }

                is RepoApiResult.Error -> {
                    userViewModel.setLoading(false)
                    val errorResult = result
                    // A null code matches neither value. For code 1333 or 1334, the phone OTP
                    // field is cleared before the message is shown.
                    if (errorResult.error.code?.let { it.toInt() } == 1333) {
                        binding.editFastRegisterPhoneOtp.setContent("")
                    } else if (errorResult.error.code?.let { it.toInt() } == 1334) {
                        binding.editFastRegisterPhoneOtp.setContent("")
                    }
                    val progress2 = userViewModel
                    val msg2 = errorResult.error.msg
                    progress2.showMessage(msg2 ?: "")
                }

                else -> {}
            }
        }
    }

    /**
     * Unlike the other collectors, this one never touches the loading state. Progress is shown
     * only by hiding the captcha image.
     */
    private fun observeCaptchaResult() {
        CoroutineLauncher.collectWithLifecycle(
            loginViewModel.validCodeResult,
            this,
        ) { result: RepoApiResult ->

            when (result) {
                RepoApiResult.Loading -> {
                    // INVISIBLE keeps the image's layout space while a new captcha loads, so the
                    // form does not shift.
                    binding.ivVerifyCode.visibility = View.INVISIBLE
                }

                is RepoApiResult.Success -> {
                    try {
                        // The cast sits inside try, so a payload of another type ends in
                        // showCaptchaError with the exception message instead of escaping the
                        // collector.
                        val data = result.data as ValidCodeOutput?
                        if (data == null) {
                            showCaptchaError(this, ErrorOutput())
                            return@collectWithLifecycle
                        }
                        // success must be exactly true. Both null and false go to showCaptchaError
                        // with the server msg.
                        if (data.success == true) {
                            val logger = AppLogger
                            val tag = TAG
                            logger.tag(tag).info("獲取 驗證碼圖示 成功'!!!")
                            val fragment = this
                            val validCodeData = data.t
                            val identity = validCodeData?.identity ?: ""
                            fragment.validCodeIdentity = identity
                            val decoder = ImageDecoder
                            val imageData = data.t
                            // decodeBitmap receives null when the payload has no t. The resulting
                            // bitmap is set on the view even if it is null.
                            val bitmap: Bitmap? = decoder.decodeBitmap(imageData?.img)
                            val registerBinding = binding
                            registerBinding.ivVerifyCode.setImageBitmap(bitmap)
                            registerBinding.ivVerifyCode.setVisibility(View.VISIBLE)
                            return@collectWithLifecycle
                        }
                        showCaptchaError(this, ErrorOutput(data.msg))
                        return@collectWithLifecycle
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showCaptchaError(this, ErrorOutput(e.message))
                        return@collectWithLifecycle
                    }
                }

                is RepoApiResult.Error -> showCaptchaError(this, result.error)
                else -> {}
            }
        }
    }

    // 觀察游客登入結果
    private fun observeGuestLoginResult() {
        CoroutineLauncher.collectWithLifecycle(
            loginViewModel.guestLoginResult,
            this,
        ) { result: RepoApiResult ->
            when (result) {
                is RepoApiResult.Loading -> userViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    try {
                        // Loading is cleared before any parsing, so an early return or exception
                        // cannot leave it on.
                        userViewModel.setLoading(false)
                        val data = result.data as LoginOutput?
                        if (data == null) {
                            showGuestLoginError(this, ErrorOutput())
                            return@collectWithLifecycle
                        }
                        if (data.isSuccess()) {
                            val logger = AppLogger
                            val tag = TAG
                            logger.tag(tag).info("遊客登入成功!!!")
                            // Login data is stored before the token, and both are stored before
                            // onLoginSuccess, so anything reacting to that event sees them saved.
                            // A missing token is saved as an empty string.
                            UserDataManager.setLoginData(data.t)
                            val manager = LoginManager
                            val loginData = data.t
                            manager.saveToken(
                                loginData?.token ?: "",
                            )
                            mainViewModel.onLoginSuccess()
                            return@collectWithLifecycle
                        }
                        showGuestLoginError(this, ErrorOutput(data.message))
                        return@collectWithLifecycle
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An empty msg makes showGuestLoginError substitute the generic
                        // guest-login failure text.
                        showGuestLoginError(this, ErrorOutput(""))
                    }
                }

                is RepoApiResult.Error -> showGuestLoginError(this, result.error)
                else -> {}
            }
        }
    }

    /**
     * Logs the error and toasts a fixed failure string. It then clears the captcha image but sets
     * the view VISIBLE again, undoing the INVISIBLE set during Loading.
     */
    private fun showCaptchaError(
        fragment: RegisterFragment,
        output: ErrorOutput,
    ) {
        val logger = AppLogger
        val tag = TAG
        logger.tag(tag).info("獲取 驗證碼圖示 失敗'!!! " + output)
        ToastUtils.show(
            fragment.requireContext(),
            fragment.getString(StringResources.captchaLoadFailed),
        )
        val registerBinding = fragment.binding
        registerBinding.ivVerifyCode.setImageBitmap(null)
        registerBinding.ivVerifyCode.setVisibility(View.VISIBLE)
    }

    /**
     * Writes the fallback text into output.msg itself, so the caller's ErrorOutput is changed,
     * including one taken from a RepoApiResult.Error. setLoading(false) is needed here because the
     * Error branch does not clear loading on its own.
     */
    private fun showGuestLoginError(
        fragment: RegisterFragment,
        output: ErrorOutput,
    ) {
        val logger = AppLogger
        val tag = TAG
        logger.tag(tag).error("遊客登入失敗!!!")
        val msg = output.msg
        if (msg == null || msg.length == 0) {
            output.msg = fragment.getString(StringResources.guestLoginFailed)
        }
        fragment.userViewModel.setLoading(false)
        val progress = fragment.userViewModel
        val msg2 = output.msg
        progress.showMessage(msg2 ?: "")
    }

}
