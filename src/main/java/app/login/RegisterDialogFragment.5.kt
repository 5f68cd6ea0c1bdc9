package app.login

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.fragment.app.DialogFragment
import base.ThemeStyleBase
import databinding.DialogRegisterBinding
import fx.load
import ext.setMargins
import ext.setSize
import extensions.setSizeOptional
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import display.DensityUtils

// Scales a dp value by the screen density and converts it to the requested number type.
// Positive values below one pixel become one pixel for Int and Long.
private inline fun <reified T : Number> Number.dp(): T {
    // For example, 12 dp at density 2.75 gives 33 px.
    val px = toFloat() * DensityUtils.density()
    // The type is checked at runtime: any type other than Float, Double, Int or Long throws
    // IllegalStateException.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Without the clamp, rounding would turn a sub-pixel size into 0. For example, 0.3 dp at
        // density 1.5 is 0.45 px and becomes 1. Zero and negative values are not clamped.
        Int::class -> MathUtils.roundToInt(if (px > 0.0f && px < 1.0f) 1.0f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0.0f && px < 1.0f) 1.0f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}

class RegisterDialogFragment : ThemeStyleBase() {

    companion object {
        /**
         * Sets the channel name, token and optional callback on the new instance before returning
         * it.
         */
        fun newInstance(
            thirdLoginChannelName: String,
            accessToken: String,
            callback: DialogFragment?
        ): RegisterDialogFragment {
            return RegisterDialogFragment().apply {
                this.thirdLoginChannelName = thirdLoginChannelName
                this.accessToken = accessToken
                this.callback = callback
            }
        }
    }

    // ======================== UI setup ========================

    fun DialogRegisterBinding.Input() {
        // Content area
        contentLayout.maxHeight = 605.dp<Int>()
        contentLayout.setMargins(start = 12.dp<Int>(), end = 12.dp<Int>())
        titleText.setPadding(12.dp<Int>(), 28.dp<Int>(), 12.dp<Int>(), 28.dp<Int>())

        // Stack the fields vertically; the first one gets no top margin
        getFieldList().forEachIndexed { index, field ->
            field.setMargins(
                start = 20.dp<Int>(),
                top = if (index == 0) 0 else 12.dp<Int>(),
                end = 20.dp<Int>()
            )
        }

        // Form container
        formLayout.setSizeOptional(height = 44.dp<Int>())
        formLayout.setMargins(start = 20.dp<Int>(), top = 12.dp<Int>(), end = 20.dp<Int>())
        backgroundView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 6.dp<Float>()
            // The 1 dp stroke never drops below one pixel, because dp() clamps sub-pixel Int
            // results to 1.
            setStroke(1.dp<Int>(), Color.parseColor("#D2D2D7"))
            setColor(CustomEditText.Style().toColor())
        }

        iconImage.setSize(20.dp<Int>(), 20.dp<Int>())
        iconImage.setMargins(start = 12.dp<Int>())
        iconImage.load(OnlineResourceManager.staticLoginRegister("icon_withdraw_number"))
        infoText.setMargins(start = 8.dp<Int>(), end = 8.dp<Int>())
        // The size is already in pixels, so the unit must be COMPLEX_UNIT_PX. The default sp unit
        // would scale it a second time.
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())

        // Password fields
        passwordInput.setSizeOptional(width = 36.dp<Int>())
        passwordInput.setMargins(start = 6.dp<Int>())
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(passwordInput)

        rePasswordInput.setSizeOptional(width = 36.dp<Int>())
        rePasswordInput.setMargins(start = 6.dp<Int>())
        rePasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(rePasswordInput)

        captchaInput.setSizeOptional(width = 36.dp<Int>())
        captchaInput.setMargins(start = 6.dp<Int>())
        captchaInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(captchaInput)

        inviteInput.setSizeOptional(width = 36.dp<Int>())
        inviteInput.setMargins(start = 6.dp<Int>())
        inviteInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        applyInputStyle(inviteInput)

        // Error layouts
        withdrawalPwdErrorLayout.setMargins(start = 20.dp<Int>(), top = 6.dp<Int>())

        dividerView.setSize(12.dp<Int>(), 12.dp<Int>())
        dividerView.setPadding(4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
        hintText.setMargins(start = 2.dp<Int>())
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())

        // Name field and arrow
        nameField.setMargins(start = 20.dp<Int>(), top = 12.dp<Int>(), end = 8.dp<Int>())
        arrowImage.setSize(68.dp<Int>(), 28.dp<Int>())
        arrowImage.setMargins(end = 8.dp<Int>())

        // Progress bar
        progressBar.setSize(68.dp<Int>(), 28.dp<Int>())
        progressBar.setMargins(end = 8.dp<Int>())

        // Tip text
        tipText.setSizeOptional(height = 40.dp<Int>())
        tipText.setMargins(start = 20.dp<Int>(), top = 24.dp<Int>(), end = 20.dp<Int>())

        // Description message
        messageText.setPadding(12.dp<Int>(), 12.dp<Int>(), 12.dp<Int>(), 28.dp<Int>())

        // Bottom panel
        bottomPanel.setSize(24.dp<Int>(), 24.dp<Int>())
        bottomPanel.setPadding(6.dp<Int>(), 6.dp<Int>(), 6.dp<Int>(), 6.dp<Int>())
        bottomPanel.setMargins(top = 5.dp<Int>(), end = 5.dp<Int>())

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
        applyConfigVisibility()
        observeSmsResult()
        verifyCaptcha()
        checkAccountExists()
    }

    /**
     * The id, password and repeat-password fields are always hidden. The config-driven fields are
     * hidden only when third-party registration info is enabled.
     */
    fun DialogRegisterBinding.updateFieldVisibility() {
        idField.hide()
        passwordField.hide()
        rePasswordField.hide()
        // The name field is hidden only when isEnabled is true.
        if (isEnabled) nameField.hide()
        val config = AppConfigManager
        // Returning here leaves every remaining field with the visibility it already had.
        if (!config.enableThirdLoginRegisterInfo()) return
        val info = config.appConfig
        // Only the exact string "1" hides a field. Any other value leaves it unchanged.
        if (info.enableFullName == "1") fullNameField.hide()
        if (info.dateOfBirth == "1") birthdayField.hide()
        if (info.enablePhone == "1") phoneField.hide()
        if (info.enableRegValidCode == "1") validCodeField.hide()
        if (info.enableEmail == "1") emailField.hide()
        if (info.enableWechat == "1") wechatField.hide()
        if (info.enableQQ == "1") qqField.hide()
        if (info.enableInviteCode == "1") inviteCodeField.hide()
    }
}
