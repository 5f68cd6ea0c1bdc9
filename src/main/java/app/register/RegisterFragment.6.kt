/*
 * Builds a registration screen as a fragment. setupView registers an activity-result launcher with
 * the fragment itself as the callback, then calls the subclass's initPresenter. It then configures
 * each input field, wires key and click handlers, and starts the view-model observers and
 * requests. The mode field picks which of two containers updateViewState shows, and the register
 * view model is told which one is shown. The fields reset by clearAllInputs are the ones set up
 * earlier, and each phone-code field's end button is re-enabled from the state of its phone field.
 */
package app.register

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.isVisible
import hx.BaseBindingFragment
import com.fuzh.vnsx3.vnsxv3.databinding.LotteryFragment
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.collectIn
import androidx.activity.result.contract.ActivityResultContracts
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import res.StringResources
import ui.applyInputStyle
import app.common.ToastUtils
import app.account.BaseViewModel

abstract class RegisterFragment : BaseBindingFragment<LotteryFragment>(), ActivityResultCallback<ActivityResult> {

    /**
     * Selects the container in updateViewState: 0 shows the primary one and 1 shows the secondary
     * one. With any other value, visibility is left unchanged, but the root is still re-measured.
     */
    var mode: Int = 1

    private val registerViewModel: BaseViewModel by ViewBindingProperty2(
        BaseViewModelProvider(
            this,
        ),
    )

    private val captchaViewModel: LotteryViewModel by ViewBindingProperty2(
        LotteryViewModelProvider(
            this,
        ),
    )

    /**
     * Both lateinit properties are read by the field helpers in setupView. initPresenter is the
     * only call that runs before those helpers, so both must be assigned before setupView reaches
     * them.
     */
    lateinit var editorsCopy: MutableList<CustomEditText>
    lateinit var inputListener: InputListener
    var agentId: String? = null
    private var isSendingCode = false
    /**
     * Set from the returned intent's extra in onActivityResult, and false when the extra is
     * absent.
     */
    private var bindingSuccess: Boolean = false

    abstract fun initPresenter()

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun LotteryFragment.setupView() {
        // Results from activities started through this launcher arrive in onActivityResult below.
        startActivityForResultBinding =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this@RegisterFragment)

        val binding = getBinding()
        // Runs before every field helper because those helpers attach inputListener and append to
        // editorsCopy.
        initPresenter()

        setupBanner(binding)
        initAccountField(binding)
        initPasswordField(binding)
        initPwCheckField(binding)
        initRealNameField(binding)
        initBirthdayField(binding)
        setupValidation(binding)
        initRegisterPhoneField(binding)
        initPhoneCodeField(binding)
        initEmailField(binding)
        initInviteField(binding)
        setupWechatInput(binding)
        initQqField(binding)
        setupZaloInput(binding)
        initFacebookField(binding)
        setupWhatsappInput(binding)
        setupTelegramInput(binding)
        setupVerificationCodeInput(binding)
        initFastInviteField(binding)
        initFastRealNameField(binding)
        initFastPhoneField(binding)
        initFastPhoneOtpField(binding)

        // Shown only when the service entrance is unset or enabled and a register service URL exists
        val customerServiceEntrance = AppConfigManager.appConfig.customerServiceEntrance
        // For example, an entrance of null with only registerServiceUrl2 set shows the button. An
        // entrance of "0" hides it whatever URLs exist.
        val isVisible =
            (customerServiceEntrance == null || customerServiceEntrance == "1") &&
                (!AppConfigManager.appConfig.registerServiceUrl.isNullOrEmpty() ||
                    !AppConfigManager.appConfig.registerServiceUrl2.isNullOrEmpty())
        binding.tvWarningTextBtn.isVisible = isVisible

