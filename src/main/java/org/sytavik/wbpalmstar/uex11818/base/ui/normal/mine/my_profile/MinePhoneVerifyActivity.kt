/*
 * Runs a screen where the user enters a phone number and a four-digit one-time code, asks for the
 * code, then binds the number to the account. onCreate sets up both input fields with their
 * validators, the right drawer and its skin fragment, then starts collecting two view-model result
 * streams. Confirm runs every field check and only then calls bindPhone. A successful bind stores
 * the number, sets the activity result, refreshes user info and leaves through navigateBackOrHome.
 * The back button, the system back press and a LogoutEvent also leave through navigateBackOrHome,
 * which goes to home only when the launch extra is 1468.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile
import hx.ActivityBindingFactory
import hx.BindingMode

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.EditText

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import bt.AppComponent
import viewmodel.UserViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMinePhoneVerifyBinding

import java.util.ArrayList
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateProfileEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.edittext.CustomRegisterEditText

import app.base.BaseActivity

import ss.DeviceInfo
import app.common.NavigationHelper as NavigationUtil
import ss.OtpHelper
import ss.RadioGroupUtil
import app.common.ToastUtils

import wm.BetResultResources
import res.IdResources
import wm.StringRes

import yj.ColorResolver
import ext.collectOnLifecycle
import yj.defaultCommit

import delegate.LazyBinding
import delegate.getValue

import tip.SkinFragment
import app.appearance.ThemeManager as AppearanceManager
import en.PhonePatterns

class MinePhoneVerifyActivity : BaseActivity() {

    /**
     * Launch source read from the "phoneVerifyFromType" extra in onCreate, with the same 1467
     * default; navigateBackOrHome compares it against 1468.
     */
    private var phoneVerifyFromType = 1467

    /**
     * Fields checked by validateInputs, in the order setupViews adds them: phone first, then OTP.
     */
    private val phoneFields = ArrayList<CustomRegisterEditText>()

    // ========== Lazy ViewModel + ViewBinding ==========
    private val appComponentFactory = AppComponent.viewModelFactory()

    /**
     * Built on first access, which happens after onCreate starts, so the ViewModelProvider gets a
     * created activity as its owner.
     */
    private val userViewModelLazy = LazyBinding { _: MinePhoneVerifyActivity ->
        ViewModelProvider(this, appComponentFactory)[UserViewModel::class.java]
    }

    /**
     * First touched by setContentView(binding.root) in onCreate; every later binding access reuses
     * this one inflated instance.
     */
    private val bindingLazy = LazyBinding { _: MinePhoneVerifyActivity ->
        ActivityBindingFactory.create(
            this,
            ActivityMinePhoneVerifyBinding::class.java,
            BindingMode.INFLATE
        )
    }

    private val userViewModel: UserViewModel by userViewModelLazy
    private val binding: ActivityMinePhoneVerifyBinding by bindingLazy

    // ========== init ==========

    private fun setupPhoneField() {
        binding.editVerifyPhone.apply {
            setIcon(BetResultResources.ic_phone)
            setTitle(getString(StringRes.phone_title))
            setHint(getString(StringRes.phone_hint))
            addValidator({ text -> text.isEmpty() }, getString(StringRes.field_required))

            // 手機格式檢查
            val appearanceManager = AppearanceManager
            // Under the "ph" theme the number may be up to 11 digits and must match phRegex;
            // otherwise it may be up to 10 digits and must match defaultRegex. Each has its own
            // error text.
            val isCare = appearanceManager.currentTheme() == "ph"
            val maxLength = if (isCare) 11 else 10
            val errorMsg: Int = if (isCare) StringRes.phone_format_error_ph else StringRes.phone_format_error
            val pattern: Regex = if (isCare) PhonePatterns.phRegex() else PhonePatterns.defaultRegex()
            setMaxLenght(maxLength)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // Validators return true when the text is wrong, so this one flags any text that the
            // chosen pattern does not fully match.
            addValidator(
                { text ->
                    !pattern.matches(text)
                },
                getString(errorMsg)
            )

            setTextWatcherEvent {
                // OTP 已發送狀態下，依手機號碼檢查結果切換發送按鈕
                if (binding.editPhoneOtp.isOtpSent()) {
                    // isOtpSent() holds while the send button is shown and not counting down. Then
                    // every edit to the phone field re-runs its checks, and the send button is
                    // enabled only while the number is valid.
                    setOtpEnabled(!checkError())
                }
            }
            // fieldListener is a property initialised when the activity is constructed, so it is
            // already set here even though it is declared further down.
            setMListener(fieldListener)
            phoneFields.add(binding.editVerifyPhone)
        }
    }

    private fun setupOtpField() {
        binding.editPhoneOtp.apply {
            setIcon(BetResultResources.ic_otp)
            setTitle(getString(StringRes.otp_title))
            setHint(getString(StringRes.otp_hint))
            setMaxLenght(4)
            setEndButtonText(getString(StringRes.send_otp))
            // The send button starts disabled and grey; in this screen only setOtpEnabled, called
            // from the phone field's watcher, turns it back on.
            setEndButtonEnableColor(false)
            setEndButtonEnable(false)
            // Any length other than exactly 4 is an error, so "123" and an empty field both show
            // the required-field message.
            addValidator({ text -> text.length != 4 }, getString(StringRes.field_required))
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setMListener(fieldListener)
            phoneFields.add(binding.editPhoneOtp)
        }
    }

    /** 初始化輸入欄位 */
    private fun setupViews() {
        setupPhoneField()
        setupOtpField()
    }

    /** 清除焦點 */
    private fun clearEditFocus() {
        binding.editVerifyPhone.clearFocus()
        binding.editPhoneOtp.clearFocus()
    }

    private fun setupClickListeners() {
        // 設定返回上一頁
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // 開啟或關閉右側抽屜
        binding.btnMenu.setOnClickListener {
            hideKeyboard(this)
            // Toggles the drawer. A GameMenuRefreshEvent is posted only when opening it, so
            // subscribers refresh just before the drawer shows.
            if (binding.drawerLayout.isDrawerOpen(binding.rightDrawer)) {
                binding.drawerLayout.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.rightDrawer)
            }
        }
    }

    private fun setupConfirmButton() {
        // 設定確認按鈕
        binding.btnConfirm.setOnClickListener {
            if (validateInputs()) {
                // Both values are trimmed so that leading or trailing spaces are not sent to
                // bindPhone.
                userViewModel.bindPhone(
                    binding.editVerifyPhone.content.trim().toString(),
                    binding.editPhoneOtp.content.trim().toString()
                )
            }
        }
    }

    private fun setupBottomFragment() {
        try {
            val layoutId = IdResources.skin_fragment_container
            val name = SkinFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            // Looks the fragment up by its class name so a fragment the manager already holds is
            // shown again rather than added a second time.
            val existing = fragmentManager.findFragmentByTag(name) as? SkinFragment
            val fragment = existing ?: SkinFragment.newInstance()
            fragmentManager.defaultCommit(fragment, name, false, null) {
                if (existing != null) {
                    show(fragment)
                } else {
                    add(layoutId, fragment, name)
                }
            }
            fragment.setOnCloseListener {
                binding.drawerLayout.closeDrawers()
            }
            // 設定右側抽屜寬度為螢幕寬度
            binding.rightDrawer.layoutParams.width = DeviceInfo.getScreenWidth()

        } catch (e: Exception) {
            // Any exception here is printed and swallowed, so the screen still opens; steps after
            // the failing line, such as the drawer width, are then skipped.
            e.printStackTrace()
        }
    }

    // ========== 表單驗證 ==========

    /** 驗證表單欄位是否填寫正確 */
    private fun validateFields() {
        // 驗證手機號輸入框
        binding.editVerifyPhone.checkError()
        // 驗證驗證碼輸入框
        binding.editPhoneOtp.checkError()
    }

    /** 檢查所有輸入選單是否符合需求 */
    private fun validateInputs(): Boolean {
        // Runs checkError on both fields so that each can show its own message before the validity
        // pass.
        validateFields()
        // 檢查是否錯誤
        phoneFields.forEach {
            if (!it.isValid()) {
                return false
            }
        }
        return true
    }

    private fun navigateBackOrHome() {
        // Only 1468 sends the user to the home page with is_login_extra set to true; any other
        // value takes the normal back action through super, which skips this override and so
        // cannot loop.
        if (phoneVerifyFromType == 1468) {
            NavigationUtil.navigate(
                this, NavPage.Main.Home(), Bundle(bundleOf("is_login_extra" to true))
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        navigateBackOrHome()
    }

    /** 監聽 [手機號] 綁定結果 */
    private fun observeVerifyResult() {
        userViewModel.bindPhoneResult().collectOnLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)

                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)

                    // A response can arrive as Success yet report failure in its body; a null body
                    // takes the failure branch, and a null errorOutput becomes an empty
                    // ErrorOutput.
                    if (result.data?.isSuccess() == true) {
                        // The number is read from the field when the result arrives, not from the
                        // request that was sent.
                        savePhone(binding.editVerifyPhone.content.trim().toString())

                        userViewModel.refreshUserInfo()

                        // 提示手機號綁定成功
                        ToastUtils.show(this, getString(StringRes.phone_bind_success))

                        navigateBackOrHome()
                    } else {
                        showApiError(result.data?.errorOutput ?: ErrorOutput())
                        // Codes 1333 and 1334 both clear the OTP field so the user has to enter a
                        // new code; other failure codes keep it.
                        if (result.data?.code == 1333) {
                            binding.editPhoneOtp.setContent("")
                        } else if (result.data?.code == 1334) {
                            binding.editPhoneOtp.setContent("")
                        }
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showApiError(result.error)
                    if (result.error.code == 1333) {
                        binding.editPhoneOtp.setContent("")
                    } else if (result.error.code == 1334) {
                        binding.editPhoneOtp.setContent("")
                    }
                }
            }
        }
    }

    private fun observeUserInfo() {
        val tag = "MinePhoneVerifyAct"
        userViewModel.userInfoResult().collectOnLifecycle(this) { result ->
            when(result) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    val data = result.data
                    if (data?.success == true) {
                        Log.i(tag, "獲取 用户信息 成功!!!")
                        // Tells subscribers to reload every part of the profile after the refresh
                        // that a successful bind starts.
                        EventBus.getDefault().post(UpdateProfileEvent(UpdateProfileEvent.Type.ALL))
                    } else {
                        Log.i(tag, "獲取 用户信息 失敗!!!${data?.errorOutput?.msg}")
                    }
                }

                is RepoApiResult.Error -> {
                    Log.i(tag, "獲取 用户信息 失敗!!!${result.error.msg}")
                    loadingDialog.setShowing(false)
                }
            }
        }
    }

    // ========== 共用方法 ==========

    private fun sendOtp() {
        OtpHelper.sendOtp(
            this,
            binding.editVerifyPhone.content.trim().toString()
        ) {
            Log.d("MinePhoneVerifyAct", "otpSend: ")
            binding.editPhoneOtp?.startCountdown() // 開始倒數計時
        }
    }

    // ========== 覆寫方法 ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        phoneVerifyFromType = intent.getIntExtra("phoneVerifyFromType", 1467)

        setupClickListeners()
        setupViews()
        setupBottomFragment()
        setupConfirmButton()
        clearEditFocus()

        observeVerifyResult()

        observeUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 離開頁面前停止計數器
        binding.editPhoneOtp.stopCountdown()
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it can navigate directly when a
     * logout is posted from any thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        Log.i("BaseActivity", "LogoutEvent")
        navigateBackOrHome()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Resource names are built from the skin style in lower case; Locale.ROOT keeps the result
        // the same on every device locale, so "Blue" always becomes "skin_bar_blue".
        ColorResolver.setSkinBackground(binding.toolBar, "skin_bar_${skinStyle.lowercase(Locale.ROOT)}")
        ColorResolver.setSkinBackground(binding.btnConfirm, "skin_button_capsule_shape_${skinStyle.lowercase(Locale.ROOT)}")
    }

    // ========== Field監聽事件 ==========

    private val fieldListener = object : CustomRegisterEditText.Listener {
        override fun onError(errorMessage: String) {
        }

        override fun onEditTextClick(edittext: EditText) {
            RadioGroupUtil.showSoftInput(this@MinePhoneVerifyActivity, edittext)
        }

        override fun onIconClick() {
        }

        /** 點擊驗證碼欄位的發送按鈕時發送 OTP */
        override fun onEndButtonClick(editView: CustomRegisterEditText) {
            // Both fields share this listener, so the id check makes only the OTP field's button
            // send a code.
            if (editView.id == binding.editPhoneOtp.id) {
                Log.d("MinePhoneVerifyAct", "onEndButtonClick: edit_phone_otp click")
                sendOtp()
            }
        }
    }

    companion object

    // Keeps the verified number and hands it back to the profile screen, which shows it as verified.
    private fun savePhone(phone: String) {
        val userInfo = UserDataManager.userInfo
        // The changed object is written back through the userInfo setter rather than left only as
        // a changed local.
        userInfo.validPhone = phone
        UserDataManager.userInfo = userInfo
        // Callers that read the result must use the "bindingPhoneNumberReturn" key.
        setResult(RESULT_OK, Intent().putExtra("bindingPhoneNumberReturn", phone))
    }

    private fun showApiError(error: ErrorOutput) {
        showError(error)
    }

    private fun setOtpEnabled(isEnable: Boolean) {
        binding.editPhoneOtp.apply {
            // Colour and enabled state are always set together so that the button never looks
            // active while it is disabled.
            setEndButtonEnableColor(isEnable)
            setEndButtonEnable(isEnable)
        }
    }
}
