/*
 * Shows a full-screen, undimmed dialog where the user types the 4-digit code from a picture
 * captcha so that an OTP is sent to the "phone" argument. On view creation it sizes the content
 * and requests a captcha from UserViewModel. It then wires the buttons and collects two flows.
 * validCodeResult drives a loading state, the decoded image or a failure toast, and it saves the
 * captcha's identity. verifyResultFlow either reports success through Callback.onOtpSent or puts
 * the server message under the input. lastIdentity links the two, since every captcha request and
 * OTP send carries the identity last received. The opener gets events only after calling
 * setOnConfirmed.
 */
package app.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.appearance.ThemeManager
import base.BaseDialogFragment
import hx.BindingMode
import hx.createViewBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.collectIn
import ext.getColorByName
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogOtpVerifyBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.edittext.CustomRegisterEditText
import app.account.AppViewModelFactory
import viewmodel.UserViewModel
import res.AppDrawables
import res.StringResources
import app.common.ImageDecoder as BitmapConverter
import app.common.hide
import app.common.DimenUtils
import util.show
import app.common.showToast
import app.common.trackClick
/**
 * 驗證碼彈窗
 */
class OtpVerifyDialog : BaseDialogFragment() {
    private val screenWidth by lazy { DimenUtils.getScreenWidth() }
    /**
     * The ViewModel is obtained from ViewModelProvider on this fragment with AppViewModelFactory,
     * so it belongs to this dialog.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment -> ViewModelProvider(this, factory).get(UserViewModel::class.java) }
    }
    val binding: DialogOtpVerifyBinding by ViewBindingProperty2 { _: Fragment ->
        createViewBinding(this, DialogOtpVerifyBinding::class.java, null, false, BindingMode.INFLATE)
    }
    /**
     * The identity is empty until the first successful captcha load. Each getValidCode and sendOtp
     * call passes the current value.
     */
    private var lastIdentity: String = ""

    // 輸入框錯誤訊息回調
    private val inputListener = object : CustomRegisterEditText.OnEditListener {
        override fun onErrorMessage(errorMessage: String) {
            // The error row shows only when there is a message and the mask is visible on screen.
            // The text is assigned in every case, so an empty message also blanks it.
            if (errorMessage.isNotEmpty() && binding.viewMask.isShown) {
                binding.llVerifyCodeErrorMessageLayout.show()
            } else {
                binding.llVerifyCodeErrorMessageLayout.hide()
            }
            binding.tvErrorHint.text = errorMessage
        }

        override fun onRequestKeyboard(edittext: EditText) {
        }

        override fun onCleared() {
        }

        override fun onFocused(editView: CustomRegisterEditText) {
        }

        override fun onBlurred(editView: CustomRegisterEditText) {
        }
    }

    private fun clearInputFocus() {
        binding.etVerifyCode.clearFocus()
    }

    private fun initView() {
        val content = binding.clDialogContent
        val params = content.layoutParams as ConstraintLayout.LayoutParams
        // The width is a fixed fraction of the screen, truncated to whole pixels. For example, a
        // 1080 px screen gives 892.836, stored as 892.
        params.width = (screenWidth * 0.8267f).toInt()
        content.layoutParams = params
        binding.viewMask.visibility = View.VISIBLE

        binding.etVerifyCode.setIconColorFilter(
            context?.getColorByName("skinPrimary${SystemSettingsManager.getSkinStyle()}") ?: 0
        )

        // This first request goes out with the empty identity, before loadCaptcha starts
        // collecting. The result is seen only if validCodeResult keeps its latest value.
        userViewModel.getValidCode(ValidCodeInput().setLastIdentity(lastIdentity))

        setupInput()
    }

    private fun bindClickListeners() {
        // Both icons only report onCancel. This code calls no dismiss for them.
        binding.ivResendOtp.setOnClickListener { callback.onCancel() }
        binding.ivCloseDialog.setOnClickListener { callback.onCancel() }

        binding.ivVerifyCodeImg.setOnClickListener {
            trackClick(it)
            requestValidCode()
        }
        binding.tvRefreshCheckCode.setOnClickListener {
            trackClick(it)
            requestValidCode()
        }
        binding.btnVerifyOtp.setOnClickListener {
            trackClick(it)
            // No request is sent while the field reports an error. The code is trimmed, and a
            // missing phone argument becomes an empty string.
            if (!binding.etVerifyCode.hasError()) {
                userViewModel.sendOtp(getPhone().orEmpty(), lastIdentity, binding.etVerifyCode.getContent().trim())
            }
        }
    }

    private fun setupInput() {
        binding.etVerifyCode.apply {
            setIcon(AppDrawables.verifyIcon)
            setTitle(getString(StringResources.verifyCodeTitle))
            applyDefaults()
            // The text watcher enables the button only at exactly this length with no error, so
            // the two values must change together.
            setMaxLenght(4)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            setTextWatcherEvent { value ->
                binding.btnVerifyOtp.isEnabled = !this.hasError() && value.length == 4
            }
            setMListener(inputListener)
        }
    }

