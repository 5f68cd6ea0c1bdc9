/*
 * Lets a signed-in user change either the login password or the fund password on one screen,
 * chosen by two tabs that set page and reconfigure the three password fields. Typing sets
 * per-field flags. Losing focus or pressing confirm runs validateAll, whose validators share
 * pwdError and errorString so that a single message shows in tvError. A passing submit encrypts
 * the old and new passwords, adds the OTP when phone validation is on, and sends the request that
 * matches page through UserViewModel. observeResult then routes the result to finishUpdate or
 * onUpdateFailed. Once the OTP dialog reports a sent code, a coroutine countdown locks the resend
 * button.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.change_password

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityUpdatepwdBinding
import delegate.LazyBinding
import delegate.getValue
import app.dialog.ConfirmDialog
import dialogs.OtpDialog
import yj.ColorResolver
import yj.DispatcherProvider
import yj.FragmentUtils
import ext.collectOnLifecycle
import extensions.countdown
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdateFundPwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdatePwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import res.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tip.SkinFragment
import app.common.JumpUtil as AgentWebNavigator
import ss.ButtonAnimator
import ss.DeviceInfo
import ss.EncryptUtils
import app.common.NavigationHelper as NavigationUtil
import ss.RadioGroupUtil
import app.common.ToastUtils
import hx.ActivityBindingFactory
import hx.BindingMode
import bt.AppComponent
import viewmodel.UserViewModel

/**
 * Form state lives in plain fields on the activity, so a tab switch must go through
 * resetInputFields to keep the flags, pwdError and errorString in line with the now-empty fields.
 */
class UpdatePWDActivity : BaseActivity(){

