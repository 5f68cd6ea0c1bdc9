/*
 * Builds a full-screen registration form shown after a third-party sign-in and sends the collected
 * details to the server through shared view models. onViewCreated lays out and configures every
 * field, starts collectors for the code image, SMS, captcha ticket, account check and registration
 * results, and asks for the first code image when enabledFlag is set. Submitting validates every
 * registered field, may route through a captcha dialog whose ticket is then attached, and builds a
 * RegisterInput from the fields the app configuration enables. The code-image reply supplies
 * identity, which is reused as validCodeIdentity and as the last identity on refresh. A successful
 * registration stores the login, closes this dialog and the callback dialog, and opens the home
 * page.
 */
package app.login

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.graphics.toColorInt
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.common.ImageDecoder
import app.common.InputFilters
import app.common.ToastUtils
import app.common.navigateTo as jump
import app.dialog.BirthdayPickerDialog
import app.dialog.CustomDialog
import app.home3.DrawableRes
import base.ThemeStyleBase
import cn.jpush.android.api.JPushInterface
import com.fuzh.vnsx3.vnsxv3.R
import common.FieldValidator
import com.fuzh.vnsx3.vnsxv3.databinding.DialogRegisterBinding
import delegate.ViewBindingProperty2
import delegate.ViewModelDelegate
import delegate.getValue
import display.DensityUtils
import ext.launchCollect
import ext.loadImage
import ext.setMargins
import ext.setSize
import ext.setSize as setSizeOptional
import ext.setSkinBackground
import fx.CoroutineLauncher
import fx.IoDispatcher
import fx.ResourceUtils
import fx.ViewUtils
import fx.load
import image.ImageRequestOptions as RoundCornerTransform
import input.InputFieldHelper
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.setInviteCodeParameter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CaptchaVerifyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckExistAccountOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaDialog
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.StringResources
import ss.EncryptUtils
import themed.ThemedDialogFragment
import themed.setThirdChannelBinding
import viewmodel.CaptchaViewModel
import viewmodel.MainViewModel
import viewmodel.UserViewModel
import wm.StringRes

