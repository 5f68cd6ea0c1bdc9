package app.login

import kotlinx.coroutines.Dispatchers
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.appearance.AppConfig
import app.common.ClickTracker
import common.FieldValidator
import app.common.InputFilters
import fx.ViewUtils
import coroutine.CoroutineErrors
import databinding.DialogRegisterBinding
import delegate.ViewModelDelegate
import delegate.getValue
import app.dialog.BirthdayPickerDialog
import input.InputFieldHelper
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import res.StringResources
import wm.StringRes
import base.ThemeStyleBase
import themed.ThemedDialogFragment
import viewmodel.CaptchaViewModel
import viewmodel.MainViewModel
import viewmodel.UserViewModel
import app.account.AppViewModelFactory
/**
 * Dialog that collects the additional registration details after a third-party login.
 */
class RegisterDialogFragment : ThemeStyleBase() {

    private var binding: DialogRegisterBinding? = null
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
     * Scoped to the host activity, so it is shared with other fragments there.
     */
    private val mainViewModel: MainViewModel by ViewModelDelegate {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    private var identity: String = ""
    private var thirdLoginChannelName: String = ""
    private var callback: DialogFragment? = null
    private var accessToken: String = ""

    /**
     * Evaluated once per instance. Later config changes are not picked up, and only "1" enables
     * the block.
     */
    val enabledFlag: Boolean by lazy {
        AppConfigManager.appConfig.enableRegValidCode == "1"
    }
    private val securityCodeField: FieldValidator by lazy {
        FieldValidator()
    }
    private var checkedIdentity: String = ""
    /**
     * Filled in setup order and validated in that order.
     */
    private val inputFields: MutableList<CustomEditText> = ArrayList()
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
        pickerDialog.setOnDateSetListener { _, year, month, day ->
            // Fill in the picked date on the dialog's own scope
            pickerDialog.lifecycleScope.launch(Dispatchers.Main + CoroutineErrors.handler()) {
                // The month arrives zero-based, hence the +1. For example, 1990, 0, 5 becomes
                // "1990-01-05".
                getBinding().editBirthday.content = String.format("%d-%02d-%02d", year, month + 1, day)
            }
        }
        // Cancelling the picker clears any birthday chosen earlier instead of keeping it.
        pickerDialog.setOnCancelListener {
            clearBirthday()
        }
        pickerDialog.show(childFragmentManager, "DatePickerDialogFragment")
    }

    private fun clearBirthday() {
        getBinding().editBirthday.content = ""
        getBinding().editBirthday.setMotionLayoutTransition(false)
    }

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

