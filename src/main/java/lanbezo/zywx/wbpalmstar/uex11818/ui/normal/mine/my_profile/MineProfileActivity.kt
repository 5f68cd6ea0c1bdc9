/*
 * Shows the signed-in user's profile (name, ID, nickname, avatar, phone, email, currency and a
 * hide-info switch), lets the user edit it, and holds a side drawer with a skin fragment. onCreate
 * builds the views and drawer and fills every field from UserDataManager and AppConfigManager
 * through refreshUserInfo. It then builds the avatar sheet, attaches click listeners and starts
 * collecting hide-info results, and onResume re-checks the pay-password state each time the screen
 * returns. Edits happen in other activities started through three result launchers: the
 * nickname/phone launcher writes returned values straight into the cached user data and views,
 * while the email and phone launchers trigger a full refreshUserInfo. Posted events close the
 * screen on logout or reload the avatar and nickname.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.my_profile


import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MinePhoneVerifyActivity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMineProfileBinding
import delegate.LazyBinding
import delegate.getValue
import dialog.PasswordDialog
import extensions.collectLatestRequest
import yj.defaultCommit
import logging.Logger
import app.appearance.AppConfig as ActivityProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateProfileEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog.AvatarSelectBottomSheetDialog
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar.ChangeNicknameActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar.SettingEmailActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.profile_bar.SettingPhoneActivity
import res.R
import tip.SkinFragment
import app.common.JumpUtil as AgentWebNavigator
import ss.ButtonAnimator
import ss.DeviceInfo
import util.PhotoHelper
import ss.RadioGroupUtil
import app.common.ToastUtils
import viewmodel.UserViewModel
import app.account.AppViewModelFactory
class MineProfileActivity : BaseActivity() {
    /**
     * Inflated on first access; onCreate touches it first in setContentView, so every later view
     * update and listener works on the same inflated layout.
     */
    private val binding: ActivityMineProfileBinding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityMineProfileBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The ViewModel comes from ViewModelProvider with the shared AppViewModelFactory and is
     * resolved lazily on first use, so it is scoped to this activity and kept across configuration
     * changes.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyBinding { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }
    /**
     * A single PasswordDialog is reused for every hide-info attempt; observeHideInfo dismisses it
     * once the request succeeds.
     */
    private val dialog by lazy { PasswordDialog() }
    /**
     * Assigned by showAvatarDialog in onCreate, which runs before setupClickListeners, so the
     * avatar row's click always finds it initialised.
     */
    private lateinit var mAvatarSelectDialog: DialogFragment

    /**
     * Shared by the nickname-change, phone-verify and phone-binding screens. The returned Intent
     * may carry a phone number, a nickname or both, and each non-empty value is applied on its
     * own. A cancelled result or a null Intent changes nothing.
     */
    private val nicknamePhoneLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        run {
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                if (intent != null) {
                    val bindingPhoneNumber = intent.getStringExtra("bindingPhoneNumberReturn")
                    val bindingNickName = intent.getStringExtra("nickNameResult")

                    // A returned number is treated as both bound and verified: it sets phone and
                    // validPhone in the cached user info and turns the label to the verified
                    // colour.
                    if (bindingPhoneNumber != null && bindingPhoneNumber.isNotEmpty()) {
                        binding.tvPhone.apply {
                            if (bindingPhoneNumber.isNotEmpty()) {
                                text = bindingPhoneNumber

                                // Each change is written back with setUserInfo, so later reads
                                // such as refreshUserInfo and the validPhoneLayout click see the
                                // new number.
                                val info = UserDataManager.getUserInfo()
                                info.phone = bindingPhoneNumber
                                UserDataManager.setUserInfo(info)

                                binding.phoneLayout.visibility = View.VISIBLE
                            }
                        }

                        binding.tvValidPhoneState.apply {
                            text = getString(R.string.phone_verified)
                            setTextColor(
                                ContextCompat.getColor(
                                    this@MineProfileActivity,
                                    R.color.phone_verified_color
                                )
                            )
                            // validPhone is kept apart from phone; the validPhoneLayout click uses
                            // it to choose between verifying and binding, and refreshUserInfo uses
                            // it to pick the verified label.
                            val info = UserDataManager.getUserInfo()
                            info.validPhone = bindingPhoneNumber
                            UserDataManager.setUserInfo(info)
                        }
                    }

                    if (null != bindingNickName && bindingNickName.isNotEmpty()) { //昵称也发生了变化
                        try {
                            // setted = 1 marks the nickname as used up; gotoChangeNickname reads
                            // this flag and refuses any further change. The nickname goes into
                            // both user info and login data because the NICKNAME event handler
                            // reads it from login data.
                            UserDataManager.getUserInfo().setted = 1
                            UserDataManager.getUserInfo().nickName = bindingNickName
                            UserDataManager.getLoginData().nickName = bindingNickName
                            binding.tvNickname.text = bindingNickName
                            //通知更新昵称
                            EventBus.getDefault().post(
                                UpdateProfileEvent(
                                    UpdateProfileEvent.Type.NICKNAME
                                )
                            )
                            //更新聊天的昵称
                            stopService(
                                Intent(
                                    this@MineProfileActivity,
                                    ChatService::class.java
                                )
                            )
                            // The chat service is stopped and its cached config cleared before any
                            // restart. It is started again only when chat auto-login is enabled;
                            // otherwise it stays stopped.
                            ChatManager.setChatConfigOutput(null)
                            if (AppConfigManager.isChatAutoLoginIsOpen()) {
                                startService(
                                    Intent(
                                        this@MineProfileActivity,
                                        ChatService::class.java
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // An exception here is printed and swallowed, so steps already done in
                            // the block stay applied and the remaining ones are skipped.
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private val emailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        run {
            // The result Intent is ignored; on RESULT_OK every field is reread from the managers
            // instead.
            if (result.resultCode == RESULT_OK) {
                refreshUserInfo()
            }
        }
    }

    private val phoneLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        run {
            // Same flow as the email launcher: only RESULT_OK causes a full refresh from stored
            // data.
            if (result.resultCode == RESULT_OK) {
                refreshUserInfo()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        // Any logout closes this screen. MAIN thread mode delivers the event on the UI thread, so
        // finish is safe to call here.
        Log.i("MineProfileActivity", "LogoutEvent")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateProfileEvent) {
        // Also called directly by refreshUserInfo with type ALL. AVATAR reloads the image with
        // caching, NICKNAME copies the nickname from login data, and ALL does both.
        Log.i("MineProfileActivity", "==> UpdateProfileEvent")
        try {
            when (event.type) {
                UpdateProfileEvent.Type.AVATAR -> {
                    UserDataManager.loadUserAvatarIcon(
                        binding.ivHeadThumbnail,
                        needCache = true
                    )
                }

                UpdateProfileEvent.Type.NICKNAME -> {
                    binding.tvNickname.text = UserDataManager.getLoginData().nickName
                }

                UpdateProfileEvent.Type.ALL -> {
                    UserDataManager.loadUserAvatarIcon(
                        binding.ivHeadThumbnail,
                        needCache = true
                    )
                    binding.tvNickname.text = UserDataManager.getLoginData().nickName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //更新交易密码状态
    private fun refreshPayPasswordState() {
        // When a pay password still has to be set, the row turns into a link to the pay-password
        // screen. The tip shows the set-password text and the hide-info switch is hidden, so it
        // cannot be tapped.
        if (UserDataManager.isNeedUpdatePayPwd()) {
            binding.apply {
                tvHideInfoTip.text = getString(R.string.set_pay_password_tip)
                tvHideInfoTip.visibility = View.VISIBLE
                ivPayPwdArrow.visibility = View.VISIBLE
                ivHideInfoSwitch.visibility = View.GONE

                dataUpdateLayout.setOnClickListener {
                    // The pay-password activity class comes from AppConfig; FROM_GLOBAL_DEPOSIT =
                    // false tells it the call did not come from the deposit flow.
                    val intent = Intent(this@MineProfileActivity, ActivityProvider.getPayPasswordActivity())
                    intent.putExtras(
                        bundleOf("FROM_GLOBAL_DEPOSIT" to false)
                    )

                    startActivity(intent)
                }
            }
        } else {
            // This replaces the navigating listener with a no-op. Because the check runs in every
            // onResume, coming back after setting the password stops the row from opening the
            // pay-password screen again.
            binding.dataUpdateLayout.setOnClickListener { x ->
                //do nothing
            }

            binding.apply {
                tvHideInfoTip.visibility = View.GONE
                ivPayPwdArrow.visibility = View.GONE
                ivHideInfoSwitch.visibility = View.VISIBLE
                // With hide-info on, the switch is selected and the tip is visible. With it off,
                // the tip is INVISIBLE and keeps its space. The switch's click handler reads this
                // visibility through isShown.
                if (LoginManager.isHideInfo()) {
                    ivHideInfoSwitch.isSelected = true
                    tvHideInfoTip.text = getString(R.string.hide_info_tip)
                    tvHideInfoTip.visibility = View.VISIBLE
                } else {
                    ivHideInfoSwitch.isSelected = false
                    tvHideInfoTip.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun showAvatarDialog() {
        // Built once. The listener covers camera capture, gallery pick and saving the current
        // avatar, and the first two pass ivHeadThumbnail to PhotoHelper as the target view.
        mAvatarSelectDialog = AvatarSelectBottomSheetDialog().apply {
            setListener(object : AvatarSelectBottomSheetDialog.AvatarSelectListener {
                override fun onTakePhoto() {
                    PhotoHelper.takePhoto(requireContext(), requireActivity(), binding.ivHeadThumbnail,
                        object : PhotoHelper.Callback {
                            override fun onSuccess() {

                            }

                            override fun onFail() {
                                Logger.error("Open camera fail...")
                            }
                        }
                    )
                }

                override fun onPickPhoto() {
                    PhotoHelper.pickPhoto(requireContext(), requireActivity(), binding.ivHeadThumbnail,
                        object : PhotoHelper.Callback {
                            override fun onSuccess() {

                            }

                            override fun onFail() {
                                Logger.error("Pick photo fail...")
                            }
                        }

                    )
                }

                override fun onSavePhoto() {
                    // Saving loads the avatar URL from login data as a Bitmap and passes it to
                    // PhotoHelper.saveAvatar once ready. Only onResourceReady is overridden, so a
                    // failed load saves nothing.
                    Glide.with(this@MineProfileActivity)
                        .asBitmap()
                        .load(UserDataManager.getLoginData().iconUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                PhotoHelper.saveAvatar(this@MineProfileActivity, resource)
                            }
                        })
                }
            })
        }
    }

    /**
     * apply returns the binding, so the function's value is the binding itself, and every listener
     * is attached to its views.
     */
    private fun setupClickListeners() = binding.apply {
        avatarLayout.setOnClickListener {
            ButtonAnimator.animateClick(avatarLayout)
            mAvatarSelectDialog.show(supportFragmentManager, "javaClass")
        }

        nicknameLayout.setOnClickListener {
            ButtonAnimator.animateClick(nicknameLayout)
            gotoChangeNickname()
        }

        validPhoneLayout.setOnClickListener {
            ButtonAnimator.animateClick(it)
            // If no verified phone is stored, the row opens verification; otherwise it opens
            // binding. Both report back through nicknamePhoneLauncher.
            if (UserDataManager.getUserInfo().validPhone.isNullOrEmpty()) {
                gotoVerifyPhone()
            } else {
                gotoBindPhone()
            }
        }

        ivHideInfoSwitch.setOnClickListener {
            // The switch is visible only when no pay password is pending, so a shown tip here
            // means hide-info is already on, and a tap navigates instead of asking again.
            if (tvHideInfoTip.isShown) {
                AgentWebNavigator.open(this@MineProfileActivity)
            } else {
                dialog.show(supportFragmentManager, null)
                // The confirm listener is set again on each tap after show. An empty password only
                // shows a toast and keeps the dialog open; a non-empty one is sent to the
                // ViewModel, and the result arrives in observeHideInfo.
                dialog.setOnConfirmListener { password: String ->
                    if (password.isEmpty()) {
                        ToastUtils.show(
                            this@MineProfileActivity,
                            getString(R.string.password_empty)
                        )
                    } else {
                        userViewModel.hideInfo(password)
                    }
                }
            }
        }
    }

    private fun initFragment() {
        try {
            val fragmentTag = SkinFragment::class.java.simpleName
            // Looking up by tag reuses a fragment the FragmentManager already holds, for example
            // after recreation, and shows it instead of adding a second copy into
            // fragment_theme_choose.
            val existingFragment =
                supportFragmentManager.findFragmentByTag(fragmentTag) as? SkinFragment
            val skinFragment: SkinFragment
            if (existingFragment == null) {
                skinFragment = SkinFragment.newInstance()
                supportFragmentManager.defaultCommit(
                    skinFragment,
                    fragmentTag,
                    false,
                    null
                ) {
                    add(R.id.fragment_theme_choose, skinFragment, fragmentTag)
                }
            } else {
                skinFragment = existingFragment
                supportFragmentManager.defaultCommit(
                    skinFragment,
                    fragmentTag,
                    false,
                    null
                ) { show(skinFragment) }
            }
            // The fragment's close button closes the drawer, and the drawer content is widened to
            // the full screen width.
            skinFragment.setOnCloseClickListener {
                binding.drawerLayout.closeDrawers()
            }
            binding.drawerContent.layoutParams.width = DeviceInfo.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupToolbar() {
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.ivMenu.setOnClickListener {
            // The keyboard is hidden first. The drawer is toggled, and GameMenuRefreshEvent is
            // posted only when it is about to open, so subscribers refresh before it shows.
            hideKeyboard(this@MineProfileActivity)
            if (binding.drawerLayout.isDrawerOpen(binding.drawerContent)) binding.drawerLayout.closeDrawers()
            else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.drawerLayout.openDrawer(binding.drawerContent)
            }
        }
    }

    private fun gotoBindPhone() {
        val intent = Intent(this, MineBindingActivity::class.java)
        nicknamePhoneLauncher.launch(intent)
    }

    private fun gotoChangeNickname() {
        val setted: Int? = UserDataManager.getUserInfo().setted
        // Only setted == 1 blocks the change. Null or any other value, for example 0, opens
        // ChangeNicknameActivity.
        if (setted != null && setted == 1) {
            showMessageDialog(
                getString(R.string.tip),
                getString(R.string.nickname_cannot_change),
                null
            )
        } else {
            val intent = Intent(this, ChangeNicknameActivity::class.java)
            nicknamePhoneLauncher.launch(intent)
        }
    }

    private fun gotoVerifyPhone() {
        val intent = Intent(this, MinePhoneVerifyActivity::class.java)
        nicknamePhoneLauncher.launch(intent)
    }

    private fun refreshUserInfo() {
        // Reuses the event handler to reload both avatar and nickname before the other fields are
        // filled. Called from onCreate and after the email and phone launchers return RESULT_OK.
        onEvent(UpdateProfileEvent(UpdateProfileEvent.Type.ALL))

        val userInfo = UserDataManager.getUserInfo()
        binding.tvUserName.text = UserDataManager.getLoginData().userName
        binding.tvUserId.text = UserDataManager.getLoginData().userId.toString() //userid

        // The phone label is set only when validPhone is non-null; a null leaves it as the layout
        // or an earlier call set it.
        UserDataManager.getUserInfo().validPhone?.let {
            binding.tvValidPhoneState.apply {
                if (it.isNotEmpty()) {
                    text = getString(R.string.phone_verified)
                    setTextColor(
                        ContextCompat.getColor(
                            this@MineProfileActivity,
                            R.color.phone_verified_color
                        )
                    )
                } else {
                    text = getString(R.string.phone_not_verified)
                    setTextColor(
                        ContextCompat.getColor(
                            this@MineProfileActivity,
                            R.color.phone_not_verified_color
                        )
                    )
                }
            }
        }

        binding.tvFullName.text = UserDataManager.getUserInfo().getFullName()
        binding.tvCurrency.text = AppConfigManager.currency
        // enableValidPhone is compared with the string "1". Any other value, null included, hides
        // both the divider and the verify row.
        binding.validPhoneDivider.visibility =
            if (AppConfigManager.appConfig.enableValidPhone == "1") View.VISIBLE
            else View.GONE
        binding.validPhoneLayout.visibility =
            if (AppConfigManager.appConfig.enableValidPhone == "1") View.VISIBLE
            else View.GONE

        // An empty email shows the not-set text and makes the row open the email settings. A set
        // email is shown with its arrow hidden.
        if (userInfo.email.isNullOrEmpty()) {
            binding.tvEmail.text = getString(R.string.not_set)
            binding.emailLayout.setOnClickListener { onEmailClick(userInfo) }
        } else {
            binding.tvEmail.text = userInfo.email
            binding.ivEmailArrow.visibility = View.GONE
        }

        // Same pattern as email: the row is clickable only while no phone is stored.
        if (userInfo.phone.isNullOrEmpty()) {
            binding.tvPhone.text = getString(R.string.not_set)
            binding.phoneLayout.setOnClickListener { onPhoneBindClick(userInfo) }
        } else {
            // Parsed to Long and padded with leading zeros to ten digits, e.g. "912345678" becomes
            // "0912345678"; a value that does not parse as a number is shown as stored.
            val phoneNumber =
                userInfo.phone?.toLongOrNull()?.let { String.format("%010d", it) } ?: userInfo.phone
            binding.tvPhone.text = phoneNumber
            binding.ivPhoneArrow.visibility = View.GONE
        }

        // When AppConfigManager reports hide-info, the whole data row is hidden through
        // RadioGroupUtil.
        if (AppConfigManager.isHideInfo()) {
            RadioGroupUtil.hide(binding.dataUpdateLayout)
        } else {
            RadioGroupUtil.show(binding.dataUpdateLayout)
        }
    }

    private fun onEmailClick(userInfo: UserInfoOutput.Data) {
        // Opens the email settings only when the captured user info has a null or blank email.
        if (!userInfo.email.isNullOrBlank()) return
        emailLauncher.launch(Intent(this, SettingEmailActivity::class.java))
    }

    private fun onPhoneBindClick(userInfo: UserInfoOutput.Data) {
        // Opens the phone settings only when the captured user info has a null or blank phone.
        if (!userInfo.phone.isNullOrBlank()) return
        phoneLauncher.launch(Intent(this, SettingPhoneActivity::class.java))
    }

    private fun observeHideInfo() {
        // Collected with this activity as the owner. A success whose body passes isSuccess selects
        // the switch, shows the tip, stores hideInfo = "1" and closes the dialog. A body that
        // fails isSuccess leaves the dialog open with no message. An Error shows its msg, or falls
        // back to code and info, for example "401: denied".
        userViewModel.hideInfoResult()
            .collectLatestRequest(this) { result ->
                if (result is RepoApiResult.Success) {
                    val data: BaseResponseData? = result.data
                    if (data != null && data.isSuccess()) {
                        binding.ivHideInfoSwitch.isSelected = true
                        binding.tvHideInfoTip.visibility = View.VISIBLE
                        val info = UserDataManager.getUserInfo()
                        info.hideInfo = "1"
                        UserDataManager.setUserInfo(info)
                        dialog.dismiss()
                    }
                } else if (result is RepoApiResult.Error) {
                    showError(
                        result.error.msg ?: "${result.error.code}: ${result.error.info}"
                    )
                }
            }
    }

    private fun showError(string: String) {
        ToastUtils.show(this, string)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before any view is configured, and the avatar sheet is built before
        // setupClickListeners lets the avatar row open it.
        setContentView(binding.root)
        setupToolbar()
        initFragment()
        refreshUserInfo()
        showAvatarDialog()
        setupClickListeners()
        observeHideInfo()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the data row reflects a pay password set on another screen as
        // soon as the user comes back.
        refreshPayPasswordState()
    }

    companion object
}
