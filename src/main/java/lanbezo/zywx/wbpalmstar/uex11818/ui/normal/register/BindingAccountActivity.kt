/*
 * Screen that collects an account name and a password entered twice, checks them with per-field
 * rules, and sends them with the phone, invite code and super id extras from the launching intent
 * to bind an account. onCreate builds the views, wires the confirm button and then starts
 * observing the view model's bind-account result. That result drives a loading dialog. On success
 * it stores the login data and token, marks login as successful and closes the screen. A null
 * body, an unsuccessful response, an exception or an error result all go through one failure path,
 * and the three field views are kept in a shared list that validation walks.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register

import hx.ActivityBindingFactory
import hx.BindingMode

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider

import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel
import viewmodel.UserViewModel
import app.common.setLoginSuccess

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityBindingAccountBinding
import cn.jpush.android.api.JPushInterface

import com.bumptech.glide.Glide

import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.edittext.CustomRegisterEditText

import app.base.BaseActivity

import ss.EncryptUtils
import ss.RadioGroupUtil

import wm.BetResultResources
import wm.StringRes

import yj.ColorResolver
import ext.collectWithLifecycle
import delegate.LazyBinding
import delegate.getValue

class BindingAccountActivity : BaseActivity() {

    companion object

    /**
     * Read once from the intent on first use. Any of these may be null when the extra is missing:
     * phone is then shown as empty text and sent as an empty string, while inviteCode and superId
     * are passed on as null.
     */
    private val phone by lazy {
        intent.getStringExtra("phone")
    }
    private val inviteCode by lazy {
        intent.getStringExtra("invite_code")
    }
    private val superId by lazy {
        intent.getStringExtra("super_id")
    }

    private val userViewModel by LazyBinding {
        ViewModelProvider(
            this,
            bt.AppComponent.provide()
        ).get(UserViewModel::class.java)
    }

    private val financeViewModel by LazyBinding {
        ViewModelProvider(
            this,
            bt.AppComponent.provide()
        ).get(FinanceViewModel::class.java)
    }

    /**
     * Filled in order by the three init methods, and validateInputs checks only the views in this
     * list, so a field that is not added here is never validated.
     */
    private val editViews = mutableListOf<CustomRegisterEditText>()

    /**
     * One listener shared by all three fields; only the keyboard request does anything, and the
     * other callbacks are left empty.
     */
    private val editListener = object : CustomRegisterEditText.OnEditListener {

        override fun onRequestKeyboard(edittext: EditText) {
            RadioGroupUtil.showSoftInput(this@BindingAccountActivity, edittext)

        }

        override fun onErrorMessage(errorMessage: String) {
        }

        override fun onValidated(editView: CustomRegisterEditText) {
        }

        override fun onCleared() {

        }

    }

    private val binding by LazyBinding {
        ActivityBindingFactory.create(
            this,
            ActivityBindingAccountBinding::class.java,
            BindingMode.INFLATE
        )
    }


    /**
     * The lazy binding is created by setContentView, so every later step works on the same views;
     * the observer starts after the button is wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        loadLogoAndBack()
        initViews()
        setupRegisterButton()
        clearInputFocus()
        observeRegisterResult()
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Drawable names are built from the lowercased skin style, so a style of "Dark" loads
        // "icon_arrow_dark" and "line_dark_gradual".
        ColorResolver.setImageByName(binding.btnBack, "icon_arrow_${skinStyle.lowercase()}")
        ColorResolver.setImageByName(binding.titleLine, "line_${skinStyle.lowercase()}_gradual")
    }

    private fun initViews() {
        binding.tvPhone.text = phone

        initAccountField()
        initPasswordField()
        initConfirmPasswordField()
    }

    private fun initAccountField() {
        binding.editId.setIcon(BetResultResources.ic_account)
        binding.editId.setTitle(getString(StringRes.account))
        binding.editId.setHint(getString(StringRes.account_hint))
        binding.editId.addErrorRule(AccountEmptyValidator, getString(StringRes.field_required))

        binding.editId.setMListener(editListener)

        editViews.add(binding.editId)
    }

    // Validators return true when the input is invalid.
    private object AccountEmptyValidator : (String) -> Boolean {
        override fun invoke(content: String) = content.isEmpty()
    }

    private fun initPasswordField() {
        binding.editPw.setPasswordStyle()

        binding.editPw.setIcon(BetResultResources.ic_password)
        binding.editPw.setTitle(getString(StringRes.password))
        binding.editPw.setHint(getString(StringRes.password_hint))
        binding.editPw.addErrorRule(PasswordEmptyValidator, getString(StringRes.field_required))

        // Combined with the length rule below, this limits valid passwords to 6 through 20
        // characters.
        binding.editPw.setMaxLenght(20)
        binding.editPw.addErrorRule(PasswordLengthValidator, getString(StringRes.password_length_error))

        binding.editPw.setMListener(editListener)

        editViews.add(binding.editPw)
    }

    private object PasswordEmptyValidator : (String) -> Boolean {
        override fun invoke(content: String) = content.isEmpty()
    }

    private object PasswordLengthValidator : (String) -> Boolean {
        /**
         * A length of 5 is flagged and lengths of 6 and 20 pass; 21 cannot normally be typed
         * because of the maximum length set on the field.
         */
        override fun invoke(content: String) = content.length < 6 || content.length > 20
    }

    private fun initConfirmPasswordField() {
        binding.editPwCheck.setPasswordStyle()

        binding.editPwCheck.setIcon(BetResultResources.ic_password)
        binding.editPwCheck.setTitle(getString(StringRes.confirm_password))
        binding.editPwCheck.setHint(getString(StringRes.confirm_password_hint))
        binding.editPwCheck.addErrorRule(ConfirmPasswordEmptyValidator, getString(StringRes.field_required))

        binding.editPwCheck.setMaxLenght(20)
        // Reads the password field's content each time validation runs rather than once at setup,
        // so editing the first password changes whether this field passes; the two values are
        // compared without trimming.
        binding.editPwCheck.addErrorRule(
            { content -> content != binding.editPw.getContent() },
            getString(StringRes.password_not_match)
        )
        binding.editPwCheck.setMListener(editListener)

        editViews.add(binding.editPwCheck)
    }

    private object ConfirmPasswordEmptyValidator : (String) -> Boolean {
        override fun invoke(content: String) = content.isEmpty()
    }

    private fun loadLogoAndBack() {
        Glide.with(this)
            .load(ApiUrl.loginLogoUrl)
            .into(binding.ivLogo)

        binding.btnBack.setOnClickListener {
            goBack()
        }
    }

    private fun setupRegisterButton() {
        binding.btnConfirm.setOnClickListener {
            // Runs only when every listed field passes, and the values are trimmed after
            // validation, so the checks see the raw text.
            if (validateInputs()) {
                val account = binding.editId.getContent().trim()
                val password = binding.editPw.getContent().trim()
                val device = JPushInterface.getRegistrationID(applicationContext)
                userViewModel.bindAccount(
                    account,
                    ss.EncryptUtils.encrypt(password),
                    phone.orEmpty(),
                    device,
                    inviteCode,
                    superId,
                    "A0032"
                )
            }
        }
    }

    private fun observeRegisterResult() {
        // Each emitted result is handled by its type: Loading shows the dialog, while Success and
        // Error both lead to hiding it.
        userViewModel.bindAccountResult().collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    try {
                        loadingDialog.setShowing(false)
                        val data = result.data
                        // A success result with no body counts as a failure and is shown with an
                        // empty ErrorOutput.
                        if (data == null) {
                            showRegisterFailure(ErrorOutput())
                            return@collectWithLifecycle
                        }
                        if (data.isSuccess()) {
                            Log.d(
                                "BindingAccountActivity",
                                "==> 註冊帳號 成功!!! 直接登入"
                            )
                            // data.t may be null, in which case a null token is saved through the
                            // safe call; login success is flagged before finish closes the screen.
                            UserDataManager.setLoginData(data.t)
                            LoginManager.saveToken(data.t?.token)
                            setLoginSuccess(true)
                            finish()
                        } else {
                            showRegisterFailure(data.errorOutput)
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while handling the success branch is turned into an
                        // error whose msg is the exception message.
                        e.printStackTrace()
                        showRegisterFailure(ErrorOutput().apply { msg = e.message })
                    }
                }
                is RepoApiResult.Error -> showRegisterFailure(result.error)
            }
        }
    }

    /**
     * Shared by every failure path; it hides the loading dialog before showing the error so the
     * dialog does not stay over it.
     */
    private fun showRegisterFailure(error: ErrorOutput?) {
        Log.e(
            "BindingAccountActivity",
            "==> 註冊帳號 失敗!!! "
        )
        loadingDialog.setShowing(false)
        showError(error)
    }

    private fun validateInputs(): Boolean {
        // Clears earlier error states first so each press starts a fresh check.
        resetInputStates()
        // all stops at the first invalid field, so once one field fails, the fields after it in
        // the list are not checked on that press.
        return editViews.all(CustomRegisterEditText::isInputValid)
    }

    private fun resetInputStates() {
        binding.editId.resetState()
        binding.editPw.resetState()
        binding.editPwCheck.resetState()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The window gets the touch first, and onTouchEvent sees only touches the view tree did
        // not consume.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    private fun clearInputFocus() {
        // Applied after setup so neither the account field nor the password field keeps focus when
        // the screen opens.
        binding.editId.clearFocus()
        binding.editPw.clearFocus()
    }

    private fun goBack() {
        // The back button goes through the same path as the system back action.
        onBackPressed()
    }

}
