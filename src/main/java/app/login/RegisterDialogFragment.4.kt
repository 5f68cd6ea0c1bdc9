package app.login

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.DialogFragment
import ap.InputFieldHelper
import ex.BonusAdapter
import delegate.ViewBindingProperty2
import delegate.getValue
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import app.appearance.ThemeManager
import app.common.InputFilters
import wm.StringRes
import databinding.DialogRegisterBinding
import base.ThemeStyleBase
// Excerpt: this file shows part of RegisterDialogFragment. It covers building the
// registration form's input fields, styling the dialog window, and the lifecycle callbacks.
// Members used here and declared in other parts of the class:
//   private fun clearAllFocus()
//   private fun bindClickListeners()
//   private fun bindCodeInputs()
//   private fun updateVerificationBlock()
//   private fun loadValidCode()
//   private fun registerAccount()
//   fun applyStyle(binding: DialogRegisterBinding)
//   fun applyLayout(binding: DialogRegisterBinding)
//   companion fun onBirthdayClick(fragment: RegisterDialogFragment, view: View)
//   companion fun getPasswordContent(fragment: RegisterDialogFragment): String
//   companion fun getEmailContent(fragment: RegisterDialogFragment): String
//   companion fun onPhoneChanged(fragment: RegisterDialogFragment, text: CustomEditText, it: String)
class RegisterDialogFragment : ThemeStyleBase() {
    lateinit var binding: DialogRegisterBinding
    lateinit var mainViewModel: ViewBindingProperty2
    lateinit var coroutineScope: ViewBindingProperty2
    lateinit var callback: DialogFragment
    /**
     * Reading identity or captchaCode before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var identity: String
    lateinit var captchaCode: String
    /**
     * Built once on first read: binding.d always comes first, and each optional field follows in
     * this fixed order only when its CustomHelper flag is on. Later flag changes are not seen.
     */
    val fieldList: List<CustomEditText> by lazy {
        mutableListOf(binding.d)
            .apply {
                if (CustomHelper.registerShowName) add(binding.e)
                if (CustomHelper.registerShowRePw) add(binding.h)
                if (CustomHelper.registerShowFacebook) add(binding.j)
                if (CustomHelper.registerShowMail) add(binding.k)
                if (CustomHelper.registerShowPhone) add(binding.l)
                if (CustomHelper.registerShowQq) add(binding.n)
                if (CustomHelper.registerShowTelegram) add(binding.o)
                if (CustomHelper.registerShowWeChat) add(binding.p)
                if (CustomHelper.registerShowWhatsapp) add(binding.q)
                if (CustomHelper.registerShowZalo) add(binding.r)
            }
    }
    /**
     * True only when every optional flag is off, so fieldList then holds binding.d alone. Like
     * fieldList, it is read once and cached.
     */
    val enabledFlag: Boolean by lazy {
        !CustomHelper.registerShowName && !CustomHelper.registerShowRePw &&
                !CustomHelper.registerShowFacebook && !CustomHelper.registerShowMail &&
                !CustomHelper.registerShowPhone && !CustomHelper.registerShowQq &&
                !CustomHelper.registerShowTelegram && !CustomHelper.registerShowWeChat &&
                !CustomHelper.registerShowWhatsapp && !CustomHelper.registerShowZalo
    }
    /**
     * Each init*Field call appends its view here, so this must be assigned before any of them
     * runs. Calling one twice adds the same view twice.
     */
    lateinit var inputFields: MutableList<CustomEditText>
    val inputListener = InputChangeListener(this)

    fun initBirthdayField() {
        binding.d.run {
            resetState()
            setTitle(getString(StringRes.birthdayTitle))
            // The leading asterisk is part of the text shown in the hint.
            setErrorUseHint("*${getString(StringRes.birthdayErrorHint)}")
            setContentClick { onBirthdayClick(this@RegisterDialogFragment, it) }
            setMListener(inputListener)
            inputFields.add(binding.d)
        }
    }