        bindEnterKey(binding)
        bindSelectionClicks(binding)
        applyScaledLayout(binding)
        applyFieldVisibility()
        requestValidCode()
        observeBindingState()
        observeRetry()
        requestSmsCode()
        observeGuestLoginResult()
        observeCaptchaResult()
        checkAccountExists()
        observeRegisterResult2()
        observeRegisterResult()
        requestCaptchaVerify()
        observeState()
    }

    private fun setupZaloInput(binding: LotteryFragment) {
        // No maximum input length is set here, unlike the WeChat, Telegram and WhatsApp fields.
        binding.editRegisterZalo.run {
            setTitle(getString(StringResources.zalo))
            configureContactInput()
            applyInputStyle(context)
            setMListener(inputListener)
            editorsCopy.add(this)
        }
    }

    private fun setupWechatInput(binding: LotteryFragment) {
        binding.editRegisterWechat.run {
            setTitle(getString(StringResources.wechat))
            // Caps WeChat input at 12 characters, where Telegram allows 32 and WhatsApp 10.
            setInputMaxLength(12)
            configureContactInput()
            applyInputStyle(context)
            setMListener(inputListener)
            editorsCopy.add(this)
        }
    }

    private fun setupTelegramInput(binding: LotteryFragment) {
        binding.editRegisterTelegram.run {
            setTitle(getString(StringResources.telegram))
            setInputMaxLength(32)
            configureContactInput()
            applyInputStyle(context)
            setMListener(inputListener)
            editorsCopy.add(this)
        }
    }

    private fun setupWhatsappInput(binding: LotteryFragment) {
        binding.editRegisterWhatsapp.run {
            setTitle(getString(StringResources.whatsapp))
            setInputMaxLength(10)
            configureContactInput()
            applyInputStyle(context)
            setMListener(inputListener)
            editorsCopy.add(this)
        }
    }

    private fun setupVerificationCodeInput(binding: LotteryFragment) {
        binding.editVerificationCode.run {
            setTitle(getString(StringResources.verificationCode))
            // The code field accepts at most 4 characters and opens a numeric keyboard.
            setInputMaxLength(4)
            setInputType(EditorInfo.TYPE_CLASS_NUMBER)
            configureCodeInput()
            configureCodeEndView()
            applyInputStyle(context)
            setMListener(inputListener)
            editorsCopy.add(this)
        }
    }

    // Mode 0 shows the primary container, mode 1 the secondary one
    fun updateViewState() {
        // The warning button is hidden in mode 0, but mode 1 does not make it visible again.
        val binding = getBinding()
        when (mode) {
            0 -> {
                binding.primaryContainer.visibility = View.VISIBLE
                binding.secondaryContainer.visibility = View.GONE
                binding.tvWarningTextBtn.visibility = View.GONE
                registerViewModel.setPrimaryMode(true)
            }

            1 -> {
                binding.primaryContainer.visibility = View.GONE
                binding.secondaryContainer.visibility = View.VISIBLE
                registerViewModel.setPrimaryMode(false)
            }
        }
        // Re-measures the root at its current exact width with an unbounded height, so the
        // measured height follows the container that is now visible. Before the first layout the
        // width may still be 0.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(
                binding.root.width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }

    private fun observeBindingState() {
        // Each emission maps bound true to verify mode 0 and false to mode 1. It then submits
        // verification again, so every state change triggers a new submit.
        registerViewModel.bindingState().collectIn(this) { bound ->
            setVerifyMode(if (bound) 0 else 1)
            callSubmitVerify()
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        // A RESULT_OK result skips this branch entirely. Only other result codes that carry an
        // intent are checked for the binding-success flag.
        if (result.resultCode != Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                bindingSuccess = data.getBooleanExtra("bindingSuccessReturn", false)
                if (bindingSuccess) {
                    ToastUtils.show(context, getString(StringResources.bindingSuccess))
                }
            }
        }
        // Runs for every result, whether or not the binding succeeded.
        registerViewModel.refresh()
    }

    fun clearAllInputs() {
        getBinding().apply {
            editInvite.clear()
            editAccount.clear()
            editPw.clear()
            editPwCheck.clear()
            editRealName.clear()
            editBirthday.clear()
            // Clears the selection group together with the text fields, so no earlier choice stays
            // selected.
            getSelectionGroup().clearSelection()
            editVerificationCode.clear()
            editRegisterPhone.clear()
            editRegisterPhoneCode.clear()
            // After both phone fields are cleared, each code field's end button is enabled only
            // when its phone field reports no invalid input. This keeps the send-code button
            // consistent with the now-empty phone value.
            editRegisterPhoneCode.setEndButtonEnable(!editRegisterPhone.hasInvalidInput())
            editRegisterQq.clear()
            editRegisterMail.clear()
            editRegisterWechat.clear()
            editRegisterZalo.clear()
            editRegisterFacebook.clear()
            editRegisterWhatsapp.clear()
            editRegisterTelegram.clear()
            editFastInvite.clear()
            editFastRealName.clear()
            editFastRegisterPhone.clear()
            editFastRegisterPhoneOtp.clear()
            // Applies the same rule to the fast-register pair, using editFastRegisterPhone to
            // decide the button state of editFastRegisterPhoneOtp.
            editFastRegisterPhoneOtp.setEndButtonEnable(!editFastRegisterPhone.hasInvalidInput())
        }
    }

    companion object
}