// Scales a dp value by the screen density and converts it to the requested number type.
// Positive values below one pixel become one pixel for Int and Long.
private inline fun <reified T : Number> Number.dp(): T {
    // For example, at density 2.75, 12.dp<Int>() gives 33f, rounded to 33, while 0.3.dp<Int>()
    // gives 0.825f, which is lifted to 1f before rounding.
    val px = toFloat() * DensityUtils.density()
    // The branch is picked from the reified type argument, so each unchecked cast matches the
    // value built in that branch; any other Number type, such as Short, throws.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> MathUtils.roundToInt(if (px > 0.0f && px < 1.0f) 1.0f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0.0f && px < 1.0f) 1.0f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Dialog that collects the additional registration details after a third-party login.
 */
class RegisterDialogFragment : ThemeStyleBase() {

    /**
     * Nullable holder for the inflated form; getBinding asserts it is non-null, so any call before
     * onCreateView throws NullPointerException.
     */
    private var binding: DialogRegisterBinding? = null

    /** The form; set from onCreateView on. */
    private fun getBinding(): DialogRegisterBinding = binding!!
    /**
     * Scoped to the shared store from AppViewModelFactory, not to this fragment, so the state
     * outlives the dialog.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getOrCreate().let { store ->
        ViewModelDelegate {
            ViewModelProvider(store, store)[UserViewModel::class.java]
        }
    }
    /**
     * Scoped to the hosting activity, so the loading flag set through setLoading is shared with
     * everything else that observes this MainViewModel.
     */
    private val mainViewModel: MainViewModel by ViewModelDelegate {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    /**
     * Identity returned with the last code image; it is sent as validCodeIdentity on registration
     * and passed as the last identity when a new image is requested after a failed registration.
     */
    private var identity: String = ""
    /**
     * Channel name from newInstance; submitRegistration matches it against "google", "facebook"
     * and "telegram" to decide which token field receives accessToken.
     */
    private var thirdLoginChannelName: String = ""
    /**
     * Another dialog that is dismissed together with this one once registration succeeds; when
     * null, only this dialog is dismissed.
     */
    private var callback: DialogFragment? = null
    private var accessToken: String = ""

    /**
     * Lazy, so the config value is read once per fragment instance; only the exact string "1"
     * turns it on, and "true", " 1" or null all leave the code-image block hidden.
     */
    val enabledFlag: Boolean by lazy {
        AppConfigManager.appConfig.enableRegValidCode == "1"
    }
    /**
     * Checks the four single-character fund password boxes bound in bindCodeInputs; validateAll
     * consults it only while the fund password block is visible.
     */
    private val securityCodeField: FieldValidator by lazy {
        FieldValidator()
    }
    /**
     * Account name from the last checkAccount reply whose success flag was true; it reaches the id
     * field rules through getPendingValue and is emptied when the check returns an error.
     */
    private var checkedIdentity: String = ""
    /**
     * Every setup or init method appends its field here, and validateAll validates exactly this
     * list, so a field that is never added is never validated.
     */
    private val inputFields: MutableList<CustomEditText> = ArrayList()
    /**
     * Uses the same shared store as userViewModel; verify results arrive through
     * captchaVerifyResult, which verifyCaptcha collects.
     */
    private val captchaViewModel: CaptchaViewModel by AppViewModelFactory.getOrCreate().let { store ->
        ViewModelDelegate {
            ViewModelProvider(store, store)[CaptchaViewModel::class.java]
        }
    }

    private fun onBirthdayClick(view: View) {
        ClickTracker.track(view)
        showDatePicker()
    }

    private fun showDatePicker() {
        val pickerDialog = BirthdayPickerDialog()
        // The month is shifted by one before formatting: year 1990, month 0, day 5 writes
        // "1990-01-05", and submitRegistration later hands that text to TimeUtil.fromDatePicker.
        pickerDialog.setOnDateSetListener { _, year, month, day ->
            // Fill in the picked date on the dialog's own scope
            pickerDialog.lifecycleScope.launch(Dispatchers.Main + IoDispatcher) {
                getBinding().editBirthday.content = String.format("%d-%02d-%02d", year, month + 1, day)
            }
        }
        // Cancelling goes through clearBirthday, which empties the field and calls
        // setMotionLayoutTransition(false), so an earlier pick is discarded rather than kept.
        pickerDialog.setOnCancelListener {
            clearBirthday()
        }
        pickerDialog.show(childFragmentManager, "DatePickerDialogFragment")
    }

    private fun clearBirthday() {
        getBinding().editBirthday.content = ""
        getBinding().editBirthday.setMotionLayoutTransition(false)
    }

    /**
     * The code image and the refresh view both end in sendValidCode; submit goes through
     * onVerifyClick and the switch button through onDialogOpenClick.
     */
    private fun bindClickListeners() {
        getBinding().validCodeImage.setOnClickListener(::onSubmitClick)
        getBinding().validCodeRefresh.setOnClickListener(::onRegisterClick)
        getBinding().btnClose.setOnClickListener(::onCloseClick)
        getBinding().btnSubmit.setOnClickListener(::onVerifyClick)
        getBinding().btnSwitch.setOnClickListener(::onDialogOpenClick)
    }

    private fun onSubmitClick(view: View) {
        ClickTracker.track(view)
        sendValidCode()
    }

    private fun onRegisterClick(view: View) {
        ClickTracker.track(view)
        sendValidCode()
    }

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    /**
     * Every path runs validateAll first and stops when any field fails. A captcha dialog appears
     * only when both the system captcha and the registration captcha are enabled; every other
     * combination submits directly with an empty ticket.
     */
    private fun onVerifyClick(view: View) {
        // Tracks the submit button itself rather than the view argument; when the click comes from
        // bindClickListeners, both are the same button.
        ClickTracker.track(getBinding().btnSubmit)
        if (AppConfigManager.isEnableSystemCaptcha()) {
            if (AppConfigManager.isEnableRegCaptcha()) {
                if (validateAll()) {
                    showCaptchaDialog()
                }
            } else {
                if (validateAll()) {
                    submitRegistration()
                }
            }
        } else {
            if (validateAll()) {
                submitRegistration()
            }
        }
    }

    /**
     * Takes the activity before dismiss so the replacement dialog can still be shown on the
     * activity's fragment manager; a fragment that is not attached returns early and nothing
     * happens.
     */
    private fun onDialogOpenClick(view: View) {
        val activity = activity ?: return
        this.dismiss()
        // The class comes from AppConfig and is created through its public no-argument
        // constructor; a reflection failure, or a class that is not a ThemedDialogFragment, throws
        // here after this dialog has already been dismissed.
        val dialog = AppConfig.switchDialogClass().getConstructor().newInstance() as ThemedDialogFragment
        dialog.setChannelName(thirdLoginChannelName)
        dialog.setAccessToken(accessToken)
        val fragmentManager = activity.supportFragmentManager
        dialog.show(fragmentManager, null)
    }

    /**
     * Built on first access, which happens inside Input, so it holds the views of the binding
     * current at that moment; the list order sets the vertical stacking margins, with editInvite
     * first.
     */
    private val fieldList: List<CustomEditText> by lazy {
        listOf<CustomEditText>(
            getBinding().editInvite, getBinding().editId, getBinding().editPw,
            getBinding().editConfirmPw, getBinding().editRealName, getBinding().editBirthday,
            getBinding().editRegisterPhone, getBinding().editRegisterPhoneCode, getBinding().editRegisterMail,
            getBinding().editRegisterWechat, getBinding().editRegisterQq, getBinding().editRegisterZalo,
            getBinding().editRegisterFacebook, getBinding().editRegisterWhatsapp, getBinding().editRegisterTelegram
        )
    }

    /**
     * Shows the view only when third-party registration info is enabled and the flag is exactly
     * "1": a flag of "1" with the feature off still gives GONE, and null or "0" with it on also
     * gives GONE.
     */
    private fun applyFieldVisibility(view: View, s: String?) {
        if (AppConfigManager.enableThirdLoginRegisterInfo()) {
            view.visibility = if (s == "1") View.VISIBLE else View.GONE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Runs at the end of Input, after setupInviteField has set the invite field's own visibility;
     * it never touches the id, password or invite fields.
     */
    private fun applyConfigVisibility() {
        val views = getBinding()
        applyFieldVisibility(views.editRealName, AppConfigManager.appConfig.enableFullName)
        applyFieldVisibility(views.editBirthday, AppConfigManager.appConfig.dateOfBirth)
        applyFieldVisibility(views.llBlockWithdrawalPwd, AppConfigManager.appConfig.enableFundPwd)
        applyFieldVisibility(views.editRegisterPhone, AppConfigManager.appConfig.enablePhone)
        applyFieldVisibility(views.editRegisterQq, AppConfigManager.appConfig.enableQQ)
        applyFieldVisibility(views.editRegisterMail, AppConfigManager.appConfig.enableEmail)
        applyFieldVisibility(views.editRegisterWechat, AppConfigManager.appConfig.enableWechat)
        applyFieldVisibility(views.editRegisterZalo, AppConfigManager.appConfig.enableZalo)
        applyFieldVisibility(views.editRegisterFacebook, AppConfigManager.appConfig.enableFacebook)
        applyFieldVisibility(views.editRegisterWhatsapp, AppConfigManager.appConfig.enableWhatsApp)
        applyFieldVisibility(views.editRegisterTelegram, AppConfigManager.appConfig.enableTelegram)
        applyFieldVisibility(views.editRegisterPhoneCode, AppConfigManager.appConfig.enableSmsValidCode)
    }

    /**
     * Shared by every field registered through setMListener; it reacts only to text in the id
     * field and to the end button of the phone code field, and it hides the keyboard on edit
     * clicks.
     */
    private val inputListener: CustomEditText.Listener = object : CustomEditText.Listener {
        override fun onError(errorMessage: String) {
            getBinding()
        }

        override fun onEditClick(edittext: EditText) {
            activity?.let {
                ViewUtils.hideKeyboard(it, edittext)
            }
        }

        override fun onTextChanged(editView: CustomEditText) {
            // Blank id text skips the check, so clearing the field leaves checkedIdentity at its
            // previous value.
            if (editView.id == getBinding().editId.id) {
                if (!getBinding().editId.content.isBlank()) {
                    userViewModel.checkAccount(getBinding().editId.content)
                }
            }
        }

        override fun onFocus(hasFocus: Boolean) {
            super.onFocus(hasFocus)
        }

        override fun onCustomEditClick(editView: CustomEditText) {
            // This end button starts disabled and is enabled by onPhoneChanged once the phone
            // field holds a value; a tap sends the SMS request through submitPhone.
            if (editView.id == getBinding().editRegisterPhoneCode.id) {
                submitPhone()
            }
        }
    }

    /**
     * Also clears the fund password boxes through securityCodeField, so that no field holds focus
     * when the dialog first appears.
     */
    private fun clearAllFocus() {
        getBinding().editId.clearFocus()
        getBinding().editPw.clearFocus()
        getBinding().editConfirmPw.clearFocus()
        getBinding().editVerificationCode.clearFocus()
        getBinding().editRealName.clearFocus()
        getBinding().editBirthday.clearFocus()
        getBinding().editRegisterPhone.clearFocus()
        getBinding().editRegisterPhoneCode.clearFocus()
        getBinding().editRegisterMail.clearFocus()
        getBinding().editRegisterWechat.clearFocus()
        getBinding().editRegisterQq.clearFocus()
        getBinding().editRegisterZalo.clearFocus()
        getBinding().editRegisterFacebook.clearFocus()
        getBinding().editRegisterWhatsapp.clearFocus()
        getBinding().editRegisterTelegram.clearFocus()
        securityCodeField.clearFocus()
    }

    /**
     * When enabled, shows the block and asks for a code image with the current identity, which is
     * still empty on the first call from onViewCreated.
     */
    private fun updateVerificationBlock() {
        if (enabledFlag) {
            getBinding().blockVerification.visibility = View.VISIBLE
            userViewModel.getValidCode(
                ValidCodeInput()
                    .setLastIdentity(identity)
            )
        } else {
            getBinding().blockVerification.visibility = View.GONE
        }
    }

    /**
     * Limits the account name to 16 characters; the rules callback reads checkedIdentity each time
     * it runs, so it sees the latest checkAccount result.
     */
    private fun setupIdField() {
        val idField = getBinding().editId
        idField.clearValue()
        idField.title = getString(StringRes.id_title)
        idField.inputMaxLength = 16
        InputFieldHelper.applyAccountRules(idField, idField.context) { getPendingValue() }
        idField.setMListener(inputListener)
        inputFields.add(getBinding().editId)
    }

    private fun getPendingValue(): String {
        return checkedIdentity
    }

    /**
     * The field is visible only when third-party info is enabled, enableInvite is true and the
     * agent has neither a superUserID nor an invite code; even then, hide() is called as well when
     * enableInviteCode is not "1".
     */
    private fun setupInviteField() {
        val manager = AppConfigManager
        val agentInfo = manager.getAgentInfo()

        val inviteField = getBinding().editInvite

        if (manager.enableThirdLoginRegisterInfo() && agentInfo.superUserID.isEmpty() && agentInfo.inviteCode.isEmpty()) {
            val inviteEnabled = manager.enableInvite()
            inviteField.visibility = if (inviteEnabled) View.VISIBLE else View.GONE
        } else {
            inviteField.visibility = View.GONE
        }

        inviteField.clearValue()
        inviteField.title = getString(StringRes.invite_code_title)
        inviteField.inputType = 2
        if (manager.appConfig.enableInviteCode != "1") {
            inviteField.hide()
        }
        InputFieldHelper.applyNumericRules(inviteField, inviteField.context)
        inviteField.setMListener(inputListener)
        inputFields.add(getBinding().editInvite)
    }

    /**
     * Passwords are capped at 20 characters, and the rules receive a callback that returns the
     * current account name.
     */
    private fun setupPasswordField() {
        val passwordField = getBinding().editPw
        passwordField.clearValue()

        passwordField.setPasswordToggleIcons("icon_eyes_open", "icon_eyes_closed")
        passwordField.title = passwordField.context.getString(StringRes.password_title)

        passwordField.inputMaxLength = 20
        InputFieldHelper.applyPasswordRules(passwordField, passwordField.context) {
            getIdContent()
        }

        passwordField.setMListener(inputListener)
        inputFields.add(getBinding().editPw)
    }

    private fun getPasswordContent(): String {
        return getBinding().editPw.content
    }

    private fun getIdContent(): String {
        return getBinding().editId.content
    }

    /**
     * The maximum length comes from InputFilters rather than from a constant here, and
     * setTextEnabled(false) is applied before the listener is attached.
     */
    private fun setupRealNameField() {
        val realNameField = getBinding().editRealName
        realNameField.clearValue()
        realNameField.title = getString(StringRes.real_name_title)
        realNameField.inputMaxLength = InputFilters.getRealNameMaxLength()
        InputFieldHelper.applyRealNameRules(realNameField, realNameField.context)
        realNameField.setTextEnabled(false)
        realNameField.setMListener(inputListener)
        inputFields.add(getBinding().editRealName)
    }

    private fun getEmailContent(): String {
        return getBinding().editRegisterMail.content
    }

    /**
     * The end button, labelled with the send-code text, starts disabled; onPhoneChanged switches
     * it from the phone field's emptiness, and a tap reaches submitPhone through inputListener.
     */
    private fun setupPhoneCodeField() {
        val phoneCodeField = getBinding().editRegisterPhoneCode
        phoneCodeField.clearValue()
        phoneCodeField.showEndButton()
        phoneCodeField.title = getString(StringRes.phone_code_title)
        phoneCodeField.inputMaxLength = 10
        phoneCodeField.setEndButtonText(getString(StringResources.send_code))
        phoneCodeField.setEndButtonEnable(false)
        InputFieldHelper.applyNumericRules(phoneCodeField, phoneCodeField.context)
        phoneCodeField.setMListener(inputListener)
        inputFields.add(getBinding().editRegisterPhoneCode)
    }

    /**
     * The hasEndButton check limits the toggle to a field whose end button has been shown; the
     * enabled state follows the phone field's isEmptyValue rather than the passed text.
     */
    private fun onPhoneChanged(text: CustomEditText, it: String) {
        if (getBinding().editRegisterPhoneCode.hasEndButton()) {
            getBinding().editRegisterPhoneCode.setEndButtonEnable(!text.isEmptyValue())
        }
    }

    /**
     * Four-character limit with numeric rules; the typed value is sent as validCode only while
     * enabledFlag is set, and onErrorReturn empties it after a failed registration.
     */
    private fun setupVerificationCodeField() {
        val s = getBinding().editVerificationCode
        s.clearValue()
        s.title = getString(StringRes.verification_code_title)
        s.inputMaxLength = 4
        s.inputType = 2

        InputFieldHelper.applyNumericRules(s, s.context)
        s.setMListener(inputListener)
        inputFields.add(getBinding().editVerificationCode)
    }

    /**
     * Calls updateFieldVisibility first, then runs validate on every field without stopping at the
     * first failure; the fund password counts only while its block is visible. Example: an empty
     * id plus a bad fund password both run their checks, and the result is false.
     */
    private fun validateAll(): Boolean {
        getBinding().updateFieldVisibility()
        var valid = true
        val iterator = inputFields.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().validate() == false) {
                valid = false
            }
        }
        if (getBinding().llBlockWithdrawalPwd.visibility == View.VISIBLE) {
            securityCodeField.validate()
            valid = if (securityCodeField.hasError() == true) false else valid
        }
        return valid
    }

    /**
     * Binds the four fund password boxes, first to fourth, together with the hint view, to
     * securityCodeField; validateAll and submitRegistration rely on this binding.
     */
    private fun bindCodeInputs() {
        securityCodeField.bindFields(
            listOf(
                getBinding().editWithdrawalPwd1,
                getBinding().editWithdrawalPwd2,
                getBinding().editWithdrawalPwd3,
                getBinding().editWithdrawalPwd4
            ),
            listOf(getBinding().withdrawalPwdHint)
        )
    }



    /**
     * Collects registration results; Loading turns on the shared loading flag, and every path
     * other than success ends in onErrorReturn, including null data or an exception thrown while
     * handling success.
     */
    private fun registerAccount() {
        userViewModel.registerResult().launchCollect(this) { resultData ->
            when (resultData) {
                is RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }

                is RepoApiResult.Success -> {
                    try {
                        mainViewModel.setLoading(false)
                        if (resultData.data == null) {
                            onErrorReturn(ErrorOutput())
                        } else {
                            val data = resultData.data
                            // On success the login data and the token are stored before the
                            // dialogs close; a null t stores an empty token string.
                            if (data.isSuccess()) {
                                Log.d(TAG, "==> 註冊帳號 成功!!! 直接登入")
                                UserDataManager.setLoginData(data.t)
                                LoginManager.saveToken(data.t?.token ?: "")
                                ToastUtils.show(context, getString(StringRes.register_success))
                                // Dismisses this dialog and the optional callback dialog, then
                                // opens the home page with is_login_extra set to true while a
                                // context is still available.
                                dismiss()
                                callback?.dismiss()

                                context?.run {
                                    this.jump(NavPage.Main.Home(), Bundle(bundleOf("is_login_extra" to true)))
                                }
                            } else {
                                onErrorReturn(data.errorOutput)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onErrorReturn(ErrorOutput().apply { msg = e.message })
                    }
                }

                is RepoApiResult.Error -> {
                    onErrorReturn(resultData.error)
                }

                else -> {}
            }
        }
    }

    /**
     * Clears loading and shows the server message. When registration codes are enabled, it also
     * fetches a fresh image for the current identity and empties the typed code.
     */
    private fun onErrorReturn(error: ErrorOutput) {
        Log.e(TAG, "==> 註冊帳號 失敗!!! ")
        mainViewModel.setLoading(false)
        showErrorMessage(error.msg)
        if (AppConfigManager.getAppConfig().enableRegValidCode == "1") {
            // 重新獲取驗證碼
            userViewModel.getValidCode(ValidCodeInput().setLastIdentity(identity))
            getBinding().editVerificationCode.setContent("")
        }
    }

    /**
     * Stores the account name from the reply's first element only when the second element reports
     * success; a reply with success false leaves checkedIdentity unchanged, while an error result
     * empties it.
     */
    private fun checkExistence() {
        userViewModel.checkAccountResult().launchCollect(this) { resultData ->

            when (resultData) {
                is RepoApiResult.Success -> {
                    AppLogger.log("==> 註冊帳號檢查 成功!!!")
                    try {
                        // A payload that is not a Pair throws ClassCastException here, and the
                        // catch only prints it.
                        val result = resultData.data as Pair<String?, CheckExistAccountOutput?>?
                        if (result?.second?.success == true) {
                            checkedIdentity = result?.first ?: ""
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                is RepoApiResult.Error -> {
                    AppLogger.log("==> 註冊帳號檢查 失敗!!!")
                    checkedIdentity = ""
                }

                else -> {}
            }
        }
    }

    /**
     * Turns a verified captcha into a registration: the ticket t, or an empty string when it is
     * absent, is passed to submitRegistration, which leaves an empty ticket out. Null data ends
     * the handler without submitting, and loading and errors are ignored.
     */
    private fun verifyCaptcha() {
        captchaViewModel.captchaVerifyResult().launchCollect(this) { resultData ->

            when (resultData) {
                RepoApiResult.Loading -> {}

                is RepoApiResult.Success -> {
                    try {
                        val data = resultData.data as CaptchaVerifyOutput? ?: return@launchCollect
                        submitRegistration(data.t ?: "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                is RepoApiResult.Error -> {}

                else -> {}
            }
        }
    }

    /**
     * Loading swaps the code image for the progress bar; a successful reply stores identity,
     * decodes the image and shows it with rounded corners, and every failure goes to
     * reportCaptchaError.
     */
    private fun loadValidCode() {
        userViewModel.validCodeResult().launchCollect(this) { resultData ->

            when (resultData) {
                RepoApiResult.Loading -> {
                    // 立即顯示 loading 視圖
                    getBinding().validCodeImage.visibility = View.GONE
                    getBinding().pbVerificationCode.visibility = View.VISIBLE
                }

                is RepoApiResult.Success -> {
                    try {
                        if (resultData.data == null) {
                            reportCaptchaError(ErrorOutput())
                        } else {
                            val data = resultData.data
                            if (data.success == true) {
                                Log.i(TAG, "獲取 驗證碼圖示 成功'!!!")
                                identity = data.t?.identity ?: ""
                                val bitmap = ImageDecoder.decode(data.t?.img)
                                // 4dp 轉為像素，介於 0 與 1 之間時取 1
                                val radiusPx = 4 * DensityUtils.getDensity()
                                val radius = (if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx).roundToInt()
                                getBinding().validCodeImage.loadImage(
                                    bitmap,
                                    options = RoundCornerTransform(radius)
                                )
                                getBinding().validCodeImage.visibility = View.VISIBLE
                                getBinding().pbVerificationCode.visibility = View.GONE
                            } else {
                                reportCaptchaError(ErrorOutput(data.msg))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        reportCaptchaError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> {
                    reportCaptchaError(resultData.error)
                }

                else -> {}
            }
        }
    }

    /**
     * The work is posted to the view, so nothing happens once the view is gone; otherwise the
     * image is cleared but kept visible, and since it is clickable, tapping it still requests a
     * new code.
     */
    private fun reportCaptchaError(error: ErrorOutput) {
        Log.i(TAG, "獲取 驗證碼圖示 失敗'!!! $error")
        view?.post {
            ToastUtils.show(
                context,
                getString(StringRes.verification_code_image_failed)
            )
            getBinding().validCodeImage.setImageBitmap(null)
            getBinding().validCodeImage.visibility = View.VISIBLE
            getBinding().pbVerificationCode.visibility = View.GONE
        }
    }

    /**
     * Builds the request from trimmed fields, passing the password and fund password through
     * EncryptUtils.encrypt; loginSrc is fixed at 2 and deviceSn is the JPush registration ID. The
     * ticket defaults to empty on the path without a captcha.
     */
    private fun submitRegistration(ticket: String = "") {
        val output = RegisterInput()
        output.userName = getBinding().editId.getContent().trim()
        output.password = getBinding().editPw.getContent().trim().let(EncryptUtils::encrypt)
        output.loginSrc = 2
        output.deviceSn = JPushInterface.getRegistrationID(requireContext())
        output.validCodeIdentity = identity
        if (enabledFlag) {
            output.validCode = getBinding().editVerificationCode.getContent()
        }
        output.thirdLoginChannelName = thirdLoginChannelName
        // Only these three channel names map accessToken into the request; any other name still
        // sends thirdLoginChannelName but fills no token field.
        when (thirdLoginChannelName) {
            "google" -> output.googleIdToken = accessToken
            "facebook" -> output.facebookAccessToken = accessToken
            "telegram" -> output.telegramAccessToken = accessToken
        }
        output.setThirdChannelBinding()
        if (ticket.isNotEmpty()) {
            // ticket 有值才需要傳
            output.ticket = ticket
        }
        val configOutput = AppConfigManager.getAppConfig()
        // Everything below is sent only when third-party registration info is enabled; otherwise
        // the request carries only the account, password, code and channel data.
        if (AppConfigManager.enableThirdLoginRegisterInfo()) {
            // 所有註冊資訊區塊的資料都需要在 是否啟用三方注册输入资料中 為 1 才需要傳值
            if (configOutput.enableFullName == "1") {
                output.fullName = InputFilters.normalizeName(getBinding().editRealName.getContent().trim())
            }
            if (configOutput.dateOfBirth == "1") {
                output.birthDay = TimeUtil.fromDatePicker(getBinding().editBirthday.getContent().trim())
            }
            // The fund password is sent only when it is enabled and has been entered, so an empty
            // fund password is left out.
            if (configOutput.enableFundPwd == "1" && !securityCodeField.isFundPasswordEmpty()) {
                output.fundPwd = securityCodeField.getFundPassword().let(EncryptUtils::encrypt)
            }
            // Unlike QQ and the social fields below, the phone and email are sent whenever they
            // are enabled, even when empty.
            if (configOutput.enablePhone == "1") {
                output.phone = getBinding().editRegisterPhone.getContent().trim()
            }
            if (configOutput.enableQQ == "1") {
                // 是否啟用QQ
                if (getBinding().editRegisterQq.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.QQ = getBinding().editRegisterQq.getContent().trim()
                }
            }
            if (configOutput.enableEmail == "1") {
                output.email = getBinding().editRegisterMail.getContent().trim()
            }
            if (configOutput.enableWechat == "1") {
                // 是否啟用wechat
                if (getBinding().editRegisterWechat.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.wechat = getBinding().editRegisterWechat.getContent().trim()
                }
            }
            if (configOutput.enableZalo == "1") {
                // 是否啟用zalo
                if (getBinding().editRegisterZalo.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.zalo = getBinding().editRegisterZalo.getContent().trim()
                }
            }
            if (configOutput.enableFacebook == "1") {
                // 是否啟用facebook
                if (getBinding().editRegisterFacebook.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.facebook = getBinding().editRegisterFacebook.getContent().trim()
                }
            }
            if (configOutput.enableWhatsApp == "1") {
                // 是否啟用WhatsApp
                if (getBinding().editRegisterWhatsapp.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.whatsapp = getBinding().editRegisterWhatsapp.getContent().trim()
                }
            }
            if (configOutput.enableTelegram == "1") {
                // 是否啟用Telegram
                if (getBinding().editRegisterTelegram.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.telegram = getBinding().editRegisterTelegram.getContent().trim()
                }
            }
            // The SMS code is sent as entered, without trimming.
            if (configOutput.enableSmsValidCode == "1") {
                // 手機簡訊驗證
                output.securityCode = getBinding().editRegisterPhoneCode.getContent()
            }
            // The invite code goes through setInviteCodeParameter even when the invite field is
            // hidden.
            output.setInviteCodeParameter(getBinding().editInvite.getContent().trim())
        }
        // The result comes back through registerResult, which registerAccount collects.
        userViewModel.register(output, "A0014")
    }


    /**
     * Passed by sendValidCode as the last identity for a new code image.
     */
    private var phoneNumber: String? = null
    private var checkedPhone: String? = null

    /**
     * Reports the outcome of sendSms: Loading turns on the shared loading flag, success shows the
     * sent toast, and null data, success false, an exception or an error all go through the local
     * showError, which also clears loading.
     */
    private fun observeSmsResult() {
        val output = userViewModel.sendSmsResult()
        CoroutineLauncher.collectWithLifecycle(output, this) { result ->
            // 顯示錯誤信息
            fun showError(e: ErrorOutput) {
                AppLogger.error("==> 獲取手機驗證碼 失敗!!! ")
                mainViewModel.setLoading(false)

                showErrorMessage(e.msg)
            }

            when (result) {
                is RepoApiResult.Loading -> {
                    //显示loading
                    mainViewModel.setLoading(true)

                }

                is RepoApiResult.Success -> {//成功拿到数据
                    try {
                        mainViewModel.setLoading(false)

                        val sendSmsOutput = result.data
                        if (sendSmsOutput == null) {
                            showError(ErrorOutput())
                            return@collectWithLifecycle
                        }
                        if (sendSmsOutput.success == true) {
                            AppLogger.info("==> 獲取手機驗證碼 成功!!!")
                            ToastUtils.show(
                                requireContext(),
                                getString(StringRes.smsCodeSent),
                                DrawableRes.toastIcon
                            )
                        } else {
                            showError(sendSmsOutput.errorOutput)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> showError(result.error)
            }
        }
    }

    /**
     * The language comes from AppConfigManager.xLang; a solved captcha is converted to a verify
     * request, and its ticket reaches submitRegistration through verifyCaptcha.
     */
    private fun showCaptchaDialog() {
        val captchaDialog = CaptchaDialog(AppConfigManager.xLang)
        captchaDialog.setListener(object : CaptchaDialog.Listener {
            override fun onCaptchaSuccess(entity: CaptchaEntity) {
                postCaptchaVerify(entity.toVerifyInput())
            }
        })

        // Shown on the parent fragment manager, so it is not a child of this dialog.
        captchaDialog.show(parentFragmentManager, "CaptchaDialog")

    }

    /**
     * 提交驗證碼
     */
    private fun postCaptchaVerify(input: CaptchaVerifyInput) {
        // Posted to the view, so the request runs on the main thread after the captcha callback
        // returns; when the view is gone, nothing is sent.
        view?.post { captchaViewModel.verify(input) }
    }

    /**
     * Both code-image views call this, and loadValidCode handles the reply.
     */
    private fun sendValidCode() {
        userViewModel.getValidCode(ValidCodeInput().setLastIdentity(phoneNumber))
    }

    /**
     * Checks the trimmed phone number first; a non-null error message opens a message dialog and
     * no SMS is requested.
     */
    private fun submitPhone() {
        val identity = getBinding().editRegisterPhone.content.trim().toString()
        InputFilters.validatePhone(identity)?.let { errorMsg ->
            CustomDialog.showMessage(requireContext(), getString(StringRes.phoneCheckTitle), errorMsg, null)
            return
        }
        userViewModel.sendSms(identity)
    }

    /**
     * Each combination of selected and focused gets its own bordered drawable with 6dp corners and
     * the CustomEditText fill; the focused states use the skin primary color, which falls back to
     * 0 when the name is not found.
     */
    private fun applyInputStyle(input: EditText) {
        input.setTextColor("#333333".toColorInt())
        // 建立邊框圖
        //邊框 圖（帶顏色和圓角）
        val selector = StateListDrawable()

        // Stroke example for every state: density 1 gives 0.8, which is lifted to 1.0 for a 1 px
        // border; density 3 gives 2.4, rounded to 2 px.
        selector.addState(
            intArrayOf(-android.R.attr.state_selected, -android.R.attr.state_focused),
            GradientDrawable().apply {
                //圓角
                cornerRadius = 6f * DensityUtils.density()

                //填充
                setColor(CustomEditText.Style().build())

                //邊框寬度不足 1 時取 1
                setStroke((0.8 * DensityUtils.density()).run { if (this > 0 && this < 1) 1.0 else this }.roundToInt(),
                    "#D2D2D7".toColorInt()
                )

            })

        val skinColor = ResourceUtils.getColorByName(requireContext(), "skinPrimary".addSkinColorSuffix()) ?: 0

        selector.addState(
            intArrayOf(-android.R.attr.state_selected,
                android.R.attr.state_focused),
            GradientDrawable().apply {
                cornerRadius = 6f * DensityUtils.density()
                setColor(CustomEditText.Style().build())
                setStroke((0.8 * DensityUtils.density()).run { if (this > 0 && this < 1) 1.0 else this }.roundToInt(),
                    skinColor)
            })

        selector.addState(
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_focused),
            GradientDrawable().apply {
                cornerRadius = 6f * DensityUtils.density()
                setColor(CustomEditText.Style().build())
                setStroke((0.8 * DensityUtils.density()).run { if (this > 0 && this < 1) 1.0 else this }.roundToInt(),
                    skinColor)
            })

        // Selected but unfocused gets its own fixed border color instead of the skin color.
        selector.addState(intArrayOf(android.R.attr.state_selected, -android.R.attr.state_focused),
            GradientDrawable().apply {
                //圓角
                cornerRadius = 6f * DensityUtils.density()

                //填充
                setColor(CustomEditText.Style().build())
                setStroke((0.8 * DensityUtils.density()).run { if (this > 0 && this < 1) 1.0 else this }.roundToInt(),
                    Color.parseColor("#E44438")
                )
            })
        input.background = selector
    }



    /**
     * The content is set only through the date picker opened by a content click; the error hint is
     * prefixed with an asterisk.
     */
    fun initBirthdayField() {
        getBinding().editBirthday.run {
            clearValue()
            setTitle(getString(StringRes.birthdayTitle))
            setErrorUseHint("*${getString(StringRes.birthdayErrorHint)}")
            setContentClick { onBirthdayClick(it) }
            setMListener(inputListener)
            inputFields.add(getBinding().editBirthday)
        }
    }

    /**
     * The confirmation field is capped at 20 characters like the password, and its rules receive
     * getPasswordContent as the callback for the current password.
     */
    fun initRePwField() {
        getBinding().editConfirmPw.run {
            clearValue()
            setPasswordToggleIcons("icon_eyes_open", "icon_eyes_closed")
            setTitle(context.getString(StringRes.confirmPasswordTitle))
            setInputMaxLength(20)
            InputFieldHelper.setupPasswordField(
                this,
                context,
                { getPasswordContent() }
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editConfirmPw)
        }
    }

    fun initFacebookField() {
        getBinding().editRegisterFacebook.run {
            clearValue()
            setTitle(getString(StringRes.facebookTitle))
            InputFieldHelper.applyAccountStyle(this, context)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterFacebook)
        }
    }

    fun initMailField() {
        getBinding().editRegisterMail.run {
            clearValue()
            setTitle(getString(StringRes.mailTitle))
            InputFieldHelper.setupEmailField(
                this,
                context,
                { getEmailContent() }
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterMail)
        }
    }

    /**
     * Unlike the other init methods, this one does not clear the value first; its text watcher
     * drives the send-code button through onPhoneChanged, and the flag icon path depends on the
     * current theme.
     */
    fun initPhoneField() {
        getBinding().editRegisterPhone.run {
            setTitle(getString(StringRes.phoneTitle))
            setPhoneType(InputFilters.phoneType())
            setInputMaxLength(InputFilters.getPhoneMaxLength())
            InputFieldHelper.setupPhoneField(
                this,
                context
            )
            setInputType(EditorInfo.TYPE_CLASS_NUMBER)
            setIconPath(OnlineResourceManager.staticLoginRegister("icon_flag_${ThemeManager.currentTheme()}"))
            setFocusHint(context.getString(StringRes.phoneFocusHint))
            setTextWatcherEvent { onPhoneChanged(this, it) }
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterPhone)
        }
    }

    fun initQqField() {
        getBinding().editRegisterQq.run {
            clearValue()
            setTitle(getString(StringRes.qqTitle))
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterQq)
        }
    }

    /**
     * Telegram is capped at 32 characters, WeChat at 12 and WhatsApp at 10, while QQ, Zalo and
     * Facebook set no maximum here.
     */
    fun initTelegramField() {
        getBinding().editRegisterTelegram.run {
            clearValue()
            setTitle(getString(StringRes.telegramTitle))
            setInputMaxLength(32)
            InputFieldHelper.applyAccountStyle(this, context)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterTelegram)
        }
    }

    fun initWechatField() {
        getBinding().editRegisterWechat.run {
            clearValue()
            setTitle(getString(StringRes.wechatTitle))
            setInputMaxLength(12)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterWechat)
        }
    }

    fun initWhatsappField() {
        getBinding().editRegisterWhatsapp.run {
            clearValue()
            setTitle(getString(StringRes.whatsappTitle))
            setInputMaxLength(10)
            InputFieldHelper.applyAccountStyle(this, context)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterWhatsapp)
        }
    }

    fun initZaloField() {
        getBinding().editRegisterZalo.run {
            clearValue()
            setTitle(getString(StringRes.zaloTitle))
            InputFieldHelper.applyAccountStyle(this, context)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(getBinding().editRegisterZalo)
        }
    }

    /**
     * Frameless style; onCreateDialog builds a plain Dialog with the theme set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.RegisterDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), theme)
    }

    /**
     * Window setup runs before inflation and the window dim is turned off; applyStyle later gives
     * the root its skin background.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setupWindow()
        dialog?.window?.setDimAmount(0f)
        binding = DialogRegisterBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Restyles on every resume, which needs the binding created in onCreateView.
     */
    override fun onResume() {
        super.onResume()
        applyStyle(getBinding())
    }

    /**
     * Clears the window background and stretches the dialog to fill the screen each time it
     * starts.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Order matters: Input configures the fields, fills inputFields and fieldList, and starts
     * three collectors before anything else uses them; the first code image is requested before
     * loadValidCode starts collecting its results.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().Input()
        updateVerificationBlock()
        bindClickListeners()
        clearAllFocus()
        registerAccount()
        loadValidCode()
        bindCodeInputs()
    }



    /**
     * Applies dp-based sizes to the layout, then runs every field setup in stacking order, and
     * finally applies config visibility and starts the SMS, captcha and account-check collectors.
     * At density 2, for example, the content is capped at 1210 px tall.
     */
    fun DialogRegisterBinding.Input() {
        // Content area
        contentLayout.maxHeight = 605.dp<Int>()
        contentLayout.setMargins(start = 12.dp<Int>(), end = 12.dp<Int>())
        titleText.setPadding(12.dp<Int>(), 28.dp<Int>(), 12.dp<Int>(), 28.dp<Int>())

        // Stack the fields vertically; the first one gets no top margin
        fieldList.forEachIndexed { index, field ->
            field.setMargins(
                start = 20.dp<Int>(),
                top = if (index == 0) 0 else 12.dp<Int>(),
                end = 20.dp<Int>()
            )
        }

        // Form container
        llBlockWithdrawalPwd.setSizeOptional(height = 44.dp<Int>())
        llBlockWithdrawalPwd.setMargins(start = 20.dp<Int>(), top = 12.dp<Int>(), end = 20.dp<Int>())
        // Rounded border behind the fund password row, drawn with a 1dp stroke.
        backgroundView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 6.dp<Float>()
            setStroke(1.dp<Int>(), Color.parseColor("#D2D2D7"))
            setColor(CustomEditText.Style().build())
        }

        iconImage.setSize(20.dp<Int>(), 20.dp<Int>())
        iconImage.setMargins(start = 12.dp<Int>())
        iconImage.load(OnlineResourceManager.staticLoginRegister("icon_withdraw_number"))
        infoText.setMargins(start = 8.dp<Int>(), end = 8.dp<Int>())
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

        // Password fields
        editWithdrawalPwd1.setSizeOptional(width = 36.dp<Int>())
        editWithdrawalPwd1.setMargins(start = 6.dp<Int>())
        editWithdrawalPwd1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(editWithdrawalPwd1)

        editWithdrawalPwd2.setSizeOptional(width = 36.dp<Int>())
        editWithdrawalPwd2.setMargins(start = 6.dp<Int>())
        editWithdrawalPwd2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(editWithdrawalPwd2)

        editWithdrawalPwd3.setSizeOptional(width = 36.dp<Int>())
        editWithdrawalPwd3.setMargins(start = 6.dp<Int>())
        editWithdrawalPwd3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(editWithdrawalPwd3)

        editWithdrawalPwd4.setSizeOptional(width = 36.dp<Int>())
        editWithdrawalPwd4.setMargins(start = 6.dp<Int>())
        editWithdrawalPwd4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(editWithdrawalPwd4)

        // Error layouts
        withdrawalPwdErrorLayout.setMargins(start = 20.dp<Int>(), top = 6.dp<Int>())

        dividerView.setSize(12.dp<Int>(), 12.dp<Int>())
        dividerView.setPadding(4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
        withdrawalPwdHint.setMargins(start = 2.dp<Int>())
        withdrawalPwdHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())

        // Name field and arrow
        editVerificationCode.setMargins(start = 20.dp<Int>(), top = 12.dp<Int>(), end = 8.dp<Int>())
        // The code image and its progress bar share a 68 by 28 dp slot with the same end margin,
        // so swapping their visibility in loadValidCode keeps the row steady.
        validCodeImage.setSize(68.dp<Int>(), 28.dp<Int>())
        validCodeImage.setMargins(end = 8.dp<Int>())

        // Progress bar
        pbVerificationCode.setSize(68.dp<Int>(), 28.dp<Int>())
        pbVerificationCode.setMargins(end = 8.dp<Int>())

        // Tip text
        btnSubmit.setSizeOptional(height = 40.dp<Int>())
        btnSubmit.setMargins(start = 20.dp<Int>(), top = 24.dp<Int>(), end = 20.dp<Int>())

        // Description message
        btnSwitch.setPadding(12.dp<Int>(), 12.dp<Int>(), 12.dp<Int>(), 28.dp<Int>())

        // Bottom panel
        btnClose.setSize(24.dp<Int>(), 24.dp<Int>())
        btnClose.setPadding(6.dp<Int>(), 6.dp<Int>(), 6.dp<Int>(), 6.dp<Int>())
        btnClose.setMargins(top = 5.dp<Int>(), end = 5.dp<Int>())

        // Apply dynamic properties
        setupInviteField()
        setupIdField()
        setupPasswordField()
        initRePwField()
        setupVerificationCodeField()
        setupRealNameField()
        initBirthdayField()
        initPhoneField()
        setupPhoneCodeField()
        initMailField()
        initWechatField()
        initQqField()
        initZaloField()
        initFacebookField()
        initWhatsappField()
        initTelegramField()
        // Runs after all field setups, so it sets the final visibility of the optional fields.
        applyConfigVisibility()
        observeSmsResult()
        verifyCaptcha()
        checkExistence()
    }

    /**
     * Runs before validation and calls hide() on the account, password and code fields; only when
     * third-party info is enabled does it also call hide() on each optional field whose flag is
     * "1", leaving the rest as they are.
     */
    fun DialogRegisterBinding.updateFieldVisibility() {
        editId.hide()
        editPw.hide()
        editConfirmPw.hide()
        if (enabledFlag) editVerificationCode.hide()
        val config = AppConfigManager
        if (!config.enableThirdLoginRegisterInfo()) return
        val info = config.appConfig
        if (info.enableFullName == "1") editRealName.hide()
        if (info.dateOfBirth == "1") editBirthday.hide()
        if (info.enablePhone == "1") editRegisterPhone.hide()
        if (info.enableRegValidCode == "1") editVerificationCode.hide()
        if (info.enableEmail == "1") editRegisterMail.hide()
        if (info.enableWechat == "1") editRegisterWechat.hide()
        if (info.enableQQ == "1") editRegisterQq.hide()
        if (info.enableInviteCode == "1") editInvite.hide()
    }

    /** The dim around the form, the white form and the accent submit button (on every resume, as the skin may change). */
    private fun applyStyle(binding: DialogRegisterBinding) {
        binding.root.setSkinBackground("transparent_black_60")
        binding.contentLayout.setBackgroundColor(Color.WHITE)
        binding.btnSubmit.setSkinBackground(addSkinColorSuffix("skinAccent"))
        binding.btnSubmit.setTextColor(Color.WHITE)
    }

    companion object {
        /**
         * Log tag used by the registration and code-image logs.
         */
        const val TAG: String = "PhSetUpAccountDialog"

        /**
         * Values are stored in plain fields rather than in the fragment's arguments; the callback
         * is dismissed after a successful registration.
         */
        fun newInstance(thirdLoginChannelName: String, accessToken: String, callback: DialogFragment?): RegisterDialogFragment {
            val fragment = RegisterDialogFragment()
            fragment.thirdLoginChannelName = thirdLoginChannelName
            fragment.accessToken = accessToken
            fragment.callback = callback
            return fragment
        }
    }
}
