/*
 * Shows and edits the signed-in user's profile: avatar, nickname, name, ID, birthday, email,
 * phone, phone verification, fund password and Google authenticator state. The values come from
 * the UserDataManager caches and are gated by AppConfigManager and LoginManager flags. onCreate
 * sets the binding root as content, wires the header, the side-menu drawer, the avatar sheet and
 * the row listeners, then draws from cached data. Rows launch editor activities through three
 * result launchers, which either patch the cache and views directly or ask UserViewModel for fresh
 * user info. A userInfoFlow success redraws the verification rows, and onResume starts that fetch
 * on every resume.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.DialogFragment

import lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog.AvatarSelectBottomSheetDialog

import app.base.BaseActivity

import androidx.core.os.bundleOf

import com.bumptech.glide.Glide

import app.common.ClickTracker
import app.common.DimenUtils
import app.common.ImagePicker
import app.common.JumpUtil
import app.common.ToastUtils
import fx.ViewUtils

import androidx.core.content.ContextCompat

import app.appearance.AppConfig

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMineProfileBinding

import delegate.ViewBindingProperty
import delegate.getValue

import dialog.PasswordDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import yj.FragmentUtils as FragmentNavigator
import app.mine.AddFragmentAction
import app.mine.AddFragmentWithTagAction
import ext.collectWithLifecycle
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.ChatManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateProfileEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.ChangeNicknameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingBirthDayActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingEmailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.SettingPhoneActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.googleauth.GoogleAuthActivity
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

import app.res.ColorIds
import res.IdResources
import res.StringResources

import tip.TipFragment

import hx.BindingMode

import app.account.AppViewModelFactory
import viewmodel.UserViewModel

class MineProfileActivity : BaseActivity() {

    companion object {
        private const val TAG = "MineProfileActivity"
        /**
         * Extra keys read from editor results in editLauncher; an editor must put its value under
         * the matching key, or that field is skipped.
         */
        private const val KEY_RETURN_PHONE = "bindingPhoneNumberReturn"
        private const val KEY_RETURN_NICKNAME = "nickNameResult"
        private const val KEY_RETURN_DATE_OF_BIRTH = "dateOfBirthResult"
    }

    /**
     * Built by UserViewModelInitializer, which asks a ViewModelProvider scoped to this activity
     * with the shared AppViewModelFactory, so the same activity-scoped instance is resolved.
     */
    private val userViewModel: UserViewModel by ViewBindingProperty(
        UserViewModelInitializer(this, AppViewModelFactory.getInstance())
    )

    /**
     * Inflated through BindingInflater in INFLATE mode; onCreate hands its root to setContentView
     * before any other view is touched.
     */
    private val binding: ActivityMineProfileBinding by ViewBindingProperty(BindingInflater(this, BindingMode.INFLATE))

    /**
     * One PasswordDialog, created on first use and reused by every fund-password click;
     * observeHideInfo dismisses it after a successful hide-info result.
     */
    private val passwordDialog by lazy { createLoadingDialog() }
    /**
     * Assigned only in setupAvatarDialog, which onCreate runs; the avatar row's click shows it, so
     * that listener relies on onCreate having run.
     */
    private lateinit var mAvatarSelectDialog: DialogFragment

    /**
     * Shared by the nickname, birthday and phone-verify editors. Only a RESULT_OK result carrying
     * data is read. The three extras are handled independently, so one result can update several
     * fields, and an absent extra leaves its field untouched.
     */
    private val editLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.run {
                val phone = getStringExtra(KEY_RETURN_PHONE)
                val nickname = getStringExtra(KEY_RETURN_NICKNAME)
                val dob = getStringExtra(KEY_RETURN_DATE_OF_BIRTH)

                // The bound phone text and cached phone are filled only while no phone is bound,
                // so an already bound number is kept. validPhone and the verified label are
                // updated on every non-empty result.
                if (!phone.isNullOrEmpty()) {
                    // 刷新手机相关UI与本地缓存
                    binding.txtMineBindingPhone.run {
                        if (UserDataManager.userInfo.phone.isNullOrBlank()) {
                            text = phone
                            val userInfo = UserDataManager.userInfo
                            userInfo.phone = phone
                            UserDataManager.userInfo = userInfo
                            binding.llMineBindingPhone.visibility = View.VISIBLE
                        }
                    }
                    binding.txtMinePhoneVerify.run {
                        text = getString(StringResources.verified)
                        setTextColor(ContextCompat.getColor(this@MineProfileActivity, ColorIds.verified_color))
                    }
                    val userInfo = UserDataManager.userInfo
                    userInfo.validPhone = phone
                    UserDataManager.userInfo = userInfo
                }

                // A non-empty nickname sets setted to 1, after which onNicknameEdit shows a
                // message instead of opening the editor. The name goes into the userInfo and
                // loginData caches and the view, and an UpdateProfileEvent of type NICKNAME is
                // posted to the default bus. The chat service is then stopped and its config
                // cleared, and it is started again only when chat auto-login is open.
                if (!nickname.isNullOrEmpty()) {
                    // Any exception is printed and swallowed, so the steps before the failing one
                    // stay applied and the rest are skipped.
                    try {
                        // 更新用户资料与展示
                        UserDataManager.userInfo.setted = 1
                        UserDataManager.userInfo.nickName = nickname
                        UserDataManager.loginData.nickName = nickname
                        binding.txtMineNickName.text = nickname
                        EventBus.getDefault().post(UpdateProfileEvent(type = UpdateProfileEvent.Type.NICKNAME))
                        stopService(Intent(this@MineProfileActivity, ChatService::class.java))
                        ChatManager.setChatConfigOutput(null)
                        if (AppConfigManager.isChatAutoLoginIsOpen()) {
                            startService(Intent(this@MineProfileActivity, ChatService::class.java))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Blank dates are skipped as well as empty ones; both the cache and the label take
                // TimeUtil.formatDate's output, and the birthday arrow is hidden.
                if (!dob.isNullOrBlank()) {
                    try {
                        UserDataManager.userInfo.dateOfBirth = TimeUtil.formatDate(dob)
                        binding.txtMineBirthDay.text = TimeUtil.formatDate(dob)
                        binding.ivBirthdayArrow.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * On success only updateProfileData runs, which redraws avatar, nickname, names and flags from
     * the caches; the email row itself is redrawn by refreshVerificationStates once a user-info
     * fetch succeeds, such as the one onResume starts.
     */
    private val emailLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            updateProfileData()
        }
    }

    /**
     * The new phone is not read from the result; the row waits for fetchUserInfo's result, and
     * onResume, which follows, fetches again.
     */
    private val phoneLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // 请求服务端同步最新 userInfo
            userViewModel.fetchUserInfo()
        }
    }

    /**
     * setContentView gets the binding root before any other setup. setupAvatarDialog assigns
     * mAvatarSelectDialog before the avatar row can be clicked. refreshVerificationStates draws
     * the rows from cached data until onResume's fetch returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bindHeaderListeners()
        setupMenuFragment()
        updateProfileData()
        setupAvatarDialog()
        bindClickListeners()
        observeUserInfo()
        observeHideInfo()
        refreshVerificationStates()
    }

    private fun bindClickListeners() {
        binding.llMineAvatar.setOnClickListener {
            ClickTracker.track(binding.llMineAvatar)
            mAvatarSelectDialog.show(supportFragmentManager, "javaClass")
        }

        binding.llMineNickName.setOnClickListener {
            ClickTracker.track(binding.llMineNickName)
            onNicknameEdit()
        }

        // Birthday, email and phone rows share one gate: with user-info verification open, a
        // status of "2" blocks the editor, and with it closed, any existing value blocks it. For
        // example, verification open with birthVerifyStatus "3" opens the editor even though a
        // date is stored.
        binding.llMineBirthDay.setOnClickListener { view ->
            ClickTracker.track(view)
            val userInfoOutput = UserDataManager.userInfo
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.birthVerifyStatus == "2") {
                return@setOnClickListener
            }
            if (!AppConfigManager.isUserInfoVerifyOpen() && !userInfoOutput.dateOfBirth.isNullOrBlank()) {
                return@setOnClickListener
            }
            openBirthday()
        }

        // Same gate as the birthday row, applied to emailVerifyStatus and email; results come back
        // through emailLauncher.
        binding.llMineBindingEmail.setOnClickListener { view ->
            ClickTracker.track(view)
            val userInfoOutput = UserDataManager.userInfo
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.emailVerifyStatus == "2") {
                return@setOnClickListener
            }
            if (!AppConfigManager.isUserInfoVerifyOpen() && !userInfoOutput.email.isNullOrBlank()) {
                return@setOnClickListener
            }
            emailLauncher.launch(Intent(this@MineProfileActivity, SettingEmailActivity::class.java))
        }

        // Same gate, applied to phoneVerifyStatus and phone; results come back through
        // phoneLauncher.
        binding.llMineBindingPhone.setOnClickListener { view ->
            ClickTracker.track(view)
            val userInfoOutput = UserDataManager.userInfo
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.phoneVerifyStatus == "2") {
                return@setOnClickListener
            }
            if (!AppConfigManager.isUserInfoVerifyOpen() && !userInfoOutput.phone.isNullOrBlank()) {
                return@setOnClickListener
            }
            phoneLauncher.launch(Intent(this@MineProfileActivity, SettingPhoneActivity::class.java))
        }

        // Both branches open MinePhoneVerifyActivity through editLauncher, so any returned phone
        // is handled by its phone branch.
        binding.llMinePhoneVerify.setOnClickListener { view ->
            ClickTracker.track(view)
            if (UserDataManager.userInfo.validPhone.isNullOrEmpty()) {
                openPhoneVerify()
            } else {
                openBinding()
            }
        }

        binding.llMineLinkAccount.setOnClickListener { view ->
            ClickTracker.track(view)
            startActivity(Intent(this, LinkAccountActivity::class.java))
        }

        // isShown is true only when the tip and all its ancestors are visible.
        // refreshVerificationStates shows the tip while hide-info is on, and hides this row
        // entirely while the fund password needs updating. So in the hide-info case this click
        // opens the service page instead of the dialog.
        binding.llMineSetFundPassword.setOnClickListener {
            if (binding.tvHeaderPassswordTips1.isShown) {
                JumpUtil.openService(this)
            } else {
                // 显示资金密码输入对话框并绑定回调
                passwordDialog.show(supportFragmentManager, null)
                // The listener is set again on every click after show. An empty entry only shows a
                // toast and leaves the dialog open; any other text goes to checkFundPassword.
                passwordDialog.setOnPasswordEntered(
                    onEntered = { fundPassword ->
                        if (fundPassword.isEmpty()) {
                            ToastUtils.show(
                                context = this@MineProfileActivity,
                                message = getString(StringResources.fund_password_empty)
                            )
                        } else {
                            userViewModel.checkFundPassword(fundPassword)
                        }
                    }
                )
            }
        }

        binding.btnGoogleAccountVerify.setOnClickListener {
            startActivity(Intent(this, GoogleAuthActivity::class.java))
        }
    }

    private fun bindHeaderListeners() {
        binding.ivHeaderBack.setOnClickListener { onBackPressed() }
        binding.ivHeaderDrawerToggle.setOnClickListener { toggleDrawer() }
    }

    /**
     * Reuses a TipFragment already registered under its class's simple name, such as one restored
     * after recreation, and commits it with AddFragmentAction. Otherwise a new one is added into
     * menu_container with that tag. addToBackStack is false in both branches, and any exception is
     * printed and swallowed.
     */
    private fun setupMenuFragment() {
        try {
            val containerId = IdResources.menu_container
            val tag = TipFragment::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag(tag) as? TipFragment
            val fragment = existingFragment ?: TipFragment.newInstance()

            if (existingFragment != null) {
                FragmentNavigator.defaultCommit(
                    fragmentManager = fragmentManager,
                    fragment = fragment,
                    tag = tag,
                    addToBackStack = false,
                    backStackName = null,
                    block = AddFragmentAction(fragment)
                )
            } else {
                FragmentNavigator.defaultCommit(
                    fragmentManager = fragmentManager,
                    fragment = fragment,
                    tag = tag,
                    addToBackStack = false,
                    backStackName = null,
                    block = AddFragmentWithTagAction(containerId, fragment, tag)
                )
            }

            // Set on reused and new fragments alike, so the menu's close action shuts the drawer;
            // the container is then widened to the full screen width.
            fragment.setOnCloseListener { binding.dlContentRoot.closeDrawers() }
            binding.flMenuContainer.layoutParams.width = DimenUtils.getScreenWidth()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An open drawer is closed and nothing is posted; opening posts GameMenuRefreshEvent first, so
     * subscribers can refresh the menu before it shows.
     */
    private fun toggleDrawer() {
        hideKeyboard(this)
        if (binding.dlContentRoot.isDrawerOpen(binding.flMenuContainer)) {
            binding.dlContentRoot.closeDrawers()
            return
        }
        EventBus.getDefault().post(GameMenuRefreshEvent())
        binding.dlContentRoot.openDrawer(binding.flMenuContainer)
    }

    /**
     * Loading is ignored, and only a Success whose data reports success redraws via
     * refreshVerificationStates. Unsuccessful data and Error are only logged, so the rows keep
     * their last state.
     */
    private fun observeUserInfo() {
        userViewModel.userInfoFlow.collectWithLifecycle(this) { apiResult ->
            if (apiResult is RepoApiResult.Loading) return@collectWithLifecycle
            if (apiResult is RepoApiResult.Success) {
                if (apiResult.data?.success == true) {
                    Log.i(TAG, "獲取 用户信息 成功!!!")
                    refreshVerificationStates()
                } else {
                    Log.i(TAG, "獲取 用户信息 失敗!!!${apiResult.data?.errorOutput?.msg}")
                }
            } else if (apiResult is RepoApiResult.Error) {
                Log.i(TAG, "獲取 用户信息 失敗!!!${apiResult.error.msg}")
            }
        }
    }

    /**
     * Calls onEvent directly with type ALL, so avatar and nickname load without going through
     * EventBus.
     */
    private fun updateProfileData() {
        onEvent(UpdateProfileEvent(type = UpdateProfileEvent.Type.ALL))

        binding.txtMineName.text = UserDataManager.loginData.userName ?: ""
        binding.txtMineID.text = UserDataManager.loginData.userId.toString()

        // A null validPhone leaves the label as the layout or an earlier call set it; an empty
        // string shows unverified, and any other value shows verified.
        val validPhone = UserDataManager.userInfo.validPhone
        if (validPhone != null) {
            binding.txtMinePhoneVerify.run {
                if (validPhone.isNotEmpty()) {
                    text = getString(StringResources.verified)
                    setTextColor(ContextCompat.getColor(this@MineProfileActivity, ColorIds.verified_color))
                } else {
                    text = getString(StringResources.unverified)
                    setTextColor(ContextCompat.getColor(this@MineProfileActivity, ColorIds.unverified_color))
                }
            }
        }

        binding.txtMineFullName.text = UserDataManager.userInfo.fullName ?: ""
        binding.txtCurrency.text = AppConfigManager.getCurrency()
        // The phone-verify row and its divider appear only when enableValidPhone is exactly the
        // string "1".
        binding.viewPhoneVerifyLine.visibility =
            if (AppConfigManager.getAppConfig().enableValidPhone == "1") View.VISIBLE else View.GONE
        binding.llMinePhoneVerify.visibility =
            if (AppConfigManager.getAppConfig().enableValidPhone == "1") View.VISIBLE else View.GONE

        if (AppConfigManager.isHideInfo()) {
            ViewUtils.gone(binding.dataUpdateLayout)
        } else {
            ViewUtils.visible(binding.dataUpdateLayout)
        }

        // Hidden when neither the Facebook nor the Google channel is enabled; nothing here makes
        // them visible again.
        if (!AppConfigManager.isEnableFacebookChannel() && !AppConfigManager.isEnableGoogleChannel()) {
            binding.llMineLinkAccount.visibility = View.GONE
            binding.txtMineLinkAccount.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread when delivered through EventBus, and updateProfileData also calls it
     * directly. AVATAR reloads the thumbnail, NICKNAME rewrites the nickname from loginData, and
     * ALL does both; exceptions are printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateProfileEvent) {
        Log.i(TAG, "==> UpdateProfileEvent")
        try {
            when (event.type) {
                UpdateProfileEvent.Type.AVATAR -> {
                    UserDataManager.loadUserAvatarIcon(binding.ivHeadThumbnail)
                }

                UpdateProfileEvent.Type.NICKNAME -> {
                    binding.txtMineNickName.text = UserDataManager.loginData.nickName ?: ""
                }

                UpdateProfileEvent.Type.ALL -> {
                    UserDataManager.loadUserAvatarIcon(binding.ivHeadThumbnail)
                    binding.txtMineNickName.text = UserDataManager.loginData.nickName ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openBinding() {
        val intent = Intent(this, MinePhoneVerifyActivity::class.java)
        editLauncher.launch(intent)
    }

    private fun openBirthday() {
        val intent = Intent(this, SettingBirthDayActivity::class.java)
        editLauncher.launch(intent)
    }

    /**
     * Only setted equal to 1 blocks editing; null or any other value opens ChangeNicknameActivity,
     * whose result editLauncher handles.
     */
    private fun onNicknameEdit() {
        val setted = UserDataManager.userInfo.setted
        if (setted != null && setted == 1) {
            showMessageDialog(
                getString(StringResources.tips),
                getString(StringResources.nickname_already_set),
                null
            )
            return
        }
        val intent = Intent(this, ChangeNicknameActivity::class.java)
        editLauncher.launch(intent)
    }

    private fun openPhoneVerify() {
        val intent = Intent(this, MinePhoneVerifyActivity::class.java)
        editLauncher.launch(intent)
    }

    private fun createLoadingDialog(): PasswordDialog {
        return PasswordDialog()
    }

    /**
     * Redraws from UserDataManager.userInfo and LoginManager without fetching anything. When the
     * pay password needs updating, the tip and forget link show, the fund row hides and
     * dataUpdateLayout opens the deposit page. Otherwise the fund row shows, selected when
     * LoginManager reports hide-info; the tip is then visible, or INVISIBLE and still keeping its
     * space when not selected.
     */
    private fun refreshVerificationStates() = with(binding) {

        val isLinkPwd = UserDataManager.isNeedUpdatePayPwd()
        if (isLinkPwd) {
            tvHeaderPassswordTips1.text = getString(StringResources.fund_password_need_update)
            tvHeaderPassswordTips1.visibility = View.VISIBLE
            tvHeaderForgetPw.visibility = View.VISIBLE
            llMineSetFundPassword.visibility = View.GONE
            dataUpdateLayout.setOnClickListener { openDepositPasswordPage(it) }
        } else {
            // Replaces a deposit-page listener left from an earlier call, so the layout stops
            // reacting once the update is no longer needed.
            dataUpdateLayout.setOnClickListener { ignoreClick(it) }
            tvHeaderPassswordTips1.visibility = View.GONE
            tvHeaderForgetPw.visibility = View.GONE
            llMineSetFundPassword.visibility = View.VISIBLE
            llMineSetFundPassword.isSelected = LoginManager.isHideInfo()
            if (llMineSetFundPassword.isSelected) {
                tvHeaderPassswordTips1.text = getString(StringResources.hide_info_enabled)
                tvHeaderPassswordTips1.visibility = View.VISIBLE
            } else {
                tvHeaderPassswordTips1.visibility = View.INVISIBLE
            }
        }

        // 設置谷歌驗證 刷新
        if (LoginManager.isBindGoogleAuth()) {
            txtMineGoogleAuth.text = getString(StringResources.google_auth_bound)
        } else {
            txtMineGoogleAuth.text = getString(StringResources.google_auth_unbound)
        }
        btnGoogleAccountVerify.visibility = if (AppConfigManager.enableGoogleAuth()) View.VISIBLE else View.GONE

        // Birthday, email and phone follow one table. No value shows not_set with the arrow.
        // Verification open with status "1" shows the value with the arrow, and with "3" shows
        // verify_failed in the error color with the arrow. Anything else shows the value without
        // the arrow; for example, verification open with status "2" falls to that last case,
        // matching the row's click gate, which returns early.
        val userInfoOutput: UserInfoOutput.Data = UserDataManager.userInfo
        if (!userInfoOutput.dateOfBirth.isNullOrBlank()) {
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.birthVerifyStatus == "1") {
                txtMineBirthDay.text = TimeUtil.formatDate(userInfoOutput.dateOfBirth.toString())
                txtMineBirthDay.setTextColor(Color.parseColor("#333333"))
                ivBirthdayArrow.visibility = View.VISIBLE
            } else if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.birthVerifyStatus == "3") {
                txtMineBirthDay.text = getString(StringResources.verify_failed)
                txtMineBirthDay.setTextColor(Color.parseColor("#F12F22"))
                ivBirthdayArrow.visibility = View.VISIBLE
            } else {
                txtMineBirthDay.text = TimeUtil.formatDate(userInfoOutput.dateOfBirth.toString())
                txtMineBirthDay.setTextColor(Color.parseColor("#333333"))
                ivBirthdayArrow.visibility = View.GONE
            }
        } else {
            txtMineBirthDay.text = getString(StringResources.not_set)
            txtMineBirthDay.setTextColor(Color.parseColor("#333333"))
            ivBirthdayArrow.visibility = View.VISIBLE
        }

        if (!userInfoOutput.email.isNullOrBlank()) {
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.emailVerifyStatus == "1") {
                txtMineBindingEmail.text = userInfoOutput.email
                txtMineBindingEmail.setTextColor(Color.parseColor("#333333"))
                ivEmailArrow.visibility = View.VISIBLE
            } else if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.emailVerifyStatus == "3") {
                txtMineBindingEmail.text = getString(StringResources.verify_failed)
                txtMineBindingEmail.setTextColor(Color.parseColor("#F12F22"))
                ivEmailArrow.visibility = View.VISIBLE
            } else {
                txtMineBindingEmail.text = userInfoOutput.email
                txtMineBindingEmail.setTextColor(Color.parseColor("#333333"))
                ivEmailArrow.visibility = View.GONE
            }
        } else {
            txtMineBindingEmail.text = getString(StringResources.not_set)
            txtMineBindingEmail.setTextColor(Color.parseColor("#333333"))
            ivEmailArrow.visibility = View.VISIBLE
        }

        if (!userInfoOutput.phone.isNullOrBlank()) {
            if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.phoneVerifyStatus == "1") {
                txtMineBindingPhone.text = userInfoOutput.phone
                txtMineBindingPhone.setTextColor(Color.parseColor("#333333"))
                ivPhoneArrow.visibility = View.VISIBLE
            } else if (AppConfigManager.isUserInfoVerifyOpen() && userInfoOutput.phoneVerifyStatus == "3") {
                txtMineBindingPhone.text = getString(StringResources.verify_failed)
                txtMineBindingPhone.setTextColor(Color.parseColor("#F12F22"))
                ivPhoneArrow.visibility = View.VISIBLE
            } else {
                txtMineBindingPhone.text = userInfoOutput.phone
                txtMineBindingPhone.setTextColor(Color.parseColor("#333333"))
                ivPhoneArrow.visibility = View.GONE
            }
        } else {
            txtMineBindingPhone.text = getString(StringResources.not_set)
            txtMineBindingPhone.setTextColor(Color.parseColor("#333333"))
            ivPhoneArrow.visibility = View.VISIBLE
        }
    }

    private fun ignoreClick(it: View?) {}

    /**
     * Opens the activity class that AppConfig.getDepositActivity returns, with FROM_GLOBAL_DEPOSIT
     * set to false.
     */
    private fun openDepositPasswordPage(view: View?) {
        startActivity(
            Intent(this@MineProfileActivity, AppConfig.getDepositActivity()).apply {
                putExtras(bundleOf("FROM_GLOBAL_DEPOSIT" to false))
            }
        )
    }

    /**
     * Only a Success whose data is a BaseResponseData reporting success acts: it selects the fund
     * row, shows the tip, stores hideInfo "1" in the cached userInfo and dismisses the password
     * dialog. Other data and other result types do nothing except the Error toast.
     */
    private fun observeHideInfo() {
        userViewModel.hideInfoFlow.collectWithLifecycle(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success<*> -> {
                    if ((apiResult.data as? BaseResponseData)?.isSuccess() == true) {
                        binding.llMineSetFundPassword.isSelected = true
                        binding.tvHeaderPassswordTips1.visibility = View.VISIBLE
                        val userInfo = UserDataManager.userInfo
                        userInfo.hideInfo = "1"
                        UserDataManager.userInfo = userInfo
                        passwordDialog.dismiss()
                    }
                }

                is RepoApiResult.Error -> {
                    // Errors surface as a toast with the error's message.
                    showError(this@MineProfileActivity, apiResult.error.msg ?: "${apiResult.error.code}: ${apiResult.error.info}")
                }

                else -> {}
            }
        }
    }

    /**
     * observeHideInfo falls back to "code: info" when msg is null; for example, code 401 with info
     * "expired" shows "401: expired".
     */
    private fun showError(activity: MineProfileActivity, error: String) {
        ToastUtils.show(activity, error)
    }

    /**
     * Fetches on every resume, including the first after onCreate, so returning from any editor or
     * the Google auth screen refreshes the rows once the result succeeds.
     */
    override fun onResume() {
        super.onResume()

        // 請求服務端同步最新 userInfo
        userViewModel.fetchUserInfo()
    }

    /**
     * Builds the avatar sheet once per onCreate. Pick and take pass the thumbnail view, and this
     * activity as context and scope, to ImagePicker, with callbacks that only log failures. Save
     * loads loginData.iconUrl through Glide as a bitmap into AvatarTarget, which hands it to
     * ImagePicker.setImage.
     */
    private fun setupAvatarDialog() {
        mAvatarSelectDialog = AvatarSelectBottomSheetDialog().apply {
            setListener(object : AvatarSelectBottomSheetDialog.AvatarSelectListener {
                override fun onPickPhoto() {
                    ImagePicker.pickImage(
                        context = this@MineProfileActivity,
                        scope = this@MineProfileActivity,
                        imgAvatar = this@MineProfileActivity.binding.ivHeadThumbnail,
                        callback = PickPhotoFailCallback()
                    )
                }

                override fun onSavePhoto() {
                    Glide.with(this@MineProfileActivity)
                        .asBitmap()
                        .load(UserDataManager.loginData.iconUrl)
                        .into(AvatarTarget(this@MineProfileActivity))
                }

                override fun onTakePhoto() {
                    ImagePicker.takePhoto(
                        context = this@MineProfileActivity,
                        scope = this@MineProfileActivity,
                        imgAvatar = this@MineProfileActivity.binding.ivHeadThumbnail,
                        callback = CameraFailCallback()
                    )
                }
            })
        }
    }
}
