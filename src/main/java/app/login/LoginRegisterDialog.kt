package app.login

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import base.BaseDialogFragment

import cn.jpush.android.api.JPushInterface

import com.fuzh.vnsx3.vnsxv3.R

import com.fuzh.vnsx3.vnsxv3.databinding.DialogLoginRegisterBinding

import delegate.ViewBindingProperty2
import delegate.getValue

import display.DensityUtils

import ss.EncryptUtils
import ext.getColorByName as getSkinColor
import fx.load
import ext.collectWithLifecycle as observe
import ext.setMargins
import ext.setSize
import ext.setSkinBackground
import ext.setImageByName as setSkinImage
import extensions.setTextColorByName as setTextColorSkin

import app.base.ErrorDisplayHost

import image.ImageRequestOptions

import input.InputFieldHelper

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText

import app.common.AppsFlyerEvents
import app.common.ClickTracker
import app.common.ImageDecoder
import app.common.NavigationHelper
import app.common.ToastUtils
import fx.ViewUtils

import app.account.AppViewModelFactory
import viewmodel.MainViewModel
import viewmodel.UserViewModel
import themed.ThemedDialogFragment
import themed.setThirdChannelBinding

/**
 * Layout sizes go through the private dp() helper, so every spacing value scales with the screen
 * density.
 */
class LoginRegisterDialog : ThemedDialogFragment() {

    /**
     * Set in onCreateView. Any read through binding before that throws a NullPointerException
     * because of the !! in the getter.
     */
    private var _binding: DialogLoginRegisterBinding? = null
    private val binding get() = _binding!!

