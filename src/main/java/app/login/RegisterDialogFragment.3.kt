package app.login

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.EditText
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import res.ColorRes
import app.home3.DrawableRes
import wm.StringRes
import base.ThemeStyleBase
import captcha.CaptchaDialog
import databinding.DialogRegisterBinding
import android.graphics.drawable.StateListDrawable
import fx.CoroutineLauncher
import fx.ResourceUtils
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CaptchaVerifyInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.captcha.CaptchaEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import display.DensityUtils
import app.common.InputFilters
import app.common.ToastUtils
import kotlin.math.roundToInt

class RegisterDialogFragment : ThemeStyleBase() {
    private var _binding: DialogRegisterBinding? = null

    //通过第三方登入，进来的
    private lateinit var thirdLoginChannelName: String

    private var phoneNumber: String? = null
    private var checkedPhone: String? = null

    private fun observeSmsResult() {
        val output = userViewModel11.smsResult()
        CoroutineLauncher.collectWithLifecycle(output, this) { result ->
            // 顯示錯誤信息
            fun showError(e: ErrorOutput) {
                // Every failure path ends here, so loading is always cleared before the message
                // shows.
                AppLogger.error("==> 獲取手機驗證碼 失敗!!! ")
                mainViewModel.setLoading(false)

                showMessage(e.msg)
            }

            when (result) {
                is RepoApiResult.Loading -> {
                    //显示loading
                    mainViewModel.setLoading(true)

                }

                is RepoApiResult.Success -> {//成功拿到数据
                    try {
                        // Loading is cleared first so it is turned off on every branch below,
                        // including the exception path.
                        mainViewModel.setLoading(false)

                        val sendSmsOutput = result.data
                        // A success without data is still reported as a failure, using a default
                        // ErrorOutput.
                        if (sendSmsOutput == null) {
                            showError(ErrorOutput())
                            // This leaves only this result's handler; the collection keeps
                            // running.
                            return@collectWithLifecycle
                        }
                        if (sendSmsOutput.success == true) {
                            AppLogger.info("==> 獲取手機驗證碼 成功!!!")
                            ToastUtils.show(
                                requireContext(),
                                getString(StringRes.smsCodeSent),
                                ColorRes.toastBackground,
                                DrawableRes.toastIcon
                            )
                        } else {
                            showError(sendSmsOutput.errorOutput)
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the result is shown to the user instead of
                        // escaping the collector.
                        e.printStackTrace()
                        showError(ErrorOutput(e.message))
                    }
                }

                is RepoApiResult.Error -> showError(result.error)
            }
        }
    }

    companion object {
        /**
         * 通过第三方登入，建立注册窗口
         *
         * @param thirdLoginChannelName 第三方平台名稱
         * @param accessToken 第三方平台的token
         * @param callback 登录回调
         */
        fun create2(
            thirdLoginChannelName: String,
            accessToken: String,
            callback: DialogFragment?,
        ): RegisterDialogFragment {
            // Each argument is stored on the new instance before it is returned.
            val dialog = RegisterDialogFragment()
                .apply { this.thirdLoginChannelName = thirdLoginChannelName }
                .apply { this.accessToken = accessToken }
                .apply {
                    this.callback = callback
                }
            return dialog
        }

    }

    private fun showCaptchaDialog() {
        val captchaDialog = CaptchaDialog(AppConfigManager.xLang)
        captchaDialog.setCaptchaListener(object : CaptchaDialog.CaptchaListener {
            // Each captcha the dialog reports is submitted for verification.
            override fun onCaptchaEntity(entity: CaptchaEntity) {
                postCaptchaVerify(entity.toVerifyInput())
            }
        })

        captchaDialog.show(parentFragmentManager, "CaptchaDialog")

    }

    /**
     * 提交驗證碼
     */
    private fun postCaptchaVerify(input: CaptchaVerifyInput) {
        postToMain { captchaViewModel2.verify(input) }
    }

    private fun sendValidCode() {
        userViewModel11.requestValidCode(ValidCodeInput().setLastIdentity(phoneNumber))
    }

    private fun submitPhone() {
        val identity = binding.phoneInput.content.trim().toString()
        // A non-null result is an error message. The alert replaces the server check, which only
        // runs for a phone number that passes validation.
        InputFilters.validatePhone(identity)?.let { errorMsg ->
            showAlert(getString(StringRes.phoneCheckTitle), errorMsg, null)
            return
        }
        userViewModel11.checkPhone(identity)
    }

    private fun applyInputStyle(input: EditText) {
        input.setTextColor("#333333".toColorInt())
        // 建立邊框圖
        //邊框 圖（帶顏色和圓角）
        val selector = StateListDrawable()

        // The four entries pin both selected and focused, so each of the four combinations matches
        // exactly one border. Focused states use the skin color, and selected-but-unfocused uses
        // #E44438.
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

        // If no skin color is found, 0 is used, which is a fully transparent border color.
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
     * This throws if accessed while _binding is null.
     */
    val binding: DialogRegisterBinding get() = _binding!!

}
