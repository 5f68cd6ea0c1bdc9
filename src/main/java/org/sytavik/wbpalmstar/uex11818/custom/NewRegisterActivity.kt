/*
 * Runs account registration in two modes: a normal form with many profile fields sent through
 * userViewModel.register, and a quick mode that registers by phone number and OTP and then opens
 * BindingAccountActivity. onCreate picks the mode from app config and intent extras, binds the
 * click and touch listeners, gives each NewCustomRegisterEditText its rules, adds it to
 * normalFields or quickFields, and starts collecting every ViewModel result flow. Submission runs
 * onRegisterSubmit, then validateInputs, then an optional captcha check through captchaViewModel,
 * then proceedRegister. Results come back through the observe* collectors, which drive the shared
 * loadingDialog, error display and navigation. State shared across these steps includes
 * validIdentity, checkedAccount, bindingSuccess and the resend timer.
 */
package org.sytavik.wbpalmstar.uex11818.custom

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import bt.AppComponent
import viewmodel.CaptchaViewModel
import viewmodel.UserViewModel
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import display.DensityUtils as DisplayUtils
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityNewRegisterBinding
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaDialog
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.edittext.CustomRegisterEditText as NewCustomRegisterEditText
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.AgentInfo
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.model.data.common.LoginRegisterUIConfig
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MinePhoneVerifyActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register.BindingAccountActivity
import app.appearance.ThemeManager
import pn.SkinManager
import app.base.BaseActivity
import app.common.JumpUtil as AgentWebNavigator
import app.common.ImageDecoder as BitmapUtils
import ss.EncryptUtils
import validator.InputValidator
import ss.getStatusBarHeight
import common.gone
import app.common.NavigationHelper
import app.common.navigateTo as openPage
import app.common.trackClick as quickClick
import app.common.ToastUtils
import app.common.setLoginSuccess
import ss.RadioGroupUtil
import app.common.showToast
import app.common.navigateTo as startPage
import common.visible
import app.dialog.ConfirmDialog
import app.dialog.OtpVerifyDialog as OtpDialog
import ext.collectIn
import ext.loadImage
import ext.updateMargins
import delegate.LazyBinding
import delegate.getValue
import java.util.Timer
import java.util.TimerTask

/**
 * Activity that holds both registration modes; field setup, validation, network result handling
 * and navigation all read and write the shared fields declared below.
 */
class NewRegisterActivity : BaseActivity() {
    /**
     * View binding for the whole screen; onCreate attaches its root through setContentView, and
     * every other member reaches its views through this property.
     */
    val binding: ActivityNewRegisterBinding by LazyBinding { ActivityNewRegisterBinding.inflate(layoutInflater) }


    /**
     * 用來記錄現在使用者是否輸入完成且成功註冊
     * 如果成功，退出註冊頁面後就不要在跳[showQuickRegisterDialog]
     */
    private var bindingSuccess = false

    /**
     * Identity of the image verification code on screen. It is sent as the last identity whenever
     * a new image is requested, replaced on each successful image response, and sent with the
     * typed code in proceedRegister. It stays empty until the first image arrives.
     */
    private var validIdentity = ""
    /**
     * Last account name that the check call answered with success == true. The account field's
     * last rule fails with the account-exists message when the typed name equals this value. An
     * Error result from the check resets it to empty.
     */
    private var checkedAccount: String = ""
    /**
     * Timer behind the SMS resend countdown; startCountdown replaces it and stopCountdown cancels
     * and clears it, onDestroy included.
     */
    private var resendTimer: Timer? = null
    /**
     * Fields checked in normal mode, appended by the setup functions in the order setupAllFields
     * calls them; validateInputs stops at the first invalid one.
     */
    private var normalFields = mutableListOf<NewCustomRegisterEditText>()
    private var quickFields = mutableListOf<NewCustomRegisterEditText>()
    /**
     * Holds the bind-phone confirm dialog created by showQuickRegisterDialog; each call replaces
     * the previous reference.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Both ViewModels come from ViewModelProvider with the AppComponent factory, so they belong to
     * this activity's ViewModelStore and outlive configuration changes together with their result
     * flows.
     */
    private val userViewModel: UserViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { ViewModelProvider(this, factory)[UserViewModel::class.java] }
    }
    private val captchaViewModel: CaptchaViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { ViewModelProvider(this, factory)[CaptchaViewModel::class.java] }
    }
    /**
     * Read once when the activity is constructed. When it carries a superUserID or an invite code,
     * both invite fields are hidden and the stored values are sent in place of typed ones.
     */
    private val agentInfo: AgentInfo = AppConfigManager.getAgentInfo()

    /**
     * 判斷是否要跳轉回指定頁面
     * TRUE - finish 結束這一頁回到之前的Activity
     * FALSE - 跳回主頁面
     */
    private val isActivityStackable: Boolean by lazy {
        // Defaults to false when the extra is absent, in which case leaving the page opens home
        // instead of simply finishing.
        intent.getBooleanExtra("is_activity_stackable", false)
    }

    /**
     * One listener shared by every register field, so the error line under the verify-code block
     * always shows the message from whichever field reported last.
     */
    private val editListener = object : NewCustomRegisterEditText.OnEditListener {
        override fun onErrorMessage(errorMessage: String) {
            // The error line appears only while the image-code block is actually on screen.
            // validateInputs refuses to submit while this layout is shown, so any reported error
            // here blocks submission.
            if (errorMessage.isNotEmpty() && binding.llBlockVerifyCode.isShown)
                binding.llVerifyCodeErrorMessageLayout.visible()
            else
                binding.llVerifyCodeErrorMessageLayout.gone()

            // The text is set even when the layout is hidden, so an empty message also wipes the
            // previous text.
            binding.tvVerifyCodeErrorMessage.text = errorMessage
        }

        // A field that asks for the keyboard is handed to RadioGroupUtil.showSoftInput together
        // with this activity.
        override fun onRequestKeyboard(edittext: EditText) {
            RadioGroupUtil.showSoftInput(this@NewRegisterActivity, edittext)
        }

        override fun onStateChanged() {

        }

        // Only the quick-mode OTP field reacts to its end button, by opening the phone verify
        // dialog; end-button taps from any other field fall through the when and do nothing.
        override fun onEndButtonClick(editView: NewCustomRegisterEditText) {
            when (editView.id) {
                binding.editFastRegisterPhoneOtp.id -> {
                    Log.d("RegisterNewActivity", "onEndButtonClick: binding.editFastRegisterPhoneOtp click")
                    showPhoneVerifyDialog()
                }
            }
        }
    }

    /**
     * Registered in a property initializer, which runs during construction; ActivityResult
     * launchers must be registered before the activity reaches STARTED. Only
     * BindingAccountActivity is launched through it, from observeRegisterResult.
     */
    private val bindingLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleBindingResult(it)
    }

    /**
     * 模式
     * - 0 一般模式
     * - 1 快速註冊模式
     */
    private var mode = 1
    /**
     * Last OTP dialog opened by showPhoneVerifyDialog; replaced each time the dialog opens.
     */
    internal var phoneVerifyFragment: OtpDialog? = null

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Lets content draw behind the status bar. Together with the transparent color on the next
        // line, this is why setupToolbar adds a top margin equal to the status bar height.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        /**
         * 預設模式邏輯
         */
        resolveMode()

/**-----------------------------UI Init-----------------------------**/
        Glide.with(this).load(ApiUrl.customLogoUrl).into(binding.ivLogo)

        setupToolbar()

        // Listeners are bound before the fields are configured; they only call into methods and
        // read state that exists at construction, so this order is not load-bearing beyond wiring
        // the views.
        bindClickListeners()
        // Sets each optional block from config before the fields are configured. proceedRegister
        // and editListener later read these visibilities to decide which values are sent and
        // whether the verify-code error line may appear.
        applyFieldVisibility()
        // Requests the first image code only when enableRegValidCode is "1"; the response is
        // handled by observeValidCodeImage, which is registered further down.
        requestValidCode()

        // mode already holds the value chosen by resolveMode; this applies the matching layouts,
        // title, switch text and bottom bar.
        switchMode(mode)
        setupAllFields()