    /**
     * 登入結果
     */
    private fun observeLogin() {
        // Success with a true isSuccess() stores the user and navigates away. Every other outcome
        // (failed output, null data, an exception while handling, or Error) ends in
        // showLoginErrorMsg, which also clears the loading flag.
        userViewModel.loginResult.observe(this) { result ->
            when (result) {
                // Turns on the activity-wide loading flag; each later branch turns it off again.
                RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }
                is RepoApiResult.Success -> {
                    try {
                        // Cleared before handling the data, so an exception thrown below still
                        // leaves the loading flag off.
                        mainViewModel.setLoading(false)

                        (result).data?.let { output: LoginOutput ->
                            if (output.isSuccess()) {
                                // 走並到登入成功的流程
                                Log.i("VnFirstTimeLoginSettingsDialog", "==> 登入成功!!!")
                                // Must run before loginSuccessNavigate, so that UserDataManager
                                // and LoginManager hold the new data before the next screen opens.
                                setUserInfo(output.t)
                                loginSuccessNavigate()
                            }
                            else showLoginErrorMsg(output.errorOutput)
                        } ?: run {
                            // A Success with no data is treated as a failure. The default
                            // ErrorOutput is passed, so the message shown is whatever it holds by
                            // default.
                            showLoginErrorMsg(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure while handling the response is reported as a login error,
                        // using the exception's message.
                        showLoginErrorMsg(ErrorOutput(msg = e.message))
                    }
                }
                is RepoApiResult.Error -> {
                    // The repository error goes straight to the shared error display.
                    showLoginErrorMsg(result.error)
                }
            }
        }
    }

    /**
     * 註冊後的登入結果
     */
    private fun observeRegister() {
        // Registered from onCreateView, before binding exists. That works because none of its
        // branches touch binding: setUserInfo, loginSuccessNavigate and showRegisterErrorMsg only
        // use view models, managers and the activity.
        userViewModel.registerResult.observe(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }
                is RepoApiResult.Success -> {
                    try {
                        mainViewModel.setLoading(false)

                        (result).data?.let { output: LoginOutput ->
                            if (output.isSuccess()) {
                                Log.d("BaseActivity", "==> 註冊帳號 成功!!! 直接登入")
                                // 走並到「註冊成功(即登入成功)」的流程
                                setUserInfo(output.t)
                                loginSuccessNavigate()
                            }
                            // 進行到錯誤處理的流程
                            else showRegisterErrorMsg(output.errorOutput)
                        } ?: run {
                            showRegisterErrorMsg(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Same result as the constructor form used in the other observers: a
                        // default ErrorOutput that carries the exception message.
                        showRegisterErrorMsg(ErrorOutput().apply { msg = e.message })
                    }
                }
                is RepoApiResult.Error -> {
                    showRegisterErrorMsg(result.error)
                }
            }
        }
    }

    /**
     * 獲取 驗證碼圖示
     */
    private fun observeValidCode() {
        userViewModel.validCodeResult.observe(this) { result ->
            when (result) {
                RepoApiResult.Loading -> {
                    // Hides the code image and shows the spinner in the same place while a request
                    // is running; success or failure swaps them back.
                    binding.ivVerificationCode.visibility = View.GONE
                    binding.progressCode.visibility = View.VISIBLE
                }
                is RepoApiResult.Success -> {
                    try {
                        result.data?.let { output: ValidCodeOutput ->
                            if (output.success == true) {
                                // 走並到「獲取驗證碼成功」的流程
                                Log.i("VnFirstTimeLoginSettingsDialog", "獲取 驗證碼圖示 成功'!!!")

                                // Stored so the next getValidCode call and the login request refer
                                // to this image. If the response has no identity, an empty value
                                // is stored.
                                validIdentity = output.t?.identity ?: ""

                                // The image comes as encoded data in output.t.img and is decoded
                                // to a bitmap before being loaded with 4dp rounded corners.
                                val bitmap = ImageDecoder.decode(output.t?.img)
                                binding.ivVerificationCode.load(
                                    source = bitmap,
                                    options = ImageRequestOptions(4.dp())
                                )
                                binding.ivVerificationCode.visibility = View.VISIBLE
                                binding.progressCode.visibility = View.GONE

                            } else {
                                // 進行到「獲取驗證碼失敗」的流程
                                showValidCodeError(ErrorOutput(msg = output.msg))
                            }
                        } ?: run {
                            // Null data, a false success flag and exceptions all end in
                            // showValidCodeError, which shows the refresh-failed toast.
                            showValidCodeError(ErrorOutput())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showValidCodeError(ErrorOutput(msg = e.message))
                    }
                }
                is RepoApiResult.Error -> {
                    showValidCodeError(result.error)
                }
            }
        }
    }

    /**
     * Built with the activity as owner, so the loading flag set here is the same one that the
     * activity and its other fragments see.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty2 {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }
    /**
     * Scoped to this dialog and built with the shared AppViewModelFactory. Its result streams
     * therefore belong to this dialog instance only.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[UserViewModel::class.java] }
    }

    /**
     * 驗證碼所使用識別碼
     */
    private var validIdentity: String = ""

    /**
     * A null loginInfo saves an empty token. The complete-register event is sent on every
     * successful login as well as on registration, because both observers call this method.
     */
    private fun setUserInfo(loginInfo: LoginOutput.Data?) {
        UserDataManager.setLoginData(loginInfo)
        LoginManager.saveToken(loginInfo?.token ?: "")
        AppsFlyerEvents.logCompleteRegister(hashMapOf())
    }

    /**
     * Read from the app config only once per dialog instance; only the exact string "1" turns the
     * image code on.
     */
    val isValidCodeEnabled: Boolean by lazy {
        AppConfigManager.getAppConfig().enableValidCode == "1"
    }

    /**
     * Filled by the three setup methods; validateInputs walks the list in that order: account,
     * password, verification.
     */
    private val inputViews = mutableListOf<CustomEditText>()

    private val inputListener = object : CustomEditText.Listener {
        // Tapping a field hides the soft keyboard for that EditText, but only while the fragment
        // is attached to an activity.
        override fun onEditClick(edittext: EditText) {
            activity?.let { activity ->
                ViewUtils.hideKeyboard(activity, edittext)
            }

        }

        override fun onCustomEditClick(editView: CustomEditText) {
        }

        override fun onFocus(hasFocus: Boolean) {
            super.onFocus(hasFocus)
        }

        override fun onBlur(editView: CustomEditText) {
        }

        override fun onError(errorMessage: String) {
            binding
        }
    }

    /**
     * Called after the listeners are set up, so the dialog opens with no field focused.
     */
    private fun clearInputFocus() {
        binding.editId.clearFocus()
        binding.editPw.clearFocus()
        binding.editVerificationCode.clearFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // observeRegister is set up here, while observeLogin and observeValidCode are set up in
        // onViewCreated.
        setupWindow()
        observeRegister()

        // Turns off the system dim behind the dialog; applyStyles paints the root with a
        // translucent skin background instead.
        dialog?.window?.setDimAmount(0f)
        _binding = DialogLoginRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Styles are applied again on every resume, so skin colors and images are reloaded when the
     * user comes back to the dialog.
     */
    override fun onResume() {
        super.onResume()
        applyStyles(binding)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window is set up by super.onStart(); the layout then
        // fills the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

    }

    /**
     * Order matters: applyLayoutPadding creates and registers the fields before setupValidCode may
     * start a request, and the listeners are set before focus is cleared.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyLayoutPadding(binding)
        setupValidCode()

        setupClickListeners()
        clearInputFocus()

        observeValidCode()
        observeLogin()
    }

    /**
     * The first code request sends the current validIdentity, which is still the initial value
     * when the dialog first opens.
     */
    fun setupValidCode() {
        if (isValidCodeEnabled) {
            binding.layoutVerificationCode.visibility = View.VISIBLE
            userViewModel.getValidCode(ValidCodeInput().setLastIdentity(validIdentity))
        } else {
            binding.layoutVerificationCode.visibility = View.GONE
        }
    }

    /**
     * Has no enable check of its own; both refresh paths call it, and it passes the last identity
     * so the new image takes the place of the old one.
     */
    private fun requestValidCode() {
        userViewModel.getValidCode(ValidCodeInput().setLastIdentity(validIdentity))
    }

    /**
     * Sets the sizes and margins in density pixels, then prepares the three input fields.
     */
    fun applyLayoutPadding(binding: DialogLoginRegisterBinding) {
        binding.viewCard.setMargins(start = 39.dp(), end = 39.dp())
        binding.tvTitle.setPadding(12.dp(), 28.dp(), 12.dp(), 28.dp())

        binding.editId.setMargins(start = 59.dp(), end = 59.dp())
        binding.editPw.setMargins(start = 59.dp(), top = 12.dp(), end = 59.dp())
        binding.editVerificationCode.setMargins(top = 12.dp(), end = 8.dp())

        binding.tvSubmit.setSize(height = 40.dp())
        binding.tvSubmit.setMargins(start = 59.dp(), top = 24.dp(), end = 59.dp())
        binding.tvRegister.setPadding(12.dp(), 12.dp(), 12.dp(), 28.dp())

        binding.ivClose.setSize(24.dp(), 24.dp())
        binding.ivClose.setPadding(6.dp(), 6.dp(), 6.dp(), 6.dp())
        binding.ivClose.setMargins(top = 5.dp(), end = 5.dp())

        binding.ivVerificationCode.setSize(68.dp(), 28.dp())
        binding.ivVerificationCode.setMargins(end = 8.dp())
        binding.progressCode.setSize(68.dp(), 28.dp())
        binding.progressCode.setMargins(end = 8.dp())

        // 設定欄位
        setupAccountField()
        // Each setup call adds its field to inputViews, so how many times these run decides how
        // many entries validation checks.
        setupPasswordField()
        setupVerificationField()
    }

    /**
     * Validates account and password every time; the verification field is validated only when the
     * code is turned on.
     */
    fun prepareInputs(binding: DialogLoginRegisterBinding) {
        binding.editId.validate()
        binding.editPw.validate()
        if (isValidCodeEnabled) {
            binding.editVerificationCode.validate()
        }
    }

    /**
     * Clears the old value, sets the hint title and the style, limits input to 16 characters, and
     * attaches the shared listener.
     */
    private fun setupAccountField() {
        binding.editId.clearValue()
        binding.editId.setTitle(getString(R.string.ACCOUNT_HINT))
        binding.editId.setInputMaxLength(16)
        binding.editId.apply {
            InputFieldHelper.applyAccountStyle(this, context)
        }
        binding.editId.setMListener(inputListener)

        inputViews.add(binding.editId)
    }

    /**
     * Passes the open-eye and closed-eye icon names for the show/hide toggle; input is limited to
     * 20 characters.
     */
    private fun setupPasswordField() {
        binding.editPw.clearValue()
        binding.editPw.setPasswordToggleIcons("icon_eyes_open", "icon_eyes_closed")
        binding.editPw.setTitle(binding.editPw.context.getString(R.string.PASSWORD_HINT))
        binding.editPw.setInputMaxLength(20)
        binding.editPw.apply {
            InputFieldHelper.applyPasswordStyle(this, context)
        }
        binding.editPw.setMListener(inputListener)

        inputViews.add(binding.editPw)
    }

    /**
     * Limits input to 4 digits with the number keyboard. The field is set up even when the code is
     * off; only its layout is hidden.
     */
    fun setupVerificationField() {
        binding.editVerificationCode.clearValue()
        binding.editVerificationCode.setTitle(getString(R.string.VERIFICATION_HINT))
        binding.editVerificationCode.setInputMaxLength(4)
        binding.editVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER)
        binding.editVerificationCode.apply {
            InputFieldHelper.applyVerificationStyle(this, context)
        }
        binding.editVerificationCode.setMListener(inputListener)

        inputViews.add(binding.editVerificationCode)
    }

    /**
     * Runs validate() on the fields first, then stops at the first entry in inputViews whose
     * isValid() returns false.
     */
    private fun validateInputs(): Boolean {
        prepareInputs(binding)
        for (view in inputViews) {
            if (!view.isValid()) return false
        }
        return true
    }

    /**
     * Each drawable is a new GradientDrawable built with the current skin colors.
     */
    fun applyStyles(binding: DialogLoginRegisterBinding) {
        binding.root.setSkinBackground("transparent_black_60")

        binding.tvTitle.setTextColor("#CC000000".toColorInt())

        // viewCard 白色圓角 12dp
        binding.viewCard.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // GradientDrawable takes eight values here, an x and y radius for each corner in turn,
            // so all four corners are rounded by 12dp.
            setCornerRadii(
                floatArrayOf(12.dp(), 12.dp(), 12.dp(), 12.dp(), 12.dp(), 12.dp(), 12.dp(), 12.dp())
            )
            setColor("#FFFFFF".toColorInt())
        }

        // ivClose 圖標 close_2
        binding.ivClose.setSkinImage("close_2")

        // 驗證碼圖示：灰色圓角背景 4dp
        binding.ivVerificationCode.apply {
            setMargins(top = 8.dp(), end = 8.dp())
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadii(
                    floatArrayOf(4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp())
                )
                // If the skin color lookup returns null, the fallback 0 is a fully transparent
                // color int.
                setColor(context.getSkinColor("darker_gray") ?: 0)
            }
        }

        // 刷新驗證碼按鈕：尺寸、內邊距與主題色漸變背景
        binding.btnRefresh.apply {
            setSize(40.dp(), 40.dp())
            setPadding(10.dp(), 10.dp(), 10.dp(), 10.dp())
            setMargins(top = 3.dp())
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadii(
                    floatArrayOf(4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp())
                )
                // Both gradient stops read the same skinAccent color through addSkinColorSuffix.
                setGradientType(GradientDrawable.LINEAR_GRADIENT)
                setOrientation(GradientDrawable.Orientation.RIGHT_LEFT)
                setColors(
                    intArrayOf(
                        context.getSkinColor(addSkinColorSuffix("skinAccent")) ?: 0,
                        context.getSkinColor(addSkinColorSuffix("skinAccent")) ?: 0
                    )
                )
            }
        }

