/*
 * Builds the registration form: it configures each input field, wires buttons and the enter key,
 * and fills a promotional banner filtered by agent data. Each init method takes the bound layout,
 * sets one CustomEditText's title, length limit, input type and validation, attaches the shared
 * inputListener, and records the field in editTexts (main form) or editorsCopy (the editFast*
 * fields). Switches from AppConfigManager count as on only when the value is exactly "1"; they
 * decide which field is optional or visible and which one submits on enter. agentInfo is lateinit,
 * so it must be assigned before setupBanner, initInviteField or initFastInviteField runs, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package app.register

import android.text.InputType
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import androidx.activity.result.ActivityResult
import android.view.View
import android.widget.EditText
import androidx.core.view.isGone
import androidx.core.view.isVisible
import ap.setupAccountValidation
import ap.setupConfirmPasswordValidation
import ap.setupDefaultValidation
import ap.setupEmailValidation
import ap.setupOtpValidation
import ap.setupPasswordValidation
import ap.setupRealNameValidation
import cu.BannerImageLoader
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BaseBindingFragment
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import kotlin.jvm.internal.Ref
import mi.LazyValue
import display.density
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.AgentInfo
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.login_register.component.CustomEditText
import app.common.InputFilters
import res.AppDrawables
import res.StringResources
import zo.LotteryFragment

/**
 * Abstract base for the register screen, bound to the LotteryFragment layout and receiving
 * ActivityResult callbacks; subclasses supply updateUi.
 */