    private fun onCaptchaFailed(error: ErrorOutput) {
        Log.i("OtpVerifyDialog", "獲取 驗證碼圖示 失敗'!!! $error")
        // The updates are posted to the view's UI queue. If the view is already gone, view is null
        // and nothing runs.
        view?.post {
            requireContext().showToast(getString(StringResources.loadCaptchaFailed))
            // Setting a null bitmap removes the failed or stale picture, and the spinner frame is
            // swapped back for the empty image view.
            binding.ivVerifyCodeImg.setImageBitmap(null) // 清空圖示
            binding.ivVerifyCodeImg.visibility = View.VISIBLE
            binding.flRefreshCheckCode.visibility = View.GONE
        }
    }

    private fun loadCaptcha() {
        userViewModel.validCodeResult.collectIn(this) { result ->
            when (result) {
                RepoApiResult.Loading -> {
                    // While loading, the image is hidden and the refresh frame is shown. The
                    // success and failure paths reverse this.
                    binding.ivVerifyCodeImg.visibility = View.GONE
                    binding.flRefreshCheckCode.visibility = View.VISIBLE
                }
                is RepoApiResult.Success -> {
                    try {
                        val output: ValidCodeOutput? = result.data
                        // A null body and a success flag that is not exactly true are both
                        // failures. In the second case the output's message is carried into
                        // ErrorOutput.
                        if (output == null) {
                            onCaptchaFailed(ErrorOutput())
                            return@collectIn
                        }
                        if (output.success != true) {
                            onCaptchaFailed(ErrorOutput(output.msg))
                            return@collectIn
                        }
                        Log.i("OtpVerifyDialog", "獲取 驗證碼圖示 成功'!!!")
                        // The identity is saved before decoding, so if decoding throws, later
                        // requests and sends still use the new identity.
                        lastIdentity = output.t?.identity.orEmpty()
                        val bitmap: Bitmap? = BitmapConverter.decode(output.t?.img)
                        binding.ivVerifyCodeImg.setImageBitmap(bitmap)
                        binding.ivVerifyCodeImg.visibility = View.VISIBLE
                        binding.flRefreshCheckCode.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onCaptchaFailed(ErrorOutput(e.message))
                    }
                }
                is RepoApiResult.Error -> {
                    onCaptchaFailed(result.error)
                }
                else -> Unit
            }
        }
    }

    private fun observeVerifyResult() {
        userViewModel.verifyResultFlow.collectIn(this) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    // Only isSuccess == true counts as success. Null data or false leaves the
                    // typed code and shows the returned message, or an empty one.
                    if (result.data?.isSuccess == true) {
                        callback.onOtpSent()
                        binding.etVerifyCode.setContent("")
                        binding.etVerifyCode.setErrorMessage("")
                        binding.etVerifyCode.clearFocus()
                    } else {
                        binding.etVerifyCode.setErrorMessage(result.data?.message.orEmpty())
                    }
                }
                is RepoApiResult.Error -> {
                    // On an error the typed code is cleared and a new captcha is requested, so the
                    // next attempt is made against a new picture and identity.
                    binding.etVerifyCode.setContent("")
                    requestValidCode()
                    binding.etVerifyCode.setErrorMessage(result.error.msg.orEmpty())
                }

                else -> Unit
            }
        }
    }

    /**
     * This is public so the opener can force a new captcha. It sends the identity of the captcha
     * currently shown.
     */
    fun requestValidCode() {
        userViewModel.getValidCode(ValidCodeInput().setLastIdentity(lastIdentity))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        // A dim amount of 0 leaves the screen behind undarkened. Sizing is done in onStart and
        // initView.
        dialog?.window?.setDimAmount(0f)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window is made to fill the screen in both directions. The visible card's width is
        // narrowed separately in initView.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView requests the captcha and sets up the input first. The clicks are bound next,
        // and both flows are collected last.
        initView()
        bindClickListeners()
        clearInputFocus()
        loadCaptcha()
        observeVerifyResult()
    }

    /** What the dialog tells the screen that opened it. */
    interface Callback {
        /** Closed without an OTP sent. */
        fun onCancel() {}

        /** The picture code was right and the OTP went to the phone. */
        fun onOtpSent() {}

        fun onSendOtpClick() {}

        fun onConfirmClick() {}

        fun onSmsSessionName(name: String) {}

        fun onSessionNameClick() {}
    }

    /**
     * The default callback uses the interface's empty methods, so events before setOnConfirmed are
     * dropped.
     */
    private var callback: Callback = object : Callback {}

    fun setOnConfirmed(callback: Callback) {
        this.callback = callback
    }

    /** The phone the OTP goes to (argument "phone"). */
    private fun getPhone(): String? = arguments?.getString("phone")

    companion object
}