        binding.tvRegister.setTextColorSkin(addSkinColorSuffix("skinAccent"))

        // progressCode 設外邊距與灰色圓角背景
        binding.progressCode.apply {
            setMargins(top = 8.dp(), end = 8.dp())
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadii(
                    floatArrayOf(4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp(), 4.dp())
                )
                setColor(context.getSkinColor("darker_gray") ?: 0)
            }
        }

        // tvSubmit 8dp 圓角、漸變
        binding.tvSubmit.apply {
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadii(
                    floatArrayOf(8.dp(), 8.dp(), 8.dp(), 8.dp(), 8.dp(), 8.dp(), 8.dp(), 8.dp())
                )
                setGradientType(GradientDrawable.LINEAR_GRADIENT)
                setOrientation(GradientDrawable.Orientation.RIGHT_LEFT)
                setColors(
                    intArrayOf(
                        context.getSkinColor(addSkinColorSuffix("skinAccent")) ?: 0,
                        context.getSkinColor(addSkinColorSuffix("skinAccent")) ?: 0
                    )
                )
            }
            setTextColor("#FFFFFF".toColorInt())
        }
    }

    /**
     * The close button only dismisses; it does not touch userViewModel.
     */
    private fun setupClickListeners() {
        binding.tvRegister.setOnClickListener {
            onRegisterClick(it)
        }

        binding.btnRefresh.setOnClickListener { onRefreshClick(it) }

        binding.ivClose.setOnClickListener {
            dismiss()
        }

        binding.tvSubmit.setOnClickListener {
            onLoginClick(it)
        }

        binding.ivVerificationCode.setOnClickListener { view ->
            onCodeImageClick(view)
        }

    }

    /**
     * Tapping the code image is tracked and fetches a new code, the same as the refresh button.
     */
    private fun onCodeImageClick(view: View) {
        ClickTracker.track(view)

        requestValidCode()

    }

    private fun onRefreshClick(view: View) {
        ClickTracker.track(view)

        requestValidCode()

    }

    /**
     * 登入按鈕被點擊
     * 啟動登入程式
     */
    private fun onLoginClick(view: View) {
        // 執行欄位驗證
        if (validateInputs()) {
            // 身份識別
            val deviceSn = JPushInterface.getRegistrationID(requireContext())

            // App 版本獲取
            val version =
                context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionName ?: ""

            // Built only after validateInputs passes. It carries the device's push registration ID
            // and the app version name, which is empty when context is null.
            val loginInput = LoginInput().apply {
                account = binding.editId.getContent()
                // Only the password goes through EncryptUtils. The account is sent as typed.
                password = EncryptUtils.encrypt(binding.editPw.getContent())
                loginSrc = 2
                this.deviceSn = deviceSn
                appVersion = version
                // The identity is sent even when the image code is off; validCode is filled only
                // when it is on.
                validCodeIdentity = validIdentity
                if (isValidCodeEnabled) {
                    validCode = binding.editVerificationCode.getContent()
                }

                /**
                 * 帶入登入渠道參數(第三方登入功能使用的)
                 */
                thirdLoginChannelName = getThirdLoginChannelName()
                // Only google, facebook and telegram channels add a token. Any other channel name
                // sets thirdLoginChannelName alone.
                when (getThirdLoginChannelName()) {
                    "google" -> googleIdToken = getThirdLoginToken()

                    "facebook" -> facebookAccessToken = getThirdLoginToken()

                    "telegram" -> telegramAccessToken = getThirdLoginToken()

                }

            }
            // Applied after the apply block, so it runs on the fully built input before the login
            // request is sent.
            loginInput.setThirdChannelBinding()

            // 執行登入程序
            userViewModel.login(loginInput)
        }

    }

    private fun onRegisterClick(view: View) {
        // Taken at the start, so a detached fragment returns here, and the same activity's
        // fragment manager can show the next dialog after dismiss().
        val activity = activity ?: return

        if (AppConfigManager.enableThirdLoginAutoGenAccount()) {
            // 執行自動產生帳號的註冊程序
            val registerInput = RegisterInput().apply {
                loginSrc = 2
            }
            // The apply block sets deviceSn on registerInput directly, not on the value that
            // setThirdChannelBinding returns.
            registerInput.setThirdChannelBinding()
                .apply {
                    val deviceSn = JPushInterface.getRegistrationID(requireContext())
                    registerInput.deviceSn = deviceSn
                }

            /**
             * 帶入登入渠道參數(第三方登入功能使用的)
             */
            registerInput.thirdLoginChannelName = getThirdLoginChannelName()
            // Only facebook and google tokens are added here. A telegram channel sends its channel
            // name alone.
            when (getThirdLoginChannelName()) {
                "facebook" -> registerInput.facebookAccessToken = getThirdLoginToken()

                "google" -> registerInput.googleIdToken = getThirdLoginToken()

            }

            // Its result arrives in observeRegister, which was set up in onCreateView.
            userViewModel.register(registerInput, "A0014")

        } else {
            // 如果未啟用自動產生帳戶功能，導向開啟「第三方登入」的視窗
            dismiss()

            // 創建 RegisterDialogFragment（補全註冊資料的視窗）
            val loginDialog =
                RegisterDialogFragment.newInstance(
                    getThirdLoginChannelName().orEmpty(),
                    getThirdLoginToken().orEmpty(),
                    getParentDialog()
                )

            // 顯示對話框
            loginDialog.show(activity.supportFragmentManager, null)

        }

    }

    /**
     * 驗證碼獲取錯誤處理
     */
    private fun showValidCodeError(errorOutput: ErrorOutput) {

        Log.i("VnFirstTimeLoginSettingsDialog", "獲取 驗證碼圖示 失敗'!!! $errorOutput")

        // Posted to the view so the toast and view changes run on a later main-thread pass; if the
        // view is already gone, nothing runs.
        view?.post {
            refreshValidCodeImage()
        }
    }

    /**
     * 登入錯誤處理
     */
    private fun showLoginErrorMsg(error: ErrorOutput) {
        // Clears the loading flag, because the Error branch of observeLogin reaches this method
        // without doing so itself.
        mainViewModel.setLoading(false)
        showErrorMessage(error.msg)
    }

    /**
     * 註冊錯誤處理
     */
    private fun showRegisterErrorMsg(error: ErrorOutput) {
        // The error is shown only when the hosting activity implements ErrorDisplayHost; otherwise
        // it is only logged.
        mainViewModel.setLoading(false)
        Log.e("BaseActivity", "==> 註冊帳號 失敗!!! ")
        (requireActivity() as? ErrorDisplayHost)?.showError(error.msg)
    }

    /**
     * 登入成功後
     */
    private fun loginSuccessNavigate() {
        // Closes this dialog and whatever getParentDialog() returns, then goes to the home page
        // with is_login_extra set to true.
        dismiss()
        getParentDialog()?.dismiss()

        NavigationHelper.navigate(
            context,
            NavPage.Main.Home(),
            bundleOf("is_login_extra" to true)
        )
    }

    /**
     * Clears the bitmap and shows the empty image box, so the user can tap it to try again.
     */
    private fun refreshValidCodeImage() {
        ToastUtils.show(context, getString(R.string.REFRESH_FAILED))
        binding.ivVerificationCode.apply {
            setImageBitmap(null)
            visibility = View.VISIBLE
        }

        binding.progressCode.visibility = View.GONE
    }

    /**
     * Converts a dp value to pixels in the requested number type;
     * Int and Long results round values between 0 and 1 up to 1.
     */
    private inline fun <reified T : Number> Number.dp(): T {
        // Example: with density 2.75, 12.dp<Float>() gives 33.0. The target type T comes from the
        // call site, so inside floatArrayOf it returns Float.
        val px = toFloat() * DensityUtils.getDensity()
        val value: Number = when (T::class) {
            Float::class -> px
            Double::class -> px.toDouble()
            // Keeps small positive sizes visible: 0.3dp at density 1 gives 0.3px, which becomes 1.
            // Zero stays 0, and negative values are rounded without any clamping.
            Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt()
            Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong()
            else -> throw IllegalStateException("Type not supported")
        }
        // Any T other than Float, Double, Int or Long never gets this far, because the else branch
        // throws IllegalStateException.
        return value as T
    }

    companion object
}