abstract class RegisterFragment :
    BaseBindingFragment<LotteryFragment>(),
    ActivityResultCallback<ActivityResult> {
    companion object {
        private val TAG: String = RegisterFragment::class.java.simpleName
    }

    /**
     * One listener instance is shared by every field that calls setMListener, so it sees input
     * events from all of them.
     */
    private val inputListener = InputListener()
    private lateinit var binding: ViewBindingProperty2<*, *>
    lateinit var activityLauncher: ActivityResultLauncher<*>
    private lateinit var agentInfo: AgentInfo
    private lateinit var keyboardHelper: LazyValue<*>

    private var mode = -1
    /**
     * Main-form fields collected by the init methods; nothing here removes duplicates, so calling
     * an init method twice adds the same field twice.
     */
    private var editTexts = mutableListOf<CustomEditText>()
    private var agentId: String = ""
    private var agentName: String = ""
    var isSendingCode: Boolean = false
    /**
     * Fast-register fields (editFast*) are kept apart from editTexts so the two forms can be
     * handled separately.
     */
    private var editorsCopy = mutableListOf<CustomEditText>()

    /**
     * The account field allows at most 16 characters, and its validator calls getLastIdentity
     * lazily, so it uses the value current at validation time.
     */
    private fun initAccountField(binding: LotteryFragment) {
        binding.editAccount.run eTitle@{
            val title = getString(StringResources.register_account_title)
            setTitle(title)
            setInputMaxLength(16)
            setupAccountValidation(context) { getLastIdentity() }
            setMListener(inputListener)
            editTexts.add(this)
        }
    }

    // The last enabled input submits the form on enter
    private fun bindEnterKey(binding: LotteryFragment) {
        // The confirm-password field is the fallback; each enabled switch below overwrites the
        // choice, so the last enabled one in this order wins. Example: full name and email
        // enabled, all others off, gives editRegisterMail.
        var lastField: View = binding.editPwCheck
        if (AppConfigManager.getAppConfig().getEnableFullName() == "1") {
            lastField = binding.editRealName
        }
        if (AppConfigManager.getAppConfig().getDateOfBirth() == "1") {
            lastField = binding.editBirthday
        }
        if (AppConfigManager.getAppConfig().getEnableFundPwd() == "1") {
            lastField = binding.editFundPwd4
        }
        if (AppConfigManager.getAppConfig().getEnablePhone() == "1") {
            lastField = binding.editRegisterPhone
        }
        if (AppConfigManager.getAppConfig().getEnableSmsValidCode() == "1") {
            lastField = binding.editRegisterPhoneCode
        }
        if (AppConfigManager.getAppConfig().getEnableEmail() == "1") {
            lastField = binding.editRegisterMail
        }
        if (AppConfigManager.getAppConfig().getEnableWechat() == "1") {
            lastField = binding.editRegisterWechat
        }
        if (AppConfigManager.getAppConfig().getEnableQQ() == "1") {
            lastField = binding.editRegisterQq
        }
        if (AppConfigManager.getAppConfig().getEnableZalo() == "1") {
            lastField = binding.editRegisterZalo
        }
        if (AppConfigManager.getAppConfig().getEnableFacebook() == "1") {
            lastField = binding.editRegisterFacebook
        }
        if (AppConfigManager.getAppConfig().getEnableWhatsApp() == "1") {
            lastField = binding.editRegisterWhatsApp
        }
        if (AppConfigManager.getAppConfig().getEnableTelegram() == "1") {
            lastField = binding.editRegisterTelegram
        }
        if (AppConfigManager.getAppConfig().getEnableRegValidCode() == "1") {
            lastField = binding.editRegValidCode
        }

        // The CustomEditText branch is tested first and uses its own enter hook; a plain EditText
        // gets a raw key listener, and a view of any other type gets no enter handling.
        if (lastField is CustomEditText) {
            (lastField as CustomEditText).setEnterKeyEvent {
                performSubmit()
            }
        } else if (lastField is EditText) {
            (lastField as EditText).setOnKeyListener { view, keyCode, event ->
                onEnterKey(view, keyCode, event)
            }
        }
    }

    private fun setupBanner(binding: LotteryFragment) {
        val banner = binding.banner
        // Corner radius is 8 density units turned into pixels; at density 2.0 the card radius
        // becomes 16.
        val roundingPixels = 8 * (density())
        binding.cvBanner.radius = roundingPixels

        // Glide options: placeholder while loading, error image on failure, all disk caching, and
        // no transformation of the bitmap.
        val imageLoader = RequestOptions()
            .placeholder(AppDrawables.banner_placeholder)
            .error(AppDrawables.banner_error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontTransform()
        // Declared lateinit so the click lambda below captures the variable that is assigned just
        // after.
        lateinit var imageList: List<Any?>

        val inviteCode = agentInfo.getInviteCode()
        val agentSuperId = agentInfo.getSuperUserID()

        // Images may be limited to the agent's invite code or superior id
        imageList = AppConfigManager.getAppConfig().getImageList()?.mapNotNull {
            // Splitting an empty string gives a single empty element, which is treated as no list,
            // so the image is not restricted by invite code.
            val inviteCodes =
                it.getInviteCodes()?.split(";")?.let { it1 -> if (it1.size == 1 && it1[0].isEmpty()) null else it1 }
            val superIds = it.getSuperIds()?.split(";")?.let { it2 -> if (it2.size == 1 && it2[0].isEmpty()) null else it2 }
            // An image with an invite-code list passes only when the agent's invite code or
            // superior id is non-empty and appears in it, e.g. list "A;B" with invite code "B"
            // passes.
            val isCodeValid = if (!inviteCodes.isNullOrEmpty()) {
                (inviteCode.isNotEmpty() && inviteCodes.contains(inviteCode)) ||
                        (agentSuperId.isNotEmpty() && inviteCodes.contains(agentSuperId))
            } else true

            // The superior-id list uses the same matching rule; an image with neither list passes
            // both checks.
            val isSuperValid = if (!superIds.isNullOrEmpty()) {
                (inviteCode.isNotEmpty() && superIds.contains(inviteCode)) ||
                        (agentSuperId.isNotEmpty() && superIds.contains(agentSuperId))
            } else true

            // Only images with type 10 and status 1 that pass both agent checks are kept; a null
            // config list becomes an empty list after sorting.
            if (isCodeValid && isSuperValid && it.getImageType() == 10 && it.getImageStatus() == 1) it else null
        }?.sortedWith(BannerImageComparator()) ?: listOf()

        banner.setOnItemClickListener { clickedBanner, model: Any?, view, position ->
            onBannerItemClick(banner, imageList, clickedBanner, model, view, position)
        }

        // The card is hidden only when no image matches and features are not hidden; when features
        // are hidden, the banner still gets the (possibly empty) list.
        if (imageList.isEmpty() && !AppConfigManager.isFeaturesHiding()) {
            binding.cvBanner.isVisible = false
        } else {
            banner.setBannerData(imageList, BannerImageLoader(imageLoader))
            // Auto-play runs only when there are at least two images to rotate.
            banner.setAutoPlayAble(imageList.size > 1)
        }
        // The spacer follows the card, so hiding the banner also removes its gap.
        binding.space.isGone = !binding.cvBanner.isVisible

        // A mutable holder starting from the card's visibility, passed to updateBannerAutoPlay on
        // every scroll event so the value persists between events.
        val firstBannerVisible = Ref.BooleanRef()
        firstBannerVisible.element = binding.cvBanner.isVisible
        binding.root.setOnScrollChangeListener(View.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            updateBannerAutoPlay(firstBannerVisible, binding, view, scrollX, scrollY, oldScrollX, oldScrollY)
        })
    }

    private fun initBirthdayField(binding: LotteryFragment) {
        binding.editBirthday.run birth@{
            // TYPE_NULL stops the soft keyboard; the date is entered through the tap handler
            // instead.
            setInputType(InputType.TYPE_NULL)
            val title = getString(StringResources.birthday_title)
            setTitle(title)
            // The error text is the required-birthday message prefixed with an asterisk.
            val errorHint = "*" + getString(StringResources.birthday_required)
            setErrorUseHint(errorHint)
            setContentClick {
                onBirthdayClick(it)
            }
            editTexts.add(binding.editBirthday)
        }
    }

    /**
     * Called by subclasses to refresh the screen; this class declares it but does not call it.
     */
    protected abstract fun updateUi()

    /**
     * Routes the send, resend and back buttons to their handlers, passing the tapped view.
     */
    private fun bindSelectionClicks(binding: LotteryFragment) {
        binding.btnSendSms.setOnClickListener {
            onSendSmsClick(it)
        }
        binding.btnResendSms.setOnClickListener {
            onResendSmsClick(it)
        }
        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }
    }

    private fun initFacebookField(binding: LotteryFragment) {
        binding.editRegisterFacebook.run face@{
            val title = getString(StringResources.facebook_title)
            setTitle(title)
            // Marked optional with default validation; QQ below uses the same validation but is
            // not marked optional.
            setOptional()
            setupDefaultValidation(context)
            setMListener(inputListener)
            editTexts.add(binding.editRegisterFacebook)
        }
    }

    private fun initFastInviteField(binding: LotteryFragment) {
        binding.editFastInvite.run eTitle@{
            val title = getString(StringResources.invite_code_title)
            setTitle(title)
            // Shown only when the agent has neither a superior id nor an invite code and invites
            // are enabled, so users who arrive with an agent code never enter one.
            isVisible =
                !(agentInfo.getSuperUserID().isNotEmpty() || agentInfo.getInviteCode().isNotEmpty()) &&
                        AppConfigManager.enableInvite()
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // The field stays required only when the invite-code switch is exactly "1".
            if (AppConfigManager.getAppConfig().getEnableInviteCode() != "1") {
                setOptional()
            }
            setupDefaultValidation(context)
            setMListener(inputListener)
            editorsCopy.add(binding.editFastInvite)
        }
    }

    private fun initFastPhoneField(binding: LotteryFragment) {
        binding.editFastRegisterPhone.run eTitle@{
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // Each text change passes this field and its text to updateFirstEndButton.
            setTextWatcherEvent {
                updateFirstEndButton(binding, this, it)
            }
            setMListener(inputListener)
            editorsCopy.add(binding.editFastRegisterPhone)
        }
    }

    private fun initFastPhoneOtpField(binding: LotteryFragment) {
        binding.editFastRegisterPhoneOtp.run eTitle@{
            showEndButton()
            val title = getString(StringResources.phone_otp_title)
            setTitle(title)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // The OTP accepts at most 4 digits; its send button starts disabled and this method
            // never enables it.
            setInputMaxLength(4)
            val buttonText = getString(StringResources.send_code)
            setEndButtonText(buttonText)
            setEndButtonEnable(false)
            setupOtpValidation(context)
            setMListener(inputListener)
            editorsCopy.add(binding.editFastRegisterPhoneOtp)
        }
    }

    /**
     * Same setup as initRealNameField, but the field goes into editorsCopy instead of editTexts.
     */
    private fun initFastRealNameField(binding: LotteryFragment) {
        binding.editFastRealName.run rNameTitle@{
            initNameInput()
            val title = getString(StringResources.real_name_title)
            setTitle(title)
            setInputMaxLength(InputFilters.getRealNameMaxLength())
            setupRealNameValidation(context)
            applyNameFilters()
            setMListener(inputListener)
            editorsCopy.add(binding.editFastRealName)
        }
    }

    private fun setupValidation(binding: LotteryFragment) {
        // The change listener is set before the fund-password inputs are attached, so every edit
        // to them resets the register state.
        getFormWatcher().setOnInputChanged {
            resetRegisterState()
        }
        // The four fund-password inputs are watched together with their container layout.
        getFormWatcher().attachInputs(
            listOf<EditText>(binding.editFundPwd1, binding.editFundPwd2, binding.editFundPwd3, binding.editFundPwd4),
            listOf(binding.fundPwdLayout)
        )
    }

    private fun initInviteField(binding: LotteryFragment) {
        binding.editInvite.run infoTitleType@{
            isVisible =
                !(agentInfo.getSuperUserID().isNotEmpty() || agentInfo.getInviteCode().isNotEmpty()) &&
                        AppConfigManager.enableInvite()
            val title = getString(StringResources.invite_code_title)
            setTitle(title)
            setInputType(InputType.TYPE_CLASS_NUMBER)
            if (AppConfigManager.getAppConfig().getEnableInviteCode() != "1") {
                setOptional()
            }
            setupDefaultValidation(context)
            setMListener(inputListener)
            editTexts.add(binding.editInvite)
        }
    }

    private fun initEmailField(binding: LotteryFragment) {
        binding.editRegisterMail.run eTitle@{
            val title = getString(StringResources.email_title)
            setTitle(title)
            // The email validator reads the text through a lambda, so it checks the current value
            // rather than the one present at setup.
            setupEmailValidation(
                context
            ) { getMailText(binding) }
            setMListener(inputListener)
            editTexts.add(binding.editRegisterMail)
        }
    }

    private fun initPwCheckField(binding: LotteryFragment) {
        binding.editPwCheck.run eTitle@{
            val title = getString(StringResources.confirm_password_title)
            setTitle(title)
            setInputMaxLength(20)
            // Confirmation is checked against the password text fetched when validation runs; both
            // password fields cap input at 20 characters.
            setupConfirmPasswordValidation(context) {
                getPasswordText()
            }
            setMListener(inputListener)
            editTexts.add(binding.editPwCheck)
        }
    }

    private fun initPasswordField(binding: LotteryFragment) {
        binding.editPw.run eTitle@{
            val title = getString(StringResources.password_title)
            setTitle(title)
            setInputMaxLength(20)
            // The password validator is given a supplier of the username text, fetched when
            // validation runs.
            setupPasswordValidation(context) {
                getUserNameText()
            }
            setMListener(inputListener)
            editTexts.add(binding.editPw)
        }
    }

    private fun initRegisterPhoneField(binding: LotteryFragment) {
        binding.editRegisterPhone.run eTitle@{
            setInputType(InputType.TYPE_CLASS_NUMBER)
            // Numeric entry; each change passes this field and its text to updateSecondEndButton.
            setTextWatcherEvent {
                updateSecondEndButton(binding, this, it)
            }
            setMListener(inputListener)
            editTexts.add(binding.editRegisterPhone)
        }
    }

    /**
     * No setOptional call here, unlike the Facebook field, so QQ keeps whatever default optional
     * state CustomEditText has.
     */
    private fun initQqField(binding: LotteryFragment) {
        binding.editRegisterQq.run qTitle@{
            val title = getString(StringResources.qq_title)
            setTitle(title)
            setupDefaultValidation(context)
            setMListener(inputListener)
            editTexts.add(binding.editRegisterQq)
        }
    }

    /**
     * Name input setup and filters run before and after the length limit is set; the limit comes
     * from InputFilters rather than a fixed number.
     */
    private fun initRealNameField(binding: LotteryFragment) {
        binding.editRealName.run rNameTitle@{
            initNameInput()
            val title = getString(StringResources.real_name_title)
            setTitle(title)
            setInputMaxLength(InputFilters.getRealNameMaxLength())
            setupRealNameValidation(context)
            applyNameFilters()
            setMListener(inputListener)
            editTexts.add(binding.editRealName)
        }
    }

    private fun initPhoneCodeField(binding: LotteryFragment) {
        binding.editRegisterPhoneCode.run eTitle@{
            showEndButton()
            val title = getString(StringResources.phone_code_title)
            setTitle(title)
            // The SMS code allows up to 10 characters and its get-code button starts disabled.
            setInputMaxLength(10)
            val buttonText = getString(StringResources.get_code)
            setEndButtonText(buttonText)
            setEndButtonEnable(false)
            setupDefaultValidation(context)
            setMListener(inputListener)
            editTexts.add(binding.editRegisterPhoneCode)
        }
    }
}