    fun initRePwField() {
        binding.h.run {
            resetState()
            setPasswordToggleIcons("icon_eyes_open", "icon_eyes_closed")
            setTitle(context.getString(StringRes.confirmPasswordTitle))
            // The confirmation input accepts at most 20 characters.
            setInputMaxLength(20)
            InputFieldHelper.setupPasswordField(
                this,
                context,
                { getPasswordContent(this@RegisterDialogFragment) }
            )
            setMListener(inputListener)
            inputFields.add(binding.h)
        }
    }

    fun initFacebookField() {
        binding.j.run {
            resetState()
            setTitle(getString(StringRes.facebookTitle))
            applyAccountStyle()
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(binding.j)
        }
    }

    fun initMailField() {
        binding.k.run {
            resetState()
            setTitle(getString(StringRes.mailTitle))
            InputFieldHelper.setupEmailField(
                this,
                context,
                { getEmailContent(this@RegisterDialogFragment) }
            )
            setMListener(inputListener)
            inputFields.add(binding.k)
        }
    }

    fun initPhoneField() {
        binding.l.run {
            setTitle(getString(StringRes.phoneTitle))
            setPhoneType(InputFilters.phoneType())
            setInputMaxLength(InputFilters.getPhoneMaxLength())
            InputFieldHelper.setupPhoneField(
                this,
                context
            )
            // Restricts the soft keyboard to digits, on top of the length and type limits set
            // above.
            setInputType(EditorInfo.TYPE_CLASS_NUMBER)
            // The asset key follows the current theme. A theme name T gives "icon_flag_T".
            setIconPath(OnlineResourceManager.staticLoginRegister("icon_flag_${ThemeManager.currentTheme()}"))
            setFocusHint(context.getString(StringRes.phoneFocusHint))
            setTextWatcherEvent { onPhoneChanged(this@RegisterDialogFragment, this, it) }
            setMListener(inputListener)
            inputFields.add(binding.l)
        }
    }

    fun initQqField() {
        binding.n.run {
            resetState()
            setTitle(getString(StringRes.qqTitle))
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(binding.n)
        }
    }

    fun initTelegramField() {
        binding.o.run {
            resetState()
            setTitle(getString(StringRes.telegramTitle))
            setInputMaxLength(32)
            applyAccountStyle()
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(binding.o)
        }
    }

    fun initWechatField() {
        binding.p.run {
            resetState()
            setTitle(getString(StringRes.wechatTitle))
            setInputMaxLength(12)
            InputFieldHelper.setupTextField(
                this,
                context
            )
            inputFields.add(binding.p)
        }
    }

    fun initWhatsappField() {
        binding.q.run {
            resetState()
            setTitle(getString(StringRes.whatsappTitle))
            setInputMaxLength(10)
            applyAccountStyle()
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(binding.q)
        }
    }

    fun initZaloField() {
        binding.r.run {
            resetState()
            setTitle(getString(StringRes.zaloTitle))
            applyAccountStyle()
            InputFieldHelper.setupTextField(
                this,
                context
            )
            setMListener(inputListener)
            inputFields.add(binding.r)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built, because onCreateDialog reads the theme that is set
        // here.
        setStyle(STYLE_NO_FRAME, BonusAdapter.dialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return RegisterDialog(this, requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setupWindow()
        // A dim amount of 0 keeps the content behind the dialog undarkened.
        dialog?.window?.setDimAmount(0f)
        binding = DialogRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the style is re-applied when the dialog returns to the
        // foreground.
        applyStyle(binding)
    }

    override fun onStart() {
        super.onStart()
        // Set here because the dialog window is shown during super.onStart(). The transparent
        // background removes the default frame, and MATCH_PARENT makes the window fill the screen.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is applied first, while the other steps run on the already-inflated binding.
        // Focus is cleared only after the listeners are bound.
        applyLayout(binding)
        updateVerificationBlock()
        bindClickListeners()
        clearAllFocus()
        registerAccount()
        loadValidCode()
        bindCodeInputs()
    }
}