/**-----------------------------Observe UI State-----------------------------**/
        observeSendSms()
        // Each observe call collects one ViewModel result flow. The requests made by clicks and
        // submission report back only through these collectors.
        observeGuestLogin()
        observeValidCodeImage()
        observeAccountCheck()
        observeRegisterAccount()
        observeRegisterResult()
        observeCaptchaResult()
    }

    /**
     * 開啟快速註冊且不是一般驗證方式時，預設為快速註冊模式
     */
    private fun resolveMode() {
        // Normal mode (0) unless quick register is enabled in config and the caller did not pass
        // is_normal_auth_type = true. A missing intent or missing extra counts as not normal, so
        // enableQuickRegister "1" with no extras gives mode 1.
        var type = 0
        if (AppConfigManager.appConfig.enableQuickRegister == "1") {
            if (intent?.getBooleanExtra("is_normal_auth_type", false) != true) {
                type = 1
            }
        }
        mode = type
    }

    /**
     * 設定工具欄
     */
    private fun setupToolbar() {
        // The toolbar is pushed down by the status bar height because the window is laid out
        // fullscreen with a transparent status bar.
        binding.toolBar.updateMargins(top = getStatusBarHeight())
        // The back arrow goes through onBackPressed, so it takes the same handleBackNavigation
        // path as the system back key.
        binding.ivBack.setOnClickListener { onBackPressed() }
    }

    /**
     * 遊客登入失敗，顯示提示UI
     */
    private fun guestLoginError(error: ErrorOutput) {
        // Fills in a default message when the response carried none; for example, the exception
        // path passes ErrorOutput(""), which ends up showing register_guest_login_failed. The
        // dialog and error work is posted with runOnUiThread.
        Log.e("RegisterNewActivity", "遊客登入失敗!!!")
        if (error.msg.isNullOrEmpty()) {
            error.msg = getString(R.string.register_guest_login_failed)
        }
        runOnUiThread {
            loadingDialog.setShowing(false)
            showError(error)
        }
    }

    /**
     * 獲取驗證碼的圖片與驗證用的identity
     */
    private fun requestValidCode() {
        /**
         * 獲取圖形驗證碼
         */
        if (AppConfigManager.appConfig.enableRegValidCode == "1") {
            // Passing the current identity as the last one links each new request to the image it
            // replaces; on the very first call validIdentity is still empty.
            val input = ValidCodeInput().setLastIdentity(validIdentity)
            userViewModel.getValidCode(input)
        }
    }

    /**
     * 設定所有的 輸入框 樣式
     */
    private fun setupAllFields() {
        // Each setup call below appends its field to normalFields or quickFields, so this call
        // order is also the order in which validateInputs checks fields.
        setupServiceButton()
        setupBanner()
        setupInviteField()
        setupAccountField()
        setupPasswordField()
        setupConfirmPasswordField()
        setupRealNameField()
        // The four fund-password boxes are plain EditTexts and are not added to normalFields, so
        // validateInputs never checks them; proceedRegister sends them only when all four are
        // filled.
        setupDigitWatchers()
        setupPhoneField()
        setupPhoneCodeField()
        setupMailField()
        setupWechatField()
        setupQqField()
        setupZaloField()
        setupFacebookField()
        setupWhatsappField()
        setupTelegramField()
        setupVerifyCodeField()

        // The switch link appears only when quick register is enabled. With it off, resolveMode
        // always chose 0 and the page stays in normal mode.
        binding.tvSwitchMode.isVisible = AppConfigManager.appConfig.enableQuickRegister == "1"

        setupFastInviteField()
        setupFastPhoneField()
        setupFastOtpField()

        // Bound after every field is configured, using the config flags to find the last enabled
        // field.
        setupEnterKeyAction()

        // 功能隱藏
        if (AppConfigManager.isFeaturesHiding) {
            // Feature hiding overrides the visibility that setupServiceButton chose from the
            // service URLs.
            binding.clRegisterServiceBtn.gone()
        }
    }

    /**
     * 技術支持按鈕：有設定客服網址時才顯示
     */
    private fun setupServiceButton() {
        // The button shows when either URL is non-empty; when both are null or empty it is hidden.
        val url1 = AppConfigManager.appConfig.registerServiceUrl
        val url2 = AppConfigManager.appConfig.registerServiceUrl2
        binding.clRegisterServiceBtn.isVisible = !url1.isNullOrEmpty() || !url2.isNullOrEmpty()
        binding.clRegisterServiceBtn.setOnClickListener {
            it.quickClick()
            AgentWebNavigator.openService(this)
        }
    }

    /**************************************************************************************
     *
     * 註冊UI Click 事件
     *
     **************************************************************************************/
    private fun bindClickListeners() {

        // Touching the toolbar or content area hides the keyboard and clears focus from every
        // field. Returning false leaves the touch unconsumed, so normal handling still runs.
        binding.toolBar.setOnTouchListener { _, _ ->
            hideKeyboard(this)
            clearAllFocus()
            false
        }
        binding.layoutContent.setOnTouchListener { _, _ ->
            hideKeyboard(this)
            clearAllFocus()
            false
        }
        // Hides the keyboard, then takes the same submission path as the Enter key on the last
        // field.
        binding.btnRegister.setOnClickListener {
            hideKeyboard(this)
            onRegisterSubmit()
        }

        // Toggles between normal (0) and quick (1); any other mode value is ignored.
        binding.tvSwitchMode.setOnClickListener {
            it.quickClick()
            when (mode) {
                0 -> switchMode(1)
                1 -> switchMode(0)
            }
        }

        binding.tvNotCatchVerifyCode.setOnClickListener {
            it.quickClick()
            Log.d("RegisterNewActivity", "initButton:  binding.tvNotCatchVerifyCode")
        }

        // 前往登入
        binding.tvGoToLogin.setOnClickListener {
            // Opens login with the same stackable flag, then finishes so this page is not left
            // underneath.
            hideKeyboard(this)
            NavigationHelper.openLogin(this, isActivityStackable)
            finish()
        }

        // 驗證碼圖片 重新獲取
        binding.ivVerifyCode.setOnClickListener {
            // Tapping the image fetches a new one with the current identity as the last;
            // observeValidCodeImage then swaps in the new image and identity.
            binding.ivVerifyCode.quickClick()
            val input = ValidCodeInput().setLastIdentity(validIdentity)
            userViewModel.getValidCode(input)
        }

        // 重新獲取圖形驗證碼
        binding.tvRefreshVerifyCode.setOnClickListener {
            // Same request as tapping the image itself.
            val input = ValidCodeInput().setLastIdentity(validIdentity)
            userViewModel.getValidCode(input)
        }

        // 發送簡訊驗證碼(並開始倒數)
        binding.tvSendSms.setOnClickListener {
            // Only sends the request. The countdown starts in observeSendSms after a successful
            // response, not here.
            binding.tvSendSms.quickClick()
            requestSmsCode()
        }

        // 如何接收驗證碼
        binding.tvNotCatchVerifyCode.setOnClickListener {
            // setOnClickListener keeps one listener per view, so this handler, which opens the
            // service page, is the one tvNotCatchVerifyCode uses.
            binding.tvNotCatchVerifyCode.quickClick()
            AgentWebNavigator.openService(this)
        }

        // 快速註冊-跳過
        binding.tvSkip.setOnClickListener {
            // Skip behaves like going to login: it opens login and closes this page.
            it.quickClick()
            NavigationHelper.openLogin(this, isActivityStackable)
            finish()
        }

        // 遊客登入
        binding.tvGuestLogin.setOnClickListener {
            // The guest login result, including the move to home, is handled in observeGuestLogin.
            it.quickClick()
            loginQuick()
        }
    }

    /**************************************************************************************
     *
     * 設定 每個輸入框 樣式
     *
     **************************************************************************************/
    private fun setupRealNameField() {
        // Adds three rules: required, no digit anywhere, and at least 2 characters, with input
        // capped at 50. For example "A" breaks only the length rule and "Al1" only the digit rule.
        binding.editRealName.apply {
            initRealNameStyle()
            setIcon(R.drawable.ic_register_real_name)
            setTitle(getString(R.string.register_real_name_title))
            setHint(getString(R.string.register_real_name_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(50)
            addErrorRule({ it.any { ch -> ch.isDigit() } }, getString(R.string.register_real_name_rule_first))
            addErrorRule({ it.length < 2 }, getString(R.string.register_real_name_rule_second))
            applyRealNameFilter()
            setMListener(editListener)
        }.also { normalFields.add(binding.editRealName) }
    }

    // 帳號
    private fun setupAccountField() {
        // The account must be 6 to 16 ASCII letters or digits: "abc123" passes, "abc_12" breaks
        // the character rule and "abc12" the length rule. The text-watcher hook asks the server to
        // check the current content, and the last rule compares against the checkedAccount that
        // this check fills in.
        binding.editAccount.apply {
            setIcon(R.drawable.ic_register_account)
            setTitle(getString(R.string.register_account_title))
            setHint(getString(R.string.account_hint))
            setMaxLenght(16)
            addErrorRule({ it.isEmpty() }, getString(R.string.input_required))
            addErrorRule({ !it.matches(Regex("^[a-zA-Z0-9]+$")) }, getString(R.string.account_rule_chars))
            addErrorRule({ it.length !in 6..16 }, getString(R.string.account_rule_length))
            addErrorRule({ it == checkedAccount }, getString(R.string.register_account_exists))
            setTextWatcherEvent {
                userViewModel.checkAccount(binding.editAccount.getContent())
            }

            setMListener(editListener)
        }.also { normalFields.add(binding.editAccount) }
    }

    // 電話號碼
    private fun setupPhoneField() {
        // Digits only, at most 10 and at least 9 characters, so "912345678" is valid.
        // requestSmsCode later prefixes a 0 to 9-digit numbers.
        binding.editRegisterPhone.apply {
            setIcon(R.drawable.ic_register_phone)
            setTitle(getString(R.string.register_phone_title))
            setHint(getString(R.string.register_phone_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(10)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            addErrorRule({ it.length < 9 }, getString(R.string.register_phone_length_error))
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterPhone) }
    }

    /**
     * SMS code field: only required and capped at 10 characters. Its block's visibility comes from
     * enableSmsValidCode, and proceedRegister sends it only while that block is visible.
     */
    private fun setupPhoneCodeField() {
        binding.editRegisterPhoneCode.apply {
            setIcon(R.drawable.ic_register_verify_code)
            setTitle(getString(R.string.register_phone_code_title))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(10)
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterPhoneCode) }
    }

    // 驗證碼
    private fun setupVerifyCodeField() {
        // Image code: required, digits only, at most 4 characters. It is sent together with
        // validIdentity in proceedRegister.
        binding.editRegisterVerifyCode.apply {
            setIcon(R.drawable.ic_register_verify_code)
            setTitle(getString(R.string.register_verify_code_title))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setVerifyCodeStyle()
            setMaxLenght(4)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterVerifyCode) }
    }

    // 密碼
    private fun setupPasswordField() {
        // Password rules are required, not identical to the current account text, and 6 to 20
        // characters long. The account rule reads editAccount at check time, so editing the
        // account later can make an earlier valid password fail.
        binding.editPw.apply {
            setPasswordStyle()
            setIcon(R.drawable.ic_register_password)
            setTitle(getString(R.string.register_password_title))
            setHint(getString(R.string.register_password_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            addErrorRule({ it == binding.editAccount.getContent() }, getString(R.string.register_password_same_as_account))
            setMaxLenght(20)
            addErrorRule({ it.length !in 6..20 }, getString(R.string.register_password_length_error))
            setMListener(editListener)
        }.also { normalFields.add(binding.editPw) }
    }

    // 確認密碼
    private fun setupConfirmPasswordField() {
        // Compares with editPw's content at check time. Only the required and equality rules are
        // set here; the length limit comes indirectly through equality with the password.
        binding.editPwCheck.apply {
            setPasswordStyle()
            setIcon(R.drawable.ic_register_password)
            setTitle(getString(R.string.register_confirm_password_title))
            setHint(getString(R.string.register_confirm_password_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(20)
            addErrorRule({ it != binding.editPw.getContent() }, getString(R.string.register_password_mismatch))
            setMListener(editListener)
        }.also { normalFields.add(binding.editPwCheck) }
    }

    // Mail
    private fun setupMailField() {
        binding.editRegisterMail.apply {
            setIcon(R.drawable.ic_register_mail)
            setTitle(getString(R.string.register_email_title))
            setHint(getString(R.string.register_email_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            // The format check runs InputValidator.isEmail on the field's current content rather
            // than on the rule's argument.
            addErrorRule({
                !InputValidator.isEmail(binding.editRegisterMail.getContent())
            }, getString(R.string.register_email_format_error))
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterMail) }
    }

    /**
     * 資金密碼四格輸入：輸入後自動跳到下一格，空白時補 0
     */
    private fun setupDigitWatchers() {
        // Builds one watcher per box. The watcher keeps exactly one character in the box and moves
        // focus to the given next view.
        fun digitWatcher(field: EditText, next: View) = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Read before any setText, because the setText calls below run this watcher again.
                val chars = sequence?.toList()
                val text = sequence.toString()
                // A cleared box is refilled with "0". That setText runs the watcher again with a
                // one-character text, which reaches the focus move at the end.
                if (text.isEmpty()) {
                    field.setText("0")
                    return
                }
                // With two characters, the first is kept when the cursor sits at 1 and the last
                // otherwise. For example, typing 7 after an existing 5 gives "57" with the cursor
                // at 2, so "7" stays; typing it before gives "75" with the cursor at 1, and "7"
                // stays again.
                if (text.length != 1) {
                    if (field.selectionStart == 1) {
                        field.setText(chars?.first().toString())
                    } else {
                        field.setText(chars?.last().toString())
                    }
                    return
                }
                // The text is exactly one character here, so focus moves on to the next view.
                if (text != "") {
                    next.requestFocus()
                }
            }
        }

        // Boxes chain 1 to 2 to 3 to 4, so filling them in order walks the focus across.
        binding.editWithdrawalPwd1.addTextChangedListener(
            digitWatcher(
                binding.editWithdrawalPwd1,
                binding.editWithdrawalPwd2
            )
        )
        binding.editWithdrawalPwd2.addTextChangedListener(
            digitWatcher(
                binding.editWithdrawalPwd2,
                binding.editWithdrawalPwd3
            )
        )
        binding.editWithdrawalPwd3.addTextChangedListener(
            digitWatcher(
                binding.editWithdrawalPwd3,
                binding.editWithdrawalPwd4
            )
        )
        // The last box passes focus to the normal-mode phone field.
        binding.editWithdrawalPwd4.addTextChangedListener(
            digitWatcher(
                binding.editWithdrawalPwd4,
                binding.editRegisterPhone
            )
        )

    }

    // WeChat
    private fun setupWechatField() {
        // WeChat: required rule plus a 12-character cap; proceedRegister sends it only when the
        // field is visible and has content.
        binding.editRegisterWechat.apply {
            setIcon(R.drawable.ic_register_wechat)
            setTitle(getString(R.string.register_wechat_title))
            setHint(getString(R.string.register_wechat_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(12)
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterWechat) }
    }

    // WhatsApp
    private fun setupWhatsappField() {
        // WhatsApp: the required rule is added, then the field is marked optional, with a
        // 10-character cap; hasContent decides whether proceedRegister sends it.
        binding.editRegisterWhatsapp.apply {
            setIcon(R.drawable.ic_register_whatsapp)
            setTitle(getString(R.string.register_whatsapp_title))
            setHint(getString(R.string.register_whatsapp_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(10)
            setOptional()
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterWhatsapp) }
    }

    // Facebook
    private fun setupFacebookField() {
        // Facebook: marked optional and has no length cap.
        binding.editRegisterFacebook.apply {
            setIcon(R.drawable.ic_register_facebook)
            setTitle(getString(R.string.register_facebook_title))
            setHint(getString(R.string.register_facebook_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setOptional()
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterFacebook) }
    }

    // QQ
    private fun setupQqField() {
        // QQ: not marked optional, unlike Zalo, Facebook, WhatsApp and Telegram, and no length cap
        // is set.
        binding.editRegisterQq.apply {
            setIcon(R.drawable.ic_register_qq)
            setTitle(getString(R.string.register_qq_title))
            setHint(getString(R.string.register_qq_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterQq) }
    }

    // Zalo
    private fun setupZaloField() {
        // Zalo: marked optional with no length cap; sent only when visible and non-empty.
        binding.editRegisterZalo.apply {
            setIcon(R.drawable.ic_register_zalo)
            setTitle(getString(R.string.register_zalo_title))
            setHint(getString(R.string.register_zalo_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setOptional()
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterZalo) }
    }

    // Telegram
    private fun setupTelegramField() {
        // Telegram: capped at 32 characters and marked optional.
        binding.editRegisterTelegram.apply {
            setIcon(R.drawable.ic_register_telegram)
            setTitle(getString(R.string.register_telegram_title))
            setHint(getString(R.string.register_telegram_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(32)
            setOptional()
            setMListener(editListener)
        }.also { normalFields.add(binding.editRegisterTelegram) }
    }


    // 邀請碼
    private fun setupInviteField() {
        binding.editInvite.apply {
            setIcon(R.drawable.ic_register_invite)
            setTitle(getString(R.string.register_invite_title))
            setHint(getString(R.string.register_invite_hint))
            // Hidden when the agent already supplies a superUserID or an invite code;
            // proceedRegister then ignores the typed value and uses the agent's values.
            if (agentInfo.superUserID.isNotEmpty() || agentInfo.inviteCode.isNotEmpty()) {
                isVisible = false
            }
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // Optional unless enableInviteCode is "1"; the required rule is still added
            // afterwards.
            if (AppConfigManager.appConfig.enableInviteCode != "1") {
                setOptional()
            }
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMListener(editListener)
        }.also { normalFields.add(binding.editInvite) }
    }

    /**
     * Quick-mode copy of the invite field with identical rules. observeRegisterResult reads it to
     * build the extras for BindingAccountActivity.
     */
    private fun setupFastInviteField() {
        binding.editFastInvite.apply {
            setIcon(R.drawable.ic_register_invite)
            setTitle(getString(R.string.register_invite_title))
            setHint(getString(R.string.register_invite_hint))
            if (agentInfo.superUserID.isNotEmpty() || agentInfo.inviteCode.isNotEmpty()) {
                isVisible = false
            }
            setInputType(InputType.TYPE_CLASS_NUMBER)
            if (AppConfigManager.appConfig.enableInviteCode != "1") {
                setOptional()
            }
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMListener(editListener)
        }.also { quickFields.add(binding.editFastInvite) }

    }

    /**
     * Phone Verify Dialog
     */
    private fun showPhoneVerifyDialog() {
        // The dialog receives the trimmed quick-mode phone under the key "phone".
        val bundle = bundleOf(
            "phone" to binding.editFastRegisterPhone.getContent().trim()
        )
        // Created by reflection through the no-argument constructor; getConstructor throws
        // NoSuchMethodException if that constructor is absent.
        val dialog = OtpDialog::class.java.getConstructor().newInstance().apply {
            arguments = bundle
        }
        // Three of the callback's hooks are left empty. Only tapping the session name does
        // something here: it opens the phone verification page.
        dialog.setOnConfirmed(object : OtpSendCallback(dialog, this@NewRegisterActivity) {
            override fun onSendOtpClick() {}
            override fun onConfirmClick() {}
            override fun onSmsSessionName(name: String) {}
            override fun onSessionNameClick() = openPhoneVerify()
        })
        // Shown with a null tag and kept in phoneVerifyFragment.
        dialog.show(supportFragmentManager, null)
        phoneVerifyFragment = dialog
    }

    /**
     * Started with startActivity, not bindingLauncher, so its result never reaches
     * handleBindingResult. The phoneVerifyFromType extra carries a fixed value.
     */
    private fun openPhoneVerify() {
        val intent = Intent(this, MinePhoneVerifyActivity::class.java)
        intent.putExtra("phoneVerifyFromType", 1468)
        startActivity(intent)
    }

    private fun setupFastPhoneField() {
        binding.editFastRegisterPhone.apply {
            setIcon(R.drawable.ic_register_phone)
            setTitle(getString(R.string.register_phone_title))
            setHint(getString(R.string.register_phone_hint))
            addErrorRule({ it.isEmpty() }, getString(R.string.register_field_required))
            setMaxLenght(10)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            addErrorRule({ it.length < 9 }, getString(R.string.register_phone_length_error))
            // While the OTP field's end button is shown, every text change enables the send-OTP
            // button when checkError() returns false, for example after a 9-digit number, and
            // disables it otherwise.
            setTextWatcherEvent {
                if (binding.editFastRegisterPhoneOtp.isEndButtonShown()) {
                    updateSendButton(!this.checkError())
                }
            }
            setMListener(editListener)
        }.also { quickFields.add(binding.editFastRegisterPhone) }
    }

    private fun setupFastOtpField() {
        binding.editFastRegisterPhoneOtp.apply {
            setIcon(R.drawable.ic_register_verify_code)
            setTitle(getString(R.string.register_verify_code_title))
            setHint(getString(R.string.register_otp_hint))
            setMaxLenght(4)
            setEndButtonText(getString(R.string.register_send_otp))
            // The send button starts disabled, with the disabled color; the phone field's watcher
            // turns it on once the phone passes its rules.
            setEndButtonEnableColor(false)
            setEndButtonEnable(false)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            addErrorRule({ it.isEmpty() }, getString(R.string.input_required))
            setMListener(editListener)
        }.also { quickFields.add(binding.editFastRegisterPhoneOtp) }
    }

    /**
     * 更新發送OTP的按鈕
     */
    private fun updateSendButton(isEnable: Boolean) {
        // Color and enabled state change together, so the button never looks enabled while
        // ignoring taps, or the reverse.
        binding.editFastRegisterPhoneOtp.setEndButtonEnableColor(isEnable)
        binding.editFastRegisterPhoneOtp.setEndButtonEnable(isEnable)
    }

    /**
     * 根據配置設定欄位可見性
     */
    private fun applyFieldVisibility() {
        val cfg = AppConfigManager.appConfig

        // A view shows only for the exact string "1"; null or any other value hides it, so
        // enableQQ "0" or a missing enableQQ both hide the QQ field.
        fun View.visibleBy(flag: String?) {
            isVisible = (flag == "1")
        }

        binding.editRealName.visibleBy(cfg.enableFullName)
        binding.llBlockWithdrawalPwd.visibleBy(cfg.enableFundPwd)
        // This block's visibility also gates the verify-code error line in editListener and
        // whether proceedRegister sends validCode and validCodeIdentity.
        binding.llBlockVerifyCode.visibleBy(cfg.enableRegValidCode)
        binding.editRegisterPhone.visibleBy(cfg.enablePhone)

        binding.editRegisterQq.visibleBy(cfg.enableQQ)
        binding.editRegisterMail.visibleBy(cfg.enableEmail)
        binding.editRegisterWechat.visibleBy(cfg.enableWechat)
        binding.editRegisterZalo.visibleBy(cfg.enableZalo)
        binding.editRegisterFacebook.visibleBy(cfg.enableFacebook)
        binding.editRegisterWhatsapp.visibleBy(cfg.enableWhatsApp)
        binding.editRegisterTelegram.visibleBy(cfg.enableTelegram)
        // Gates whether proceedRegister sends securityCode.
        binding.llBlockPhoneCode.visibleBy(cfg.enableSmsValidCode)
    }


    /**
     * Enter 觸發註冊送出
     */
    private fun setupEnterKeyAction() {
        // 找到要綁定的 View（最後一個啟用的欄位）
        val targetView: View = when {
            // Flags are checked from the bottom of the form upward, so the first enabled one is
            // the last visible field. For example, with only email and phone enabled, Enter on the
            // email field submits; with nothing enabled, the confirm-password field gets it.
            AppConfigManager.appConfig.enableRegValidCode == "1" -> binding.editRegisterVerifyCode
            AppConfigManager.appConfig.enableTelegram == "1" -> binding.editRegisterTelegram
            AppConfigManager.appConfig.enableWhatsApp == "1" -> binding.editRegisterWhatsapp
            AppConfigManager.appConfig.enableFacebook == "1" -> binding.editRegisterFacebook
            AppConfigManager.appConfig.enableZalo == "1" -> binding.editRegisterZalo
            AppConfigManager.appConfig.enableQQ == "1" -> binding.editRegisterQq
            AppConfigManager.appConfig.enableWechat == "1" -> binding.editRegisterWechat
            AppConfigManager.appConfig.enableEmail == "1" -> binding.editRegisterMail
            AppConfigManager.appConfig.enableSmsValidCode == "1" -> binding.editRegisterPhoneCode
            AppConfigManager.appConfig.enablePhone == "1" -> binding.editRegisterPhone
            AppConfigManager.appConfig.enableFundPwd == "1" -> binding.editWithdrawalPwd4
            AppConfigManager.appConfig.enableFullName == "1" -> binding.editRealName
            else -> binding.editPwCheck
        }
        // Custom fields expose setEnterKeyEvent. The fourth fund-password box is a plain EditText,
        // so it needs a raw key listener instead.
        when (targetView) {
            is NewCustomRegisterEditText -> {
                targetView.setEnterKeyEvent {
                    onRegisterSubmit()
                }
            }

            is EditText -> {
                targetView.setOnKeyListener { _, keyCode, event ->
                    when {
                        // 欄位按下 Done 鍵觸發的 Enter
                        event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER -> {
                            // Fires only on ACTION_UP of Enter, so one key press submits once.
                            // Returning false lets the EditText still handle the key.
                            onRegisterSubmit()
                        }

                    }
                    false
                }
            }
        }

    }

    /**
     * 發送 SMS 驗證碼
     */
    private fun requestSmsCode() {
        // Reads the normal-mode phone field, because the SMS code belongs to the normal form.
        val phone = binding.editRegisterPhone.getContent()
        // An invalid number shows a message dialog and stops before any network call.
        if (!InputValidator.isPhone(phone)) {
            showMessageDialog(getString(R.string.register_phone_error_title), getString(R.string.register_phone_invalid), null)
            return
        }

        // A 9-digit number gets a leading 0, so "912345678" becomes "0912345678"; a 10-digit
        // number is sent as is.
        val phoneTwFormat = if (phone.length == 9) "0$phone" else phone
        // The result is handled by observeSendSms, which starts the resend countdown on success.
        userViewModel.sendSms(phoneTwFormat)
    }

    /**
     * 設定輪播圖
     */
    private fun setupBanner() {
        // 如果功能隐藏，则直接隱藏Banner
        if (AppConfigManager.isFeaturesHiding) {
            // With features hidden, the banner is removed before any filtering or click handling
            // is set up.
            binding.xBanner.gone()
            return
        }
        // The agent's invite code and superUserID are the keys that banner targeting lists are
        // matched against.
        val inviteCode = agentInfo.inviteCode
        val superId = agentInfo.superUserID

        // 過濾出同時滿足 inviteCode 與 superId 的 banner
        val imageList: List<ConfigOutput.ImageData> = AppConfigManager.appConfig.imageList?.filter { data ->
            val inviteOK = data.inviteCodes?.split(";")?.takeIf { it.isNotEmpty() && !(it.size==1 && it[0].isEmpty()) }?.let { codes ->
                (inviteCode.isNotEmpty() && codes.contains(inviteCode)) ||
                        (superId.isNotEmpty() && codes.contains(superId))
            } ?: true

            // Each list is split on ";". A null list, or one that splits to a single empty string,
            // means no restriction; otherwise the agent's invite code or superUserID must appear
            // in it, so inviteCodes "A1;B2" matches an agent whose inviteCode is "B2". Both checks
            // must pass, the image type and status must equal the fixed values, and the survivors
            // are sorted by sort.
            val superOK = data.superIds?.split(";")?.takeIf { it.isNotEmpty() && !(it.size==1 && it[0].isEmpty()) }?.let { ids ->
                (inviteCode.isNotEmpty() && ids.contains(inviteCode)) ||
                        (superId.isNotEmpty() && ids.contains(superId))
            } ?: true

            // 再比對圖片類型與狀態
            inviteOK && superOK &&
                    data.imageType == 10 &&
                    data.imageStatus == 1
        }?.sortedBy { it.sort } // 最後再排序
            ?: emptyList()

        // Copied into a separate list that the click and load callbacks index by position.
        val result = mutableListOf<ConfigOutput.ImageData>().apply {
            addAll(imageList)
        }

        // Options shared by every banner image: a placeholder while loading, an error image on
        // failure, full disk caching, and no transformation so the view's CENTER_CROP alone
        // decides the scaling.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.banner_placeholder)
            .error(R.drawable.banner_error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontTransform()

        binding.xBanner.let { banner ->
            banner.setOnItemClickListener { _, _, _, position ->
                val link = result[position].imageLink
                // Items with a null or empty link ignore taps; the others open through
                // AgentWebNavigator.openUrl.
                if (!link.isNullOrEmpty()) {
                    AgentWebNavigator.openUrl(banner.context, result[position].imageLink)
                }
            }
            banner.loadImage { _, _, v, position ->
                try {
                    // The cast expects the banner to supply ImageViews; any exception while
                    // loading an item is caught and printed.
                    val simpleIv = v as ImageView
                    simpleIv.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The URL is the resource host followed by imageName1. A ".gif" anywhere in it
                    // selects Glide's animated GIF loading.
                    val url = AppConfigManager.appConfig.resServerHost + result[position].imageName1
                    when {
                        // 判斷原圖是否為 GIF
                        url.contains(".gif") -> {
                            Glide.with(banner)
                                .asGif()
                                .load(url)
                                .apply(requestOptions)
                                .into(simpleIv)
                        }

                        else -> {
                            Glide.with(banner)
                                .load(url)
                                .apply(requestOptions)
                                .into(simpleIv)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // An empty result hides the banner instead of leaving an empty carousel.
            if (result.isNotEmpty()) {
                banner.setData(
                    result,
                    null
                )
            } else {
                banner.isVisible = false
            }
        }

    }

    /**
     * 驗證商業註冊驗證碼
     */
    private fun verifyCaptcha(randStr: String, ticket: String) {
        // captchaAppId falls back to an empty string when the config has none.
        val captchaBody = CaptchaVerifyInput().apply {
            captchaAppId = AppConfigManager.appConfig.captchaAppId ?: ""
            platformCode = ThemeManager.getDevCode()
            randstr = randStr
            this.ticket = ticket
        }

        // verify is posted to the UI thread. The outcome comes back through observeCaptchaResult,
        // which registers with the returned ticket.
        runOnUiThread {
            captchaViewModel.verify(captchaBody)
        }
    }

    /**
     * 執行註冊流程
     * @param captchaTicket 商業驗證碼的 Ticket (若未開啟則為空字串)
     */
    private fun proceedRegister(captchaTicket: String = "") {
        // Every value is read from the views at call time, so this runs only after validateInputs
        // has passed in onRegisterSubmit or before the captcha dialog opened.
        val input = RegisterInput().apply {
            userName = binding.editAccount.getContent().trim()
            // The trimmed password goes through EncryptUtils.encrypt; only the encrypted value is
            // put into the input.
            password = EncryptUtils.encrypt(binding.editPw.getContent().trim()) // MD5 編碼
            loginSrc = 2
            // loginSrc is fixed at 2 and the device serial is the JPush registration ID, the same
            // pair loginQuick sends.
            deviceSn = JPushInterface.getRegistrationID(applicationContext)

            // 商業註冊驗證碼 Ticket
            if (captchaTicket.isNotEmpty()) {
                // Set only when a captcha ticket was passed; the default empty string leaves
                // ticket untouched.
                ticket = captchaTicket
            }

            // 基本資訊
            if (binding.editRealName.isVisible) fullName = binding.editRealName.getContent().trim()

            // 資金密碼
            if (binding.llBlockWithdrawalPwd.isVisible && this@NewRegisterActivity.isFundPwdComplete())
                // Sent only when the block is visible and all four boxes are non-empty, joined in
                // box order, so 1, 2, 3, 4 gives "1234" before encryption.
                fundPwd = EncryptUtils.encrypt(this@NewRegisterActivity.getFundPwdText()) // MD5 編碼

            // 聯絡方式
            if (binding.editRegisterQq.isVisible && binding.editRegisterQq.hasContent()) QQ = binding.editRegisterQq.getContent().trim()
            // Email and phone are sent whenever their fields are visible, even when empty; the
            // other contact fields also need content.
            if (binding.editRegisterMail.isVisible) email = binding.editRegisterMail.getContent().trim()
            if (binding.editRegisterPhone.isVisible) phone = binding.editRegisterPhone.getContent().trim()
            if (binding.editRegisterWechat.isVisible && binding.editRegisterWechat.hasContent()) wechat = binding.editRegisterWechat.getContent().trim()
            if (binding.editRegisterZalo.isVisible && binding.editRegisterZalo.hasContent()) zalo = binding.editRegisterZalo.getContent().trim()
            if (binding.editRegisterFacebook.isVisible && binding.editRegisterFacebook.hasContent()) facebook = binding.editRegisterFacebook.getContent().trim()
            if (binding.editRegisterWhatsapp.isVisible && binding.editRegisterWhatsapp.hasContent()) whatsapp = binding.editRegisterWhatsapp.getContent().trim()
            if (binding.editRegisterTelegram.isVisible && binding.editRegisterTelegram.hasContent()) telegram = binding.editRegisterTelegram.getContent().trim()

            // 邀請碼
            if (agentInfo.superUserID.isEmpty() && agentInfo.inviteCode.isEmpty()) {
                // With no agent info, the one typed invite value fills both inviteCode and
                // superId.
                inviteCode = binding.editInvite.getContent().trim()
                superId = binding.editInvite.getContent().trim()
            } else {
                // With agent info: when both values are present, superId is sent with an empty
                // inviteCode. When only an invite code exists, it is sent with an empty superId.
                // When only a superUserID exists, it is sent with an empty inviteCode.
                inviteCode = if (agentInfo.inviteCode.isNotEmpty() && agentInfo.superUserID.isNotEmpty()) "" else agentInfo.inviteCode
                superId = agentInfo.superUserID
            }

            // 圖形驗證碼
            if (binding.llBlockVerifyCode.isVisible) {
                // Identity and typed code are sent together, pairing the code with the image that
                // was on screen.
                validCodeIdentity = validIdentity
                validCode = binding.editRegisterVerifyCode.getContent().trim()
            }

            // SMS 簡訊驗證碼
            if (binding.llBlockPhoneCode.isVisible) securityCode = binding.editRegisterPhoneCode.getContent().trim()

        }

        // The second argument is a fixed string passed to register as is; the outcome is handled
        // in observeRegisterAccount.
        userViewModel.register(input, "A0093")
    }

    /**
     * 驗證目前模式的所有欄位，只要有一欄錯誤就回傳 false
     */
    private fun validateInputs(): Boolean {
        // Refreshes the error state of every field in both modes before validity is read, so each
        // field's error display is current when submission is refused.
        clearInputFocus()
        when (mode) {
            0 -> {
                // Returns false at the first invalid field, or while the verify-code error line is
                // shown; later fields are not checked.
                normalFields.forEach { field ->
                    if (!field.isInputValid() || binding.llVerifyCodeErrorMessageLayout.isShown) {
                        return false
                    }
                }
            }

            1 -> {
                // Quick mode checks only the invite, phone and OTP fields added by the fast setup
                // functions.
                quickFields.forEach { field ->

                    if (!field.isInputValid() || binding.llVerifyCodeErrorMessageLayout.isShown) {
                        return false
                    }
                }
            }
        }

        // Reached when every field passes, or when mode is neither 0 nor 1.
        return true
    }

    private fun registerAccountError(error: ErrorOutput) {
        Log.e("RegisterNewActivity", "==> 註冊帳號 失敗!!! ")
        loadingDialog.setShowing(false)
        showError(error)
        // After a failed registration with image codes on, a new image is requested against the
        // current identity and the typed code is cleared, so the next attempt uses a fresh
        // identity and code together.
        if (AppConfigManager.appConfig.enableRegValidCode == "1") {
            userViewModel.getValidCode(ValidCodeInput().setLastIdentity(validIdentity))
            binding.editRegisterVerifyCode.setContent("")
        }
    }

    /**
     * Hides the loading dialog shown on Loading and shows the error; the countdown is not started.
     */
    private fun smsError(error: ErrorOutput) {
        Log.e("RegisterNewActivity", "==> 獲取手機驗證碼 失敗!!! ")
        loadingDialog.setShowing(false)
        showError(error)
    }

    private fun showValidCodeError(error: ErrorOutput) {
        Log.i("RegisterNewActivity", "獲取 驗證碼圖示 失敗'!!! $error")
        runOnUiThread {
            showToast(getString(R.string.register_verify_code_image_failed))
            // The image is cleared but its view stays visible and the spinner is hidden, so the
            // empty image can still be tapped to request a new one.
            binding.ivVerifyCode.setImageBitmap(null)
            binding.ivVerifyCode.isVisible = true
            binding.pbVerifyCode.isVisible = false
        }
    }

    /**
     * 顯示商業註冊驗證碼 Dialog
     */
    private fun showCaptchaDialog() {
        // The dialog receives the configured captcha app id and the current language.
        CaptchaDialog(
            AppConfigManager.appConfig.captchaAppId,
            AppConfigManager.xLang
        ).apply {
            setListener(object : CaptchaDialog.Listener {
                override fun onCaptchaSuccess(entity: CaptchaEntity) {
                    // A passed captcha hands its randstr and ticket to verifyCaptcha for the
                    // server check.
                    this@NewRegisterActivity.verifyCaptcha(entity.randstr, entity.ticket)
                }

                // A failed captcha does nothing; submitting again reopens the dialog.
                override fun onCaptchaFailed() {
                }
            })
        }.show(supportFragmentManager, "CaptchaDialog")
    }

    /**
     * 驗證碼驗證結果
     */
    private fun observeCaptchaResult() {
        // 驗證失敗時顯示錯誤訊息
        fun onCaptchaError(error: ErrorOutput) {
            loadingDialog.setShowing(false)
            showError(error)
        }

        // Only Success and Error are handled. No loading dialog is shown for this step, and
        // Loading or any other state is ignored.
        captchaViewModel.captchaVerifyResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    try {
                        val data = result.data
                        // A success with no data is treated as an error; otherwise the ticket in
                        // data.t, or an empty string when it is null, is passed to
                        // proceedRegister.
                        if (data == null) {
                            onCaptchaError(ErrorOutput())
                            return@collectIn
                        }
                        // 帶入 Ticket 進行註冊
                        proceedRegister(data.t ?: "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onCaptchaError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> onCaptchaError(result.error)
                else -> Unit
            }
        }
    }

    /**************************************************************************************
     *
     * Helper
     *
     **************************************************************************************/
    /**
     * 清空所有輸入框的焦點
     */
    private fun clearAllFocus() {
        // Lists every input, both modes and all four fund-password boxes included; a new field
        // must be added here to lose focus on outside touches.
        binding.editInvite.clearFocus()
        binding.editAccount.clearFocus()
        binding.editPw.clearFocus()
        binding.editPwCheck.clearFocus()
        binding.editRealName.clearFocus()
        binding.editWithdrawalPwd1.clearFocus()
        binding.editWithdrawalPwd2.clearFocus()
        binding.editWithdrawalPwd3.clearFocus()
        binding.editWithdrawalPwd4.clearFocus()
        binding.editRegisterVerifyCode.clearFocus()
        binding.editRegisterPhoneCode.clearFocus()
        binding.editRegisterPhone.clearFocus()
        binding.editRegisterQq.clearFocus()
        binding.editRegisterMail.clearFocus()
        binding.editRegisterWechat.clearFocus()
        binding.editRegisterZalo.clearFocus()
        binding.editRegisterFacebook.clearFocus()
        binding.editRegisterWhatsapp.clearFocus()
        binding.editRegisterTelegram.clearFocus()
        binding.editFastInvite.clearFocus()
        binding.editFastRegisterPhone.clearFocus()
        binding.editFastRegisterPhoneOtp.clearFocus()
    }

    /**
     * 檢查所有輸入框的錯誤狀態並清除資金密碼欄位焦點
     */
    private fun clearInputFocus() {
        // Calls checkError on every custom field in both modes, so their error states are redrawn
        // before validateInputs reads isInputValid.
        binding.editInvite.checkError()
        binding.editAccount.checkError()
        binding.editPw.checkError()
        binding.editPwCheck.checkError()
        binding.editRealName.checkError()

        // The fund-password boxes have no rules, so they only lose focus here.
        binding.editWithdrawalPwd1.clearFocus()
        binding.editWithdrawalPwd2.clearFocus()
        binding.editWithdrawalPwd3.clearFocus()
        binding.editWithdrawalPwd4.clearFocus()

        binding.editRegisterVerifyCode.checkError()
        binding.editRegisterPhoneCode.checkError()
        binding.editRegisterPhone.checkError()
        binding.editRegisterQq.checkError()
        binding.editRegisterMail.checkError()
        binding.editRegisterWechat.checkError()
        binding.editRegisterZalo.checkError()
        binding.editRegisterFacebook.checkError()
        binding.editRegisterWhatsapp.checkError()
        binding.editRegisterTelegram.checkError()

        binding.editFastInvite.checkError()
        binding.editFastRegisterPhone.checkError()
        binding.editFastRegisterPhoneOtp.checkError()
    }

    /**
     * 切換模式
     * @param model: 0 一般模式
     *               1 快速註冊模式
     */
    private fun switchMode(model: Int) {
        // Stores the new mode first, so validateInputs and onRegisterSubmit use it. A value other
        // than 0 or 1 is stored without changing the layout.
        this.mode = model
        when (model) {
            0 -> {
                // 一般 Register
                binding.layoutNormalRegister.isVisible = true
                binding.layoutQuickRegister.isVisible = false
                binding.tvSwitchMode.text = getString(R.string.register_switch_to_quick)
                binding.tvNotCatchVerifyCode.isVisible = false
                binding.tvTitle.text = getString(R.string.register_normal_title)
                binding.layoutNormalBottom.isVisible = true
                binding.layoutQuickBottom.isVisible = false
            }

            1 -> {
                binding.layoutNormalRegister.isVisible = false
                binding.layoutQuickRegister.isVisible = true
                binding.tvSwitchMode.text = getString(R.string.register_switch_to_normal)
                binding.tvNotCatchVerifyCode.isVisible = true
                binding.tvTitle.text = getString(R.string.register_quick_title)
                binding.layoutNormalBottom.isVisible = false
                binding.layoutQuickBottom.isVisible = true
            }

        }
    }

    /**
     * 判斷資金密碼是否填齊
     */
    private fun isFundPwdComplete(): Boolean {
        // True only when all four boxes are non-empty; proceedRegister uses it to decide whether
        // to send a fund password at all.
        return binding.editWithdrawalPwd1.text.isNotEmpty() && binding.editWithdrawalPwd2.text.isNotEmpty() &&
                binding.editWithdrawalPwd3.text.isNotEmpty() && binding.editWithdrawalPwd4.text.isNotEmpty()
    }

    /**
     * 組合資金密碼
     */
    private fun getFundPwdText(): String {
        val textList = listOf(
            binding.editWithdrawalPwd1.text.toString(),
            binding.editWithdrawalPwd2.text.toString(),
            binding.editWithdrawalPwd3.text.toString(),
            binding.editWithdrawalPwd4.text.toString()
        )
        // Concatenates the four boxes in order with no separator.
        return textList.joinToString("")
    }


    /**
     * 以手機號碼與簡訊驗證碼送出快速註冊
     */
    private fun loginWithPassword() {
        val phone = binding.editFastRegisterPhone.getContent().trim()
        val otp = binding.editFastRegisterPhoneOtp.getContent().trim()

        // The result is handled in observeRegisterResult, which opens BindingAccountActivity on
        // success.
        userViewModel.phoneRegister(phone, otp)
    }

    private fun loginQuick() {
        val token = JPushInterface.getRegistrationID(applicationContext)
        // Guest login sends loginSrc 2, the JPush registration ID and the installed versionName,
        // or an empty string when the package info gives none.
        val input = LoginInput()
            .setLoginSrc(2)
            .setDeviceSn(token)
            .setAppVersion(
                packageManager?.getPackageInfo(packageName, 0)?.versionName ?: ""
            )

        // The result is handled in observeGuestLogin.
        userViewModel.guestLogin(input)
    }


    private fun onRegisterSubmit() {
        binding.btnRegister.quickClick()
        when (mode) {
            0 -> {
                // The captcha dialog is used only when both the system and the registration
                // captcha switches are on. Otherwise proceedRegister runs directly with an empty
                // ticket.
                val isOpenCaptcha = AppConfigManager.isEnableSystemCaptcha && AppConfigManager.isEnableRegCaptcha
                if (isOpenCaptcha && mode == 0) {
                    if (validateInputs())
                        showCaptchaDialog()
                } else {
                    if (validateInputs())
                        proceedRegister()
                }
            }

            // Quick mode validates the invite, phone and OTP fields, then sends phoneRegister.
            1 -> {
                if (validateInputs())
                    loginWithPassword()
            }
        }
    }

    /**
     * 發送OTP倒數計時
     */
    private fun startCountdown() {
        try {
            // Any running timer is cancelled first, so repeated successful sends never leave two
            // timers ticking.
            stopCountdown()
            binding.tvSendSms.isVisible = false
            // The config value is parsed as an integer; null, unparseable or negative values fall
            // back to 60, and then 1 is added for the immediate first tick. For example "30" gives
            // 31 and the label shows 30s down to 1s, while "0" gives 1 and the first tick restores
            // the resend button.
            val lockTime = (AppConfigManager.appConfig.smsResendButtonLockTime?.toIntOrNull()?.takeIf { it > -1 } ?: 60) + 1
            var sec = lockTime
            val timer = Timer()
            resendTimer = timer
            // Runs at once and then every second on the Timer's own thread; each tick switches to
            // the UI thread before touching views.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        // Post-decrement: the comparison uses the value before decrementing and
                        // the label shows the value after. With lockTime 61, the first tick shows
                        // 60s and the tick that sees 1 ends the countdown.
                        if (sec-- > 1) {
                            binding.tvCountdown.text = "${sec}s"
                        } else {
                            // Cancels the timer, then brings back the send button with the resend
                            // label and clears the countdown text.
                            stopCountdown()
                            binding.tvSendSms.isVisible = true
                            binding.tvSendSms.setText(R.string.register_resend)
                            binding.tvCountdown.text = null
                        }
                    }
                }
            }, 0, 1_000)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * With no timer running, it only sets the field to null again.
     */
    private fun stopCountdown() {
        resendTimer?.cancel()
        resendTimer = null
    }

    private fun navigateAfterRegister() {
        when {
            // Stackable pages just finish back to the caller. Otherwise, with quick register on
            // and no completed phone binding, the bind-phone dialog is offered; in every other
            // case home opens with is_login_extra true.
            isActivityStackable -> finish()

            AppConfigManager.appConfig.enableQuickRegister == "1" && !bindingSuccess -> showQuickRegisterDialog()

            else -> startPage(
                NavPage.Main.Home(),
                Bundle(bundleOf("is_login_extra" to true))
            )
        }
    }

    /**
     * 快速註冊確認彈窗
     */
    private fun showQuickRegisterDialog() {
        // The dialog has an empty title. Confirming opens the phone verification page and
        // cancelling finishes this activity; setCanceledOnTouchOutside lets an outside touch
        // cancel it too.
        val dialog = ConfirmDialog(this)
        dialog.apply {
            setTitleText("")
            setMessage(getString(R.string.register_bind_phone_tip))
            setOnConfirmClickListener {
                openPhoneVerify()
                dismiss()
            }
            setCancelListener {
                closeActivity()
                dismiss()
            }
            setCanceledOnTouchOutside(true)
        }
        confirmDialog = dialog
        dialog.show()
    }


    /**
     * 手機綁定 Result
     */
    private fun handleBindingResult(result: ActivityResult) {
        // Only RESULT_OK with data counts. A missing bindingSuccessReturn extra reads as false,
        // and then nothing happens.
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                bindingSuccess = data.getBooleanExtra("bindingSuccessReturn", false)
                Log.d(
                    "RegisterNewActivity",
                    "showBindingActivity resultLauncher: isBindingAccountPageSuccess: $bindingSuccess"
                )
                // bindingSuccess is already true here, so navigateAfterRegister skips the bind
                // dialog and either finishes or opens home.
                if (bindingSuccess) {
                    setLoginSuccess(true)
                    navigateAfterRegister()
                    showToast(getString(R.string.register_success))
                }
            }
        }
    }

    /**
     * 退出註冊頁面
     */
    private fun closeActivity() {
        finish()
    }

    /**
     * 返回：回到主頁面
     * 快速註冊且尚未綁定時，顯示確認彈窗
     */
    private fun handleBackNavigation() {
        // With an active login, a LogoutEvent is posted on the default EventBus before the page is
        // left.
        if (LoginManager.isLogin) {
            // 通知登出
            EventBus.getDefault().post(LogoutEvent())
        }
        when {
            isActivityStackable -> finish()

            else -> {
                // Non-stackable pages open home first. Then, with quick register on and no
                // binding, the bind dialog is shown on this still-open activity; otherwise the
                // activity finishes.
                openPage(NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
                if (AppConfigManager.appConfig.enableQuickRegister == "1" && !bindingSuccess)
                // 顯示是否要繼續註冊的彈窗
                    showQuickRegisterDialog()
                else
                    finish()
            }
        }
    }

    private fun observeGuestLogin() {
        userViewModel.guestLoginResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = result.data
                        if (data == null) {
                            guestLoginError(ErrorOutput())
                            return@collectIn
                        }
                        // Stores the login data and the token, empty when missing, opens home,
                        // then restarts ChatService: it is always stopped, and started again only
                        // when chat auto-login is on.
                        if (data.isSuccess) {
                            Log.i("RegisterNewActivity", "遊客登入成功!!!")
                            // 儲存用戶登入資訊至記憶體
                            UserDataManager.setLoginData(data.t)
                            LoginManager.saveToken(data.t?.token ?: "")
                            // 進入主頁面
                            startPage(
                                NavPage.Main.Home(),
                                Bundle(bundleOf("is_login_extra" to true))
                            )

                            // Service
                            stopService(
                                Intent(
                                    this@NewRegisterActivity,
                                    ChatService::class.java
                                )
                            )
                            if (AppConfigManager.isChatAutoLoginIsOpen) {
                                startService(Intent(this@NewRegisterActivity, ChatService::class.java))
                            }
                        } else {
                            // Any non-success response goes to guestLoginError with the server
                            // message, which gets the default text when null or empty.
                            guestLoginError(ErrorOutput(data.message))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Exceptions map to an empty message, which guestLoginError replaces with
                        // the default text.
                        guestLoginError(ErrorOutput(""))
                    }
                }

                is RepoApiResult.Error -> guestLoginError(result.error)
            }
        }
    }

    /**
     * 快速註冊結果
     */
    private fun observeRegisterResult() {
        userViewModel.phoneRegisterResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    val data = result.data
                    // Success needs both data and isSuccess; otherwise the response's errorOutput,
                    // or a blank ErrorOutput, is shown.
                    if (data != null && data.isSuccess) {
                        // Same invite rule as proceedRegister, but the typed value comes from the
                        // quick-mode invite field.
                        val (invitationCode, superId) = if (agentInfo.superUserID.isEmpty()
                            && agentInfo.inviteCode.isEmpty()
                        ) {
                            Pair(
                                binding.editFastInvite.getContent().trim(),
                                binding.editFastInvite.getContent().trim()
                            )
                        } else {
                            Pair(
                                if (agentInfo.inviteCode.isNotEmpty() && agentInfo.superUserID.isNotEmpty()) {
                                    ""
                                } else agentInfo.inviteCode,
                                agentInfo.superUserID
                            )
                        }
                        // 註冊成功，進入綁定頁面
                        val intent = Intent(
                            this@NewRegisterActivity,
                            BindingAccountActivity::class.java
                        ).apply {
                            putExtra("phone", binding.editFastRegisterPhone.getContent().trim())
                            putExtra("invite_code", invitationCode)
                            putExtra("super_id", superId)
                        }
                        // Launched through bindingLauncher, so handleBindingResult learns whether
                        // binding finished.
                        bindingLauncher.launch(intent)
                    } else {
                        showError(result.data?.errorOutput ?: ErrorOutput())
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(result.error)
                    // For these two error codes the OTP field is cleared and a new code must be
                    // typed; other codes leave it as it is.
                    when (result.error.code) {
                        1333 -> binding.editFastRegisterPhoneOtp.setContent("")
                        1334 -> binding.editFastRegisterPhoneOtp.setContent("")
                    }
                }
            }
        }
    }

    /**
     * 驗證碼圖片
     */
    private fun observeValidCodeImage() {
        userViewModel.validCodeResult().collectIn(this) { result ->
            when (result) {
                // Loading swaps the image for a progress bar; success and failure both swap it
                // back.
                RepoApiResult.Loading -> {
                    binding.ivVerifyCode.isVisible = false
                    binding.pbVerifyCode.isVisible = true
                }

                is RepoApiResult.Success -> {
                    try {
                        val data = result.data
                        if (data == null) {
                            showValidCodeError(ErrorOutput())
                            return@collectIn
                        }
                        if (data.success == true) {
                            Log.i("RegisterNewActivity", "獲取 驗證碼圖示 成功'!!!")
                            // The identity is stored before the image is decoded, so it is kept
                            // even if decoding throws; a null t gives an empty identity.
                            validIdentity = data.t?.identity ?: ""
                            // The img string from the response is turned into a bitmap by
                            // BitmapUtils.decode.
                            val bitmap = BitmapUtils.decode(data.t?.img)
                            binding.ivVerifyCode.setImageBitmap(bitmap)
                            binding.ivVerifyCode.isVisible = true
                            binding.pbVerifyCode.isVisible = false
                        } else {
                            showValidCodeError(ErrorOutput(data.msg))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showValidCodeError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> showValidCodeError(result.error)
            }
        }
    }

    private fun observeSendSms() {
        userViewModel.sendSmsResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = result.data
                        if (data == null) {
                            smsError(ErrorOutput())
                            return@collectIn
                        }
                        // success must be exactly true, so null counts as failure. On success the
                        // resend countdown starts and a toast with the SMS icon appears.
                        if (data.success == true) {
                            Log.d("RegisterNewActivity", "==> 獲取手機驗證碼 成功!!!")
                            // 倒數計時
                            startCountdown()
                            ToastUtils.show(
                                this@NewRegisterActivity,
                                getString(R.string.register_sms_sent),
                                R.drawable.ic_toast_sms
                            )
                        } else {
                            smsError(data.errorOutput)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        smsError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> smsError(result.error)
            }
        }
    }

    private fun observeRegisterAccount() {
        userViewModel.registerResult().collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = result.data
                        if (data == null) {
                            registerAccountError(ErrorOutput())
                            return@collectIn
                        }
                        // Registration logs the user in directly: login data and token are saved
                        // and login success is flagged before navigation and the toast.
                        if (data.isSuccess) {
                            Log.d("RegisterNewActivity", "==> 註冊帳號 成功!!! 直接登入")
                            // 儲存用戶登入資訊至記憶體
                            UserDataManager.setLoginData(data.t)
                            LoginManager.saveToken(data.t?.token)

                            setLoginSuccess(true)
                            navigateAfterRegister()
                            // 註冊成功
                            showToast(getString(R.string.register_success))
                        } else {
                            registerAccountError(data.errorOutput)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The exception message is copied into msg and may be null.
                        val output = ErrorOutput()
                        output.msg = e.message
                        registerAccountError(output)
                    }
                }

                is RepoApiResult.Error -> registerAccountError(result.error)
            }
        }
    }

    private fun observeAccountCheck() {
        userViewModel.checkAccountResult().collectIn(this) { result ->
            if (result is RepoApiResult.Success) {
                Log.d("RegisterNewActivity", "==> 註冊帳號檢查 成功!!!")
                try {
                    // result.data pairs the checked name with the response. Only a response with
                    // success == true updates checkedAccount; other successes leave it unchanged.
                    val output = result.data?.second
                    if (output != null && output.success == true) {
                        checkedAccount = result.data?.first ?: ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (result is RepoApiResult.Error) {
                Log.e("RegisterNewActivity", "==> 註冊帳號檢查 失敗!!!")
                // An Error clears checkedAccount, so the account-exists rule stops matching any
                // name.
                checkedAccount = ""
            }
        }
    }

    /**
     * 套用面板樣式
     */
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Colors come from the skin config as strings; toColorInt throws IllegalArgumentException
        // for any value Color.parseColor cannot read.
        val config = SkinManager.getInstance().getLoginRegisterUIConfig()
        // The page background is an online resource from the login_register set.
        binding.bg.loadImage(
            OnlineResourceManager.onlineRes(res = "login_register", drawableName = "bg_view")
        )

        // 註冊按鈕
        SkinManager.getInstance().setButtonBackground(
            binding.btnRegister,
            config.submitButton.cornerRadius,
            config.submitButton.background.isGradient,
            config.submitButton.background.monoColor,
            config.submitButton.background.gradientDirection,
            config.submitButton.background.gradientColors
        )
        // 註冊按鈕文本顏色
        binding.btnRegister.setTextColor(config.submitButton.textColor.toColorInt())

        // 技術支持按鈕背景
        SkinManager.getInstance().setButtonBackground(
            binding.clRegisterServiceBtn,
            config.customerButton.cornerRadius,
            config.customerButton.background.isGradient,
            config.customerButton.background.monoColor,
            config.customerButton.background.gradientDirection,
            config.customerButton.background.gradientColors
        )
        // 技術支援圖片(客服icon)
        binding.ivCskh.loadImage(
            OnlineResourceManager.onlineRes(res = "login_register", drawableName = "cksh")
        )
        // 技术支持按鈕文本顏色
        binding.tvRegisterService.setTextColor(config.customerButton.textColor.toColorInt())
        // 直接登入文字顏色
        binding.tvGoToLoginHint.setTextColor(config.botton.register.goToLoginTextColor.toColorInt())
        // 直接登入按鈕文字顏色
        binding.tvGoToLogin.setTextColor(config.botton.register.goToLoginButtonTextColor.toColorInt())
        // 主標題顏色
        binding.tvTitle.setTextColor(config.titleColor.toColorInt())

        // Every custom field in both modes gets its own border drawable; the four fund-password
        // boxes are not styled here.
        applyEditBackground(binding.editInvite, config)
        applyEditBackground(binding.editAccount, config)
        applyEditBackground(binding.editPw, config)
        applyEditBackground(binding.editPwCheck, config)
        applyEditBackground(binding.editRegisterMail, config)
        applyEditBackground(binding.editRegisterWechat, config)
        applyEditBackground(binding.editRegisterQq, config)
        applyEditBackground(binding.editRegisterZalo, config)
        applyEditBackground(binding.editRegisterFacebook, config)
        applyEditBackground(binding.editRegisterWhatsapp, config)
        applyEditBackground(binding.editRegisterTelegram, config)
        applyEditBackground(binding.editRegisterVerifyCode, config)
        applyEditBackground(binding.editRealName, config)
        applyEditBackground(binding.editRegisterPhone, config)
        applyEditBackground(binding.editRegisterPhoneCode, config)
        applyEditBackground(binding.editFastRegisterPhoneOtp, config)
        applyEditBackground(binding.editFastRegisterPhone, config)
        applyEditBackground(binding.editFastInvite, config)
    }

    private fun applyEditBackground(editText: NewCustomRegisterEditText, loginUIConfig: LoginRegisterUIConfig) {
        val drawable = GradientDrawable().apply {
            mutate()
            // Corner radius is 4 dp converted with the screen density, so 12 px at density 3.0;
            // the stroke uses the configured border width and the selected-state border color.
            cornerRadius = 4 * DisplayUtils.getDensity()
            setStroke(loginUIConfig.inputField.register.borderWidth, loginUIConfig.inputField.register.selected.borderColor.toColorInt())
        }
        editText.setSelectItemBG(drawable)
    }



    /**
     * 先交由視窗分派觸控事件，未處理時再交給 onTouchEvent
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Mirrors Activity.dispatchTouchEvent but leaves out onUserInteraction: the window's views
        // get the event first, and onTouchEvent sees it only when no view consumed it.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }

        return onTouchEvent(ev)
    }

    /**
     * The system back key and the toolbar arrow both end in handleBackNavigation.
     * super.onBackPressed is never called, so that method alone decides whether the page finishes.
     */
    override fun onBackPressed() {
        handleBackNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so no timer task posts UI updates after the activity is destroyed.
        stopCountdown()
        // Calls release on the quick-mode OTP field as the activity is torn down.
        binding.editFastRegisterPhoneOtp.release()
    }
}
