package app.login

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import base.ThemeStyleBase
import cn.jpush.android.api.JPushInterface
import app.common.ImageDecoder
import app.common.InputFilters
import app.common.ToastUtils
import app.common.navigateTo as jump
import ext.asSha256From
import ext.launchCollect
import ext.loadImage
import image.RoundCornerTransform
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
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
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import display.DensityUtils
import wm.StringRes
import kotlin.math.roundToInt

/**
 * Dialog that completes account registration after a third-party login. Captcha, captcha-verify,
 * account-check and register results arrive through view model flows collected here.
 */
class RegisterDialogFragment : ThemeStyleBase<DialogPhoneSetUpAccountBinding?>() {

    private fun registerAccount() {
        getUserViewModel().getRegisterFlow().launchCollect(this) { resultData ->
            when (resultData) {
                is RepoApiResult.Loading -> {
                    getMainViewModel().showLoading(true)
                }

                is RepoApiResult.Success -> {
                    try {
                        getMainViewModel().showLoading(false)
                        // A success with no payload is handled as a failure with an empty error.
                        if (resultData.data == null) {
                            onErrorReturn(ErrorOutput())
                        } else {
                            val data = resultData.data as LoginOutput
                            if (data.isSuccess()) {
                                Log.d(TAG, "==> 註冊帳號 成功!!! 直接登入")
                                UserDataManager.setLoginData(data.t)
                                // A missing login payload saves an empty token.
                                LoginManager.saveToken(data.t?.token ?: "")
                                ToastUtils.show(context, getString(StringRes.register_success))
                                // Both this dialog and the caller's dialog are closed before
                                // opening Home, with is_login_extra set to true.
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
                        // Exceptions while handling the result go through the normal failure path,
                        // using the exception message as the error text.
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

    private fun onErrorReturn(error: ErrorOutput) {
        Log.e(TAG, "==> 註冊帳號 失敗!!! ")
        getMainViewModel().showLoading(false)
        showMessage(error.msg)
        // A failed attempt requests a new image code, passing the current identity as the last
        // one. The typed code is cleared so the old answer is not sent again. The new identity
        // arrives through loadValidCode.
        if (AppConfigManager.getAppConfig().enableRegValidCode == "1") {
            // 重新獲取驗證碼
            getUserViewModel().requestValidCode(ValidCodeInput().setLastIdentity(identity))
            getBinding().inputValidCode.setContent("")
        }
    }

    private fun checkExistence() {
        getUserViewModel().getCheckExistAccountFlow().launchCollect(this) { resultData ->

            when (resultData) {
                is RepoApiResult.Success -> {
                    AppLogger.log("==> 註冊帳號檢查 成功!!!")
                    try {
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

    private fun verifyCaptcha() {
        getCaptchaViewModel().getCaptchaVerifyFlow().launchCollect(this) { resultData ->

            when (resultData) {
                RepoApiResult.Loading -> {}

                is RepoApiResult.Success -> {
                    try {
                        // A null payload ends handling quietly, and no registration is submitted.
                        val data = resultData.data as CaptchaVerifyOutput? ?: return@launchCollect
                        // A missing ticket becomes "", which submitRegistration leaves out of the
                        // request.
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

    private var callback: DialogFragment? = null

    /**
     * Replaced on each successful image-code load. Sent as validCodeIdentity on registration and
     * as the last identity when a new code is requested.
     */
    private var identity: String = "" // 上一次 驗證碼返回的值
    /**
     * Null until a check returns. Set to the checked value only on success, and reset to "" on
     * error. A successful result with success != true leaves it unchanged.
     */
    private var checkedIdentity: String? = null
    private var thirdLoginChannelName: String = ""
    private var accessToken: String = ""

    companion object {
        const val TAG: String = "PhSetUpAccountDialog"

        /**
         * These values are set on fields, not in the arguments Bundle. A fragment recreated by the
         * system starts with empty strings and a null callback.
         */
        fun create2(thirdLoginChannelName: String, accessToken: String, callback: DialogFragment?): RegisterDialogFragment {
            return RegisterDialogFragment().apply {
                this.thirdLoginChannelName = thirdLoginChannelName
                this.accessToken = accessToken
                this.callback = callback
            }
        }
    }

    private fun loadValidCode() {
        getUserViewModel().getValidCodeFlow().launchCollect(this) { resultData ->

            when (resultData) {
                // Hides the image and shows the progress bar. Success and failure both switch them
                // back.
                RepoApiResult.Loading -> {
                    // 立即顯示 loading 視圖
                    getBinding().ivVerificationCode.visibility = View.GONE
                    getBinding().pbVerificationCode.visibility = View.VISIBLE
                }

                is RepoApiResult.Success -> {
                    try {
                        if (resultData.data == null) {
                            reportCaptchaError(ErrorOutput())
                        } else {
                            val data = resultData.data as ValidCodeOutput
                            if (data.success == true) {
                                Log.i(TAG, "獲取 驗證碼圖示 成功'!!!")
                                identity = data.t?.identity ?: ""
                                val bitmap = ImageDecoder.toBitmap(data.t?.img)
                                // 4dp 轉為像素，介於 0 與 1 之間時取 1
                                val radiusPx = 4 * DensityUtils.getDensity()
                                // Example: density 0.1 gives 0.4px, which would round to 0, so it
                                // is raised to 1; density 2.75 gives 11px. Zero or negative values
                                // are left as they are.
                                val radius = (if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx).roundToInt()
                                getBinding().ivVerificationCode.loadImage(
                                    bitmap,
                                    options = RoundCornerTransform(radius)
                                )
                                getBinding().ivVerificationCode.visibility = View.VISIBLE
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

    private fun reportCaptchaError(error: ErrorOutput) {
        Log.i(TAG, "獲取 驗證碼圖示 失敗'!!! $error")
        postRunnable {
            ToastUtils.show(
                context,
                getString(StringRes.verification_code_image_failed)
            )
            // On failure the image is cleared but stays visible, and the progress bar is hidden,
            // so the loading spinner is not left on screen.
            getBinding().ivVerificationCode.setImageBitmap(null)
            getBinding().ivVerificationCode.visibility = View.VISIBLE
            getBinding().pbVerificationCode.visibility = View.GONE
        }
    }

    private fun submitRegistration(ticket: String) {
        val output = RegisterInput()
        output.userName = getBinding().inputUserName.getContent().trim()
        // The password is trimmed before hashing, so leading and trailing spaces do not change the
        // hash.
        output.password = getBinding().inputPassword.getContent().trim().asSha256From()
        output.loginSrc = 2
        output.deviceSn = JPushInterface.getRegistrationID(context)
        output.validCodeIdentity = identity
        // The code text is sent only when this flag is true, but validCodeIdentity is always sent.
        if (getEnabledFlag()) {
            output.validCode = getBinding().inputValidCode.getContent()
        }
        output.thirdLoginChannelName = thirdLoginChannelName
        // Any other channel name sets no token field; only the channel name is sent.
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
        // When this is off, none of the profile fields below are sent, and neither is the invite
        // code.
        if (AppConfigManager.enableThirdLoginRegisterInfo()) {
            // 所有註冊資訊區塊的資料都需要在 是否啟用三方注册输入资料中 為 1 才需要傳值
            if (configOutput.enableFullName == "1") {
                output.fullName = InputFilters.normalizeName(getBinding().inputFullName.getContent().trim())
            }
            if (configOutput.dateOfBirth == "1") {
                output.birthDay = TimeUtil.fromDatePicker(getBinding().inputBirthday.getContent().trim())
            }
            // The fund password is hashed only when it is present; an empty one is left out.
            if (configOutput.enableFundPwd == "1" && !getValidator().isFundPasswordEmpty()) {
                output.fundPwd = getValidator().getFundPassword().asSha256From()
            }
            if (configOutput.enablePhone == "1") {
                output.phone = getBinding().inputPhone.getContent().trim()
            }
            if (configOutput.enableQQ == "1") {
                // 是否啟用QQ
                if (getBinding().inputQq.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.QQ = getBinding().inputQq.getContent().trim()
                }
            }
            if (configOutput.enableEmail == "1") {
                output.email = getBinding().inputEmail.getContent().trim()
            }
            if (configOutput.enableWechat == "1") {
                // 是否啟用wechat
                if (getBinding().inputWechat.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.wechat = getBinding().inputWechat.getContent().trim()
                }
            }
            if (configOutput.enableZalo == "1") {
                // 是否啟用zalo
                if (getBinding().inputZalo.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.zalo = getBinding().inputZalo.getContent().trim()
                }
            }
            if (configOutput.enableFacebook == "1") {
                // 是否啟用facebook
                if (getBinding().inputFacebook.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.facebook = getBinding().inputFacebook.getContent().trim()
                }
            }
            if (configOutput.enableWhatsApp == "1") {
                // 是否啟用WhatsApp
                if (getBinding().inputWhatsapp.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.whatsapp = getBinding().inputWhatsapp.getContent().trim()
                }
            }
            if (configOutput.enableTelegram == "1") {
                // 是否啟用Telegram
                if (getBinding().inputTelegram.getContent().isNotEmpty()) {
                    // 未填的話不進行上傳
                    output.telegram = getBinding().inputTelegram.getContent().trim()
                }
            }
            // The SMS code is sent untrimmed, unlike most other fields.
            if (configOutput.enableSmsValidCode == "1") {
                // 手機簡訊驗證
                output.securityCode = getBinding().inputSecurityCode.getContent()
            }
            output.setInviteCodeParameter(getBinding().inputInviteCode.getContent().trim())
        }
        // The request goes out only after the ticket and all enabled fields are set. The result
        // comes back through registerAccount.
        getUserViewModel().register(output, "A0014")
    }
}