    companion object{
        /**
         * lazy over ResendLockTimeProvider reads the config once per process, on first use; a
         * later change to smsResendButtonLockTime is not picked up here.
         */
        private val resendLockTime = lazy(ResendLockTimeProvider)
        fun resendLockSeconds(): Int = resendLockTime.value
    }
    /**
     * Built through ViewModelProvider with the AppComponent factory, so the instance is scoped to
     * this activity's ViewModelStore.
     */
    private val userViewModel: UserViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity -> ViewModelProvider(this, factory)[UserViewModel::class.java] }
    }

    /**
     * onCreate passes binding.root to setContentView before any other method touches a view.
     */
    private val binding: ActivityUpdatepwdBinding by BindingMode.INFLATE.let { mode ->
        LazyBinding { _: ComponentActivity -> ActivityBindingFactory.create(this, ActivityUpdatepwdBinding::class.java, mode) }
    }

    /**
     * Each flag turns true on any text change of its field, including setText from code, and is
     * cleared only in resetInputFields; while isFirst is true, a validator skips its field until
     * that field's flag is set.
     */
    private var oldPwdFlag = false
    private var newPwdFlag = false
    private var confirmPwdFlag = false
    private var otpFlag = false
    private var isFromRegister: Boolean = false
    /**
     * Stays true until the first confirm press. validateForSubmit sets it false so every validator
     * runs regardless of the flags, and only resetInputFields sets it back.
     */
    private var isFirst: Boolean = true
    /**
     * The running resend countdown; startCountdown replaces it and onDestroy cancels it.
     */
    private var job: Job? = null
    /**
     * The OTP dialog currently shown; it is cleared when the dialog closes or reports a sent code.
     */
    private var dialog: OtpDialog?=null
    // 改密页状态
    private var page: PwdPage = PwdPage.LOGIN_PWD

    /**
     * Kind of the most recent failure. Each validator writes errorString only while pwdError holds
     * one of its own kinds, which lets a fixed field clear its own message without wiping another
     * field's message.
     */
    enum class PwdError {
        OTP_INVALID,
        OLD_PWD_EMPTY,
        NEW_PWD_EMPTY,
        NEW_PWD_ERROR,
        CONFIRM_PWD_EMPTY,
        CONFIRM_PWD_ERROR,
        MUST_NOT_SAME,
        /**
         * NULL means no failure has been recorded since the last reset; a passing validator never
         * sets it back to NULL.
         */
        NULL
    }

    // 密碼錯誤
    private var pwdError: PwdError = PwdError.NULL
    /**
     * Text shown in tvError; an empty value means the form passes, which is what validateForSubmit
     * checks.
     */
    private var errorString: String = ""

    //登入密碼最大長度
    private var maxPwdLength: Int = 20
    //資金密碼最大長度
    private var maxFundPwdLength: Int = 4

    /**
     * Each value's ordinal doubles as the update_pw intent extra read in handleIntentExtra: 0
     * opens the login tab and 1 opens the fund tab.
     */
    enum class PwdPage {
        LOGIN_PWD,
        BANK_PWD
    }

    /**
     * Runs only after validateForSubmit passes. The confirm field is checked locally and is never
     * sent.
     */
    private fun submit() {
        when (page) {
            PwdPage.LOGIN_PWD -> {
                // Old and new passwords are both passed through EncryptUtils.encrypt; the OTP is
                // sent as typed, or as an empty string when phone validation is off.
                val pwdInfo = UpdatePwdNewInput()
                    .setUserId(UserDataManager.getLoginData().userId)
                    .setPlatformId(UserDataManager.getLoginData().platformId)
                    .setOldPassword(EncryptUtils.encrypt(binding.etOldPwd.getText().toString()))
                    .setNewPassword(EncryptUtils.encrypt(binding.etNewPwd.getText().toString()))
                    .setOtp(if (AppConfigManager.isEnableValidPhone) binding.etOtp.text.toString() else "")
                userViewModel.updateLoginPassword(pwdInfo)
            }

            // Built from the same fields as the login branch, but as UpdateFundPwdNewInput and
            // sent through updateFundPassword.
            PwdPage.BANK_PWD -> {
                val bankInfo = UpdateFundPwdNewInput()
                    .setUserId(UserDataManager.getLoginData().userId)
                    .setPlatformId(UserDataManager.getLoginData().platformId)
                    .setOldPassword(EncryptUtils.encrypt(binding.etOldPwd.getText().toString()))
                    .setNewPassword(EncryptUtils.encrypt(binding.etNewPwd.getText().toString()))
                    .setOtp(if (AppConfigManager.isEnableValidPhone) binding.etOtp.text.toString() else "")
                userViewModel.updateFundPassword(bankInfo)
            }
        }
    }


    /**
     * Coming from registration hides the menu button and the tab strip, so the user stays on
     * whichever page handleIntentExtra or the default leaves.
     */
    private fun setupViews() {
        binding.btnMenu.visibility = if (isFromRegister) View.GONE else View.VISIBLE
        binding.blockTab.visibility = if (isFromRegister) View.GONE else View.VISIBLE
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.btnMenu.setOnClickListener {
            hideKeyboard(this)
            // The menu button toggles the right drawer; GameMenuRefreshEvent is posted only when
            // opening it.
            if (binding.drawerLayout.isDrawerOpen(binding.layoutRight)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.layoutRight)
            }
        }
    }

    /**
     * Each tab handler sets page first, then reconfigures hints, input types, length filters and
     * masking, and finally clears the form, so validation runs against the new page's rules.
     */
    private fun setupClickListeners() {
        binding.tabLoginPwd.setOnClickListener {
            page = PwdPage.LOGIN_PWD

            binding.etOldPwd.hint = getString(R.string.str_enter_current_login_password_tip)
            binding.etNewPwd.hint = getString(R.string.str_enter_new_login_password_tip)
            binding.etConfirmPwd.hint = getString(R.string.str_enter_confirm_new_password_tip)

            // One shared filter array caps all three fields at maxPwdLength (20) characters.
            val filter = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPwdLength))
            binding.etOldPwd.filters = filter
            binding.etNewPwd.filters = filter
            binding.etConfirmPwd.filters = filter

            // typeface and transformationMethod are assigned after inputType, so the fields end up
            // masked in the default font.
            binding.etOldPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            binding.etNewPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            binding.etConfirmPwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

            binding.etNewPwd.typeface = Typeface.DEFAULT
            binding.etNewPwd.transformationMethod = PasswordTransformationMethod()
            binding.etConfirmPwd.typeface = Typeface.DEFAULT
            binding.etConfirmPwd.transformationMethod = PasswordTransformationMethod()
            binding.etOldPwd.typeface = Typeface.DEFAULT
            binding.etOldPwd.transformationMethod = PasswordTransformationMethod()

            // Clears the text and flags so the new page starts with no errors shown.
            resetInputFields()
        }
        binding.tabFundPwd.setOnClickListener {
            page = PwdPage.BANK_PWD
            Log.e("UpdatePWDActivity", "UserDataManager.getUserInfo().updatePayPw = " + UserDataManager.getUserInfo().updatePayPw)
            // 更新新/確認提示文字
            binding.etNewPwd.hint = getString(R.string.str_enter_new_fund_password_tip)
            binding.etConfirmPwd.hint = getString(R.string.str_enter_confirm_new_funds_password_tip)

            // updatePayPw decides what the old-password field asks for. A value of 1 means the
            // current login password, as text of up to 20 characters; null or any other value
            // means the current numeric fund password of up to 4 digits.
            val updatePayPw = UserDataManager.getUserInfo().updatePayPw
            if (updatePayPw == null || updatePayPw != 1) {
                binding.etOldPwd.run {
                    hint = getString(R.string.str_enter_current_fund_password_tip)
                    inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                    setMaxEms(maxFundPwdLength)
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxFundPwdLength))
                }
            } else {
                binding.etOldPwd.run {
                    hint = getString(R.string.str_enter_current_fund_login_password_tip)
                    inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPwdLength))
                }
            }

            // New and confirm fields take at most maxFundPwdLength (4) numeric characters, which
            // fits the exact-length check in validateNewPwd.
            val filter = arrayOf<InputFilter>(InputFilter.LengthFilter(maxFundPwdLength))
            binding.etNewPwd.filters = filter
            binding.etConfirmPwd.filters = filter
            binding.etNewPwd.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            binding.etConfirmPwd.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)

            binding.etNewPwd.typeface = Typeface.DEFAULT
            binding.etNewPwd.transformationMethod = PasswordTransformationMethod()
            binding.etConfirmPwd.typeface = Typeface.DEFAULT
            binding.etConfirmPwd.transformationMethod = PasswordTransformationMethod()
            binding.etOldPwd.typeface = Typeface.DEFAULT
            binding.etOldPwd.transformationMethod = PasswordTransformationMethod()

            resetInputFields()
        }

        // 送出按鈕
        binding.btnConfirm.setOnClickListener {
            // validateForSubmit also refreshes tvError and the field frames, so a failed press
            // shows the message without sending anything.
            if (validateForSubmit()) {
                submit()
            }
        }
    }

    /**
     * Must run after setupClickListeners because it fires the tab handlers with performClick, and
     * each handler also resets the form.
     */
    private fun handleIntentExtra() {
        try {
            // Without the extra no tab handler runs, so the fields keep the layout's own hints and
            // filters while page stays LOGIN_PWD.
            if (intent.hasExtra("update_pw")) {
                val value = intent.getIntExtra("update_pw", 0)
                // A value other than the two ordinals matches no branch: page is left unchanged
                // and only the log line runs.
                when (value) {
                    PwdPage.LOGIN_PWD.ordinal -> {
                        binding.tabLoginPwd.performClick()
                        ToastUtils.show(this, "请更新登录密码")
                    }
                    PwdPage.BANK_PWD.ordinal -> {
                        binding.tabFundPwd.performClick()
                        ToastUtils.show(this, "请设置提现密码")
                    }
                }
                Log.d("UpdatePWDActivity", "PwdPage: ${page.name}")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A SkinFragment found under its class-name tag is shown again; otherwise a new one is added
     * to rightContainer. Either way, its close listener closes the drawer.
     */
    private fun showSkinFragment() {
        try {
            val containerId = R.id.rightContainer
            val tag = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val foundFragment = fragmentManager.findFragmentByTag(tag) as? SkinFragment
            val skinFragment: SkinFragment

            if (foundFragment != null) {
                skinFragment = foundFragment
                FragmentUtils.defaultCommit(fragmentManager, skinFragment, tag, false, null) {
                    show(skinFragment)
                }
            } else {
                skinFragment = SkinFragment.newInstance()
                FragmentUtils.defaultCommit(fragmentManager, skinFragment, tag, false, null) {
                    add(containerId, skinFragment, tag)
                }
            }

            skinFragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }

            // The right drawer is widened to the full screen width reported by DeviceInfo.
            binding.layoutRight.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The first reset and the registration prefill both run before the watchers are attached, so
     * neither marks a field as typed; a prefilled old password is only checked once the user edits
     * it or presses confirm.
     */
    @SuppressLint("SetTextI18n")
    private fun setupInputs() {
        // 默認按鈕/樣式狀態
        resetInputFields()

        // 啟用手機驗證時顯示 OTP 欄位
        if (AppConfigManager.isEnableValidPhone) {
            // The OTP row appears only when phone validation is on; the same setting gates
            // validateOtp in validateAll and the OTP value in submit.
            binding.containerVerifyOtp.visibility = View.VISIBLE
            binding.dividerVerifyOtp.visibility = View.VISIBLE
        }

        // 如果來自註冊流程，預設自動帶入登入密碼
        if (isFromRegister) {
            binding.etOldPwd.setText(UserDataManager.getLoginData().password)
        }

        // 逐一失焦觸發校驗
        binding.etOldPwd.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateAll() }
        // Losing focus on any field validates the whole form, not just that field; fields whose
        // flag is still false are skipped until the first confirm press.
        binding.etNewPwd.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateAll() }
        binding.etConfirmPwd.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateAll() }
        binding.etOtp.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateAll() }

        // Opening this dialog is the only path that leads to startCountdown.
        binding.tvSendOtp.setOnClickListener { view ->
            ButtonAnimator.animateClick(view)
            showOtpDialog()
        }

        // watcher：記錄是否已輸入
        binding.etOldPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Set on any change, so deleting back to empty still counts as typed and will
                // report the empty error.
                oldPwdFlag = true
            }
        })

        binding.etNewPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                newPwdFlag = true
            }
        })

        binding.etConfirmPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                confirmPwdFlag = true
            }
        })

        binding.etOtp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                otpFlag = true
            }
        })

        binding.tvContentToService.setOnClickListener {
            ButtonAnimator.animateClick(binding.tvContentToService)
            AgentWebNavigator.openService(this)
        }
    }

    /**
     * Runs once at startup and again on each tab switch.
     */
    private fun resetInputFields() {
        // 清空文字與紅框（未校驗）
        binding.etOldPwd.setText("")
        // setError(true) calls the extension at the end of the file and restores the normal frame
        // rather than marking an error.
        binding.etOldPwd.setError(true)

        binding.etNewPwd.setText("")
        binding.etNewPwd.setError(true)

        binding.etConfirmPwd.setText("")
        binding.etConfirmPwd.setError(true)

        binding.etOtp.setText("")
        binding.etOtp.setError(true)

        // 重置文字變更旗標
        oldPwdFlag = false
        // The flags are reset after the setText calls above because those calls fire the watchers,
        // which would otherwise mark every field as typed.
        newPwdFlag = false
        confirmPwdFlag = false
        otpFlag = false
        // With isFirst back to true, the fresh form shows no errors until fields are edited.
        isFirst = true
        pwdError = PwdError.NULL
        errorString = ""
        binding.tvError.visibility = View.GONE
    }

    /**
     * Validators run in a fixed order and a failing one overwrites errorString, so the last
     * failure wins: an empty old field beats same-as-old, which beats the new-password checks,
     * then confirm, then OTP. Example: with the old field empty and a mismatched confirm,
     * CONFIRM_PWD_ERROR and its message are set first, then validateOldPwd sets OLD_PWD_EMPTY and
     * replaces the message, so only the empty-field error shows.
     */
    private fun validateAll() {
        if (AppConfigManager.isEnableValidPhone) {
            validateOtp()
        }
        validateConfirmPwd()
        validateNewPwd()
        validateSameAsOld()
        validateOldPwd()

        // errorString may come from this run or an earlier one; a validator clears it only when
        // pwdError still names its kind and its field now passes.
        if (errorString.isEmpty()) {
            binding.tvError.visibility = View.GONE
        } else {
            binding.tvError.visibility = View.VISIBLE
            binding.tvError.text = errorString
        }
    }

    /**
     * Returns true only when errorString ends up empty. Because isFirst is false, every validator
     * runs even on untouched fields, so a blank form fails on the empty old field.
     */
    private fun validateForSubmit(): Boolean {
        isFirst = false
        validateAll()
        return errorString.isNullOrEmpty()
    }

    private fun validateSameAsOld() {
        // Skipped only while isFirst is true and either the old or the new field is untouched. The
        // check applies to the login page only; on the fund page errorMsg is always empty.
        if (!(oldPwdFlag && newPwdFlag) && isFirst) {
            return
        }
        val errorMsg = if (page == PwdPage.LOGIN_PWD &&
            binding.etNewPwd.text.toString() == binding.etOldPwd.text.toString()
        ) {
            pwdError = PwdError.MUST_NOT_SAME
            getString(R.string.str_error_prefix) + resources.getString(R.string.str_pwd_same_as_old)
        } else {
            ""
        }

        // On a pass, the new field's frame is restored only if this check had flagged it, so a
        // frame set just before by validateNewPwd is left as it is.
        if (errorMsg.isEmpty()) {
            if (pwdError == PwdError.MUST_NOT_SAME) {
                binding.etNewPwd.setError(true)
            }
        } else {
            binding.etNewPwd.setError(false)
        }

        // Example: on the login page, old and new both set to abc123 record MUST_NOT_SAME and its
        // message; once they differ, errorMsg is empty and, with pwdError still MUST_NOT_SAME, the
        // message is cleared.
        if (pwdError == PwdError.MUST_NOT_SAME) {
            errorString = errorMsg
        }
    }

    private fun validateConfirmPwd() {
        if (!confirmPwdFlag && isFirst) {
            return
        }
        // Emptiness is checked before the match, so an empty confirm field reports the empty
        // message even when the new field is empty too.
        val isEmpty = binding.etConfirmPwd.text?.isEmpty()!!
        val errorMsg = when {
            isEmpty -> {
                val s = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_cannot_be_empty)
                pwdError = PwdError.CONFIRM_PWD_EMPTY
                s
            }
            binding.etNewPwd.text.toString() != binding.etConfirmPwd.text.toString() -> {
                val s = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_confirm_pwd_not_match)
                pwdError = PwdError.CONFIRM_PWD_ERROR
                s
            }
            else -> ""
        }

        // The frame follows this field's own result even when errorString is left to another
        // validator.
        binding.etConfirmPwd.setError(errorMsg.isEmpty())
        if (pwdError == PwdError.CONFIRM_PWD_ERROR || pwdError == PwdError.CONFIRM_PWD_EMPTY) {
            errorString = errorMsg
        }
    }

    /**
     * Login passwords must be 6 to 20 characters and fund passwords exactly 4. These bounds are
     * literals here, separate from maxPwdLength and maxFundPwdLength, which only drive the input
     * filters.
     */
    private fun validateNewPwd() {
        if (!newPwdFlag && isFirst) {
            return
        }
        var errorMsg = ""
        when (page) {
            PwdPage.LOGIN_PWD -> {
                errorMsg = if (binding.etNewPwd.text?.isEmpty()!!) {
                    val s = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_cannot_be_empty)
                    pwdError = PwdError.NEW_PWD_EMPTY
                    // Example: abc12 has length 5, outside 6..20, so it fails with
                    // str_login_pwd_length_error.
                    s
                } else if (binding.etNewPwd.text.toString().length in 6..20) {
                    ""
                } else {
                    val s = resources.getString(R.string.str_login_pwd_length_error)
                    pwdError = PwdError.NEW_PWD_ERROR
                    s
                }
            }

            PwdPage.BANK_PWD -> {
                errorMsg = when {
                    binding.etNewPwd.text?.isEmpty()!! -> {
                        val s = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_cannot_be_empty)
                        pwdError = PwdError.NEW_PWD_EMPTY
                        s
                    }
                    // Example: 123 fails with the fund length message, while 1234 passes.
                    binding.etNewPwd.text.toString().length == 4 -> ""
                    else -> {
                        val s = resources.getString(R.string.str_fund_pwd_length_error)
                        pwdError = PwdError.NEW_PWD_ERROR
                        s
                    }
                }
            }
        }
        binding.etNewPwd.setError(errorMsg.isEmpty())
        if (pwdError == PwdError.NEW_PWD_ERROR || pwdError == PwdError.NEW_PWD_EMPTY) {
            errorString = errorMsg
        }
    }

    /**
     * Both pages apply the same rule here: the old field only has to be non-empty.
     */
    private fun validateOldPwd() {
        if (!oldPwdFlag && isFirst) {
            return
        }
        var errorMsg = ""
        when (page) {
            PwdPage.LOGIN_PWD, PwdPage.BANK_PWD -> {
                val pwd = binding.etOldPwd.text
                if (pwd.isNullOrEmpty()) {
                    errorMsg = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_cannot_be_empty)
                    pwdError = PwdError.OLD_PWD_EMPTY
                }
            }
        }
        binding.etOldPwd.setError(errorMsg.isEmpty())
        if (pwdError == PwdError.OLD_PWD_EMPTY) {
            errorString = errorMsg
        }
    }

    private fun validateOtp() {
        if (!otpFlag && isFirst) {
            return
        }
        // Elvis binds tighter than <, so a null text counts as 0. Fewer than 4 characters fails,
        // and the message reuses the cannot-be-empty text even for a partly typed code such as
        // 123.
        val errorMsg = if (binding.etOtp.text?.length ?: 0 < 4) {
            val s = resources.getString(R.string.str_error_prefix) + resources.getString(R.string.str_cannot_be_empty)
            pwdError = PwdError.OTP_INVALID
            s
        } else {
            ""
        }

        binding.etOtp.setError(errorMsg.isEmpty())
        if (pwdError == PwdError.OTP_INVALID) {
            errorString = errorMsg
        }
    }

    /**
     * Loading shows the loading overlay; Success and Error close it through finishUpdate or
     * onUpdateFailed; any other state is ignored.
     */
    private fun observeResult() {
        userViewModel.updatePwdResult.collectOnLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> finishUpdate(result)
                is RepoApiResult.Error -> onUpdateFailed(result.error)
                else -> {}
            }
        }
    }

    /**
     * A null body is treated as a failure with a default ErrorOutput, a body whose isSuccess is
     * false shows its errorOutput, and an exception during handling is shown with its message.
     */
    private fun finishUpdate(baseResult: RepoApiResult.Success<BaseResponseData>) {
        try {
            loadingDialog.setShowing(false) //關閉loading蒙版
            val baseResponseData: BaseResponseData? = baseResult.data
            if (baseResponseData == null) {
                onUpdateFailed()
                return
            }
            if (baseResponseData.isSuccess) {
                Log.i("UpdatePWDActivity", "修改密碼成功!!!")
                //相應處理
                when (page) {
                    // A login password change ends the screen right after the toast.
                    PwdPage.LOGIN_PWD -> {
                        ToastUtils.show(this@UpdatePWDActivity, getString(R.string.str_update_login_pwd_success))
                        finish()
                    }

                    PwdPage.BANK_PWD -> {
                        val message = getString(R.string.str_update_fund_pwd_success)
                        // A fund password change waits on the confirm dialog, which either
                        // finishes the activity or navigates home.
                        showConfirmDialog(message)
                        // Resetting updatePayPw to 0 makes the next fund tab ask for the numeric
                        // fund password as the old one.
                        UserDataManager.getUserInfo().updatePayPw = 0
                    }
                }

                return
            }
            onUpdateFailed(baseResponseData.errorOutput)
        } catch (ex: Exception) {
            ex.printStackTrace()
            onUpdateFailed(ErrorOutput(ex.message))
        }
    }

    /**
     * Every failure path in this class ends here, so the loading overlay is closed before
     * showError displays error.msg.
     */
    private fun onUpdateFailed(error: ErrorOutput = ErrorOutput()) {
        Log.e("UpdatePWDActivity", "修改密碼失敗!!!")
        loadingDialog.setShowing(false) //關閉loading蒙版
        val message = error.msg
        showError(message)
    }


    /**
     * The dialog is built through its no-argument constructor and gets the user's validPhone as
     * its phone argument.
     */
    private fun showOtpDialog() {
        val params = bundleOf("phone" to UserDataManager.getUserInfo().validPhone)
        val otpDialog = OtpDialog::class.java.getConstructor().newInstance().apply {
            arguments = params
        }

        otpDialog.setListener(object : OtpDialog.Listener {
            override fun onClose() {
                otpDialog.dismiss()
                dialog = null
            }

            // A sent code enables the confirm button, closes the dialog and starts the resend
            // lock.
            override fun onOtpSent() {
                binding.btnConfirm.isEnabled = true
                otpDialog.dismiss()
                dialog = null
                Log.d("UpdatePWDActivity", "otpSend: ")
                startCountdown()

                ToastUtils.show(
                    this@UpdatePWDActivity,
                    otpDialog.getString(R.string.str_otp_sent),
                    R.drawable.icon_img_successful
                )
            }
        })
        otpDialog.show(supportFragmentManager, null)
        dialog = otpDialog
    }

    /**
     * Touching outside does not dismiss it; its confirm button navigates to Main.Home when coming
     * from registration and otherwise finishes the activity.
     */
    private fun showConfirmDialog(dialogMessage: String) {
        try {
            val dialog = ConfirmDialog(this)
            dialog.setTitleText(null)
            dialog.setMessage(dialogMessage)
            dialog.setNegativeText(null)
            dialog.setOnConfirmClickListener {
                dialog.dismiss()
                if (isFromRegister) {
                    NavigationUtil.navigate(this@UpdatePWDActivity, NavPage.Main.Home())
                } else {
                    finish()
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Order matters: isFromRegister is read before setupViews and setupInputs use it, the content
     * view is set before any view is touched, and the tab listeners and watchers exist before
     * handleIntentExtra clicks a tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFromRegister = intent?.getBooleanExtra("isFromRegister", false) ?: false
        setContentView(binding.root)
        setupViews()
        showSkinFragment()
        setupClickListeners()
        setupInputs()
        handleIntentExtra()
        observeResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a countdown still running when the screen goes away.
        job?.cancel()
        job = null
    }

    /**
     * 重發 OTP 按鈕倒數計時
     */
    private fun startCountdown() {
        // Cancelling first keeps a single countdown running even when a code is sent again.
        job?.cancel()
        job = lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
            // One tick is added because updateCountdownUi shows remainValue minus 1: with the
            // default of 60, a remainValue of 61 shows 60, and 0 re-enables the button.
            val total = resendLockSeconds() + 1
            countdown(total) { remainValue ->
                withContext(Dispatchers.Main) {
                    // View updates are switched onto the main dispatcher.
                    updateCountdownUi(remainValue)
                }
            }
        }
    }

    /**
     * The button is enabled only at zero, where it shows the send label again; its text colour and
     * background follow the enabled state just set.
     */
    private fun updateCountdownUi(remainValue: Int) {
        binding.tvSendOtp.run {
            isEnabled = remainValue == 0
            text = if (remainValue == 0) {
                getString(R.string.str_send_otp)
            } else {
                (remainValue - 1).toString()
            }
            setTextColor(ContextCompat.getColor(context, if (isEnabled) R.color.alpha10 else R.color.otp_text_disabled))
            setBackgroundResource(if (isEnabled) R.drawable.bg_otp_button else R.drawable.bg_otp_button_alpha)

            if (remainValue == 0) {
                RadioGroupUtil.show(binding.reserPasswordInfo)
                RadioGroupUtil.show(binding.tvContentToService)

            }
        }
    }

    /**
     * Use to refresh skin
     */
    @SuppressLint("RestrictedApi", "SoonBlockedPrivateApi")
    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from skinStyle. Most are lowercased with Locale.ROOT, but the
        // tab block uses skinStyle as given. Example: Blue gives skin_bar_blue and
        // skinAccentBlueSelect.
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.blockTab, "skinAccent${skinStyle}Select")

        // Both tabs get the same colour state list, resolved from
        // skin_select_game_count_text_effect_ plus the lowercased style.
        binding.tabLoginPwd.setTextColor(
            ContextCompat.getColorStateList(
                AppearanceManager.context,
                ColorResolver.getResourceId(
                    this,
                    "color",
                    "skin_select_game_count_text_effect_${skinStyle.lowercase(Locale.ROOT)}"
                )
            )
        )

        binding.tabFundPwd.setTextColor(
            ContextCompat.getColorStateList(
                AppearanceManager.context,
                ColorResolver.getResourceId(
                    this,
                    "color",
                    "skin_select_game_count_text_effect_${skinStyle.lowercase(Locale.ROOT)}"
                )
            )
        )
        ColorResolver.setSkinBackground(binding.btnConfirm, "skin_button_capsule_shape_${skinStyle.lowercase(Locale.ROOT)}")
    }


    /**
     * EventBus 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        // Runs on the main thread, as the Subscribe annotation requests, and closes this screen on
        // any logout.
        Log.i("UpdatePWDActivity", "LogoutEvent")
        finish()
    }

}

// Marks the field as passing (the normal frame) or failing (the red error frame).
private fun EditText.setError(valid: Boolean) {
    // Passing true draws bg_pwd_input and false draws bg_pwd_input_error; the Boolean parameter
    // keeps this apart from EditText's own setError(CharSequence).
    setBackgroundResource(if (valid) R.drawable.bg_pwd_input else R.drawable.bg_pwd_input_error)
}