    private fun onVerifyClick(view: View) {
        ClickTracker.track(getBinding().btnSubmit)
        // Validation always runs first. The captcha dialog appears only when both the system and
        // registration captcha flags are on. Otherwise the form is submitted directly.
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

    private fun onDialogOpenClick(view: View) {
        // Captures the activity before dismissing. Its fragment manager is still used after this
        // dialog is gone, and a detached dialog does nothing.
        val activity = activity ?: return
        this.dismiss()
        // Built by reflection, so the configured class needs a public no-argument constructor and
        // must extend ThemedDialogFragment. Otherwise newInstance or the cast throws.
        val dialog = AppConfig.switchDialogClass().getConstructor().newInstance() as ThemedDialogFragment
        dialog.setChannelName(thirdLoginChannelName)
        dialog.setAccessToken(accessToken)
        val fragmentManager = activity.supportFragmentManager
        dialog.show(fragmentManager, null)
    }

    /**
     * Built from the binding on first access, so it must not be read before the binding exists.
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
     * Shows the view only when third-login register info is enabled and the flag is exactly "1". A
     * null or any other value hides it.
     */
    private fun applyFieldVisibility(view: View, s: String?) {
        if (AppConfigManager.enableThirdLoginRegisterInfo()) {
            view.visibility = if (s == "1") View.VISIBLE else View.GONE
        } else {
            view.visibility = View.GONE
        }
    }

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

    private val inputListener: CustomEditText.InputListener = object : CustomEditText.InputListener {
        override fun onError(errorMessage: String) {
            getBinding()
        }

        override fun onFocus(edittext: EditText) {
            activity?.let {
                ViewUtils.hideKeyboard(it, edittext)
            }
        }

        override fun onTextChanged(editView: CustomEditText) {
            // The account check fires on every text change of the id field. Blank content is
            // skipped.
            if (editView.id == getBinding().editId.id) {
                if (!getBinding().editId.content.isBlank()) {
                    userViewModel.checkAccount(getBinding().editId.content)
                }
            }
        }

        override fun onFocusChange(z: Boolean) {
            super.onFocusChange(z)
        }

        // A tap on the phone-code end button sends the code.
        override fun onClick(editView: CustomEditText) {
            if (editView.id == getBinding().editRegisterPhoneCode.id) {
                submitPhone()
            }
        }
    }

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
     * When enabled, shows the block and requests a fresh code for the current identity.
     */
    private fun updateVerificationBlock() {
        if (enabledFlag) {
            getBinding().blockVerification.visibility = View.VISIBLE
            userViewModel.requestValidCode(
                ValidCodeInput()
                    .setLastIdentity(identity)
            )
        } else {
            getBinding().blockVerification.visibility = View.GONE
        }
    }

    private fun setupIdField() {
        val idField = getBinding().editId
        idField.clearValue()
        idField.title = getString(StringRes.id_title)
        // The account is capped at 16 characters, the password at 20, the phone code at 10 and the
        // verification code at 4.
        idField.inputMaxLength = 16
        InputFieldHelper.applyAccountRules(idField, idField.context) { getPendingValue() }
        idField.setMListener(inputListener)
        inputFields.add(getBinding().editId)
    }

    private fun getPendingValue(): String {
        return checkedIdentity
    }

    private fun setupInviteField() {
        val manager = AppConfigManager
        val agentInfo = manager.getAgentInfo()

        val inviteField = getBinding().editInvite

        // The invite field can only appear when the agent has neither a superUserID nor an invite
        // code, and invites are enabled.
        if (manager.enableThirdLoginRegisterInfo() && agentInfo.superUserID.isEmpty() && agentInfo.inviteCode.isEmpty()) {
            val inviteEnabled = manager.enableInvite()
            inviteField.visibility = if (inviteEnabled) View.VISIBLE else View.GONE
        } else {
            inviteField.visibility = View.GONE
        }

        inviteField.clearValue()
        inviteField.title = getString(StringRes.invite_code_title)
        // 2 is InputType.TYPE_CLASS_NUMBER.
        inviteField.inputType = 2
        // This runs after the visibility choice above, so a config value other than "1" hides the
        // field even if it was just made visible.
        if (manager.appConfig.enableInviteCode != "1") {
            inviteField.hide()
        }
        InputFieldHelper.applyNumericRules(inviteField, inviteField.context)
        inviteField.setMListener(inputListener)
        inputFields.add(getBinding().editInvite)
    }

    private fun setupPasswordField() {
        val passwordField = getBinding().editPw
        passwordField.clearValue()

        passwordField.setPasswordToggleIcons("icon_eyes_open", "icon_eyes_closed")
        passwordField.title = passwordField.context.getString(StringRes.password_title)

        passwordField.inputMaxLength = 20
        // The id is read through a lambda at check time, so edits to the id after setup are still
        // seen.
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

    private fun setupPhoneCodeField() {
        val phoneCodeField = getBinding().editRegisterPhoneCode
        phoneCodeField.clearValue()
        phoneCodeField.showEndButton()
        phoneCodeField.title = getString(StringRes.phone_code_title)
        phoneCodeField.inputMaxLength = 10
        phoneCodeField.setEndButtonText(getString(StringResources.send_code))
        // Starts disabled. onPhoneChanged enables it once the phone field is not empty.
        phoneCodeField.setEndButtonEnable(false)
        InputFieldHelper.applyNumericRules(phoneCodeField, phoneCodeField.context)
        phoneCodeField.setMListener(inputListener)
        inputFields.add(getBinding().editRegisterPhoneCode)
    }

    private fun onPhoneChanged(text: CustomEditText, it: String) {
        // Only toggles the button when the field actually has one.
        if (getBinding().editRegisterPhoneCode.hasEndButton()) {
            getBinding().editRegisterPhoneCode.setEndButtonEnable(!text.isEmptyValue())
        }
    }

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
     * Checks every field rather than stopping at the first failure, so every error is shown at
     * once. Visibility is refreshed first.
     */
    private fun validateAll(): Boolean {
        updateFieldVisibility(getBinding())
        var valid = true
        val iterator = inputFields.iterator()
        while (iterator.hasNext()) {
            // Only an explicit false fails. A null result counts as valid.
            if (iterator.next().validate() == false) {
                valid = false
            }
        }
        // The four-digit withdrawal password counts only while its block is visible. A null
        // hasError() is treated as no error.
        if (getBinding().llBlockWithdrawalPwd.visibility == View.VISIBLE) {
            securityCodeField.validate()
            valid = if (securityCodeField.hasError() == true) false else valid
        }
        return valid
    }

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

    companion object {
        /**
         * Stores the channel, token and callback directly on the new instance.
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
