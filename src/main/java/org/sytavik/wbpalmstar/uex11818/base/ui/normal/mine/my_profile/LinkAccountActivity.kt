/*
 * Shows a screen where the user links Facebook and Google accounts to their existing account, and
 * marks each one as bound or unbound. onCreate sets up the header and side-menu fragments, the
 * Facebook callback and click handler, and the Google One Tap click handler. The results from both
 * providers come back through onActivityResult. Google's ID token goes straight to
 * bindThirdChannel, while Facebook's result passes through callbackManager to the registered
 * callback first. bindThirdChannel sends the token to UserViewModel. observeBindResult shows a
 * loading state and then a success or error dialog, and asks for user info again; observeUserInfo
 * stores that info and refreshes the labels, which onResume also refreshes along with the skin.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile

import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager as FacebookLoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.api.ApiException
import yj.FragmentUtils as FragmentNavigator
import ext.setSkinBackground as applyAppearanceBackgroundSkin
import ext.collectIn
import delegate.ViewBindingProperty
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import dialog.MessageDialogFragment
import tip.TipFragment
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindingThirdChannelInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityLinkAccountBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import viewmodel.UserViewModel
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.common.DimenUtils
import app.base.BaseActivity
import res.IdResources
import res.StringResources
import app.dialog.CustomDialog

class LinkAccountActivity : BaseActivity() {
    private val logTag = LinkAccountActivity::class.java.simpleName
    /**
     * The view binding comes from a delegate that inflates the layout; its first use is
     * setContentView in onCreate, so nothing may touch views before that call.
     */
    private val binding: ActivityLinkAccountBinding by ViewBindingProperty { _: ComponentActivity ->
        FragmentBindingFactory.create(this, ActivityLinkAccountBinding::class.java, BindingMode.INFLATE)
    }
    /**
     * The factory is fetched once, when the property is initialized. ViewModelProvider scopes
     * UserViewModel to this activity, so both observers and both bind calls share one instance.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { _: ComponentActivity ->
            ViewModelProvider(this, factory).get(UserViewModel::class.java)
        }
    }
    /**
     * Assigned only in setupGoogleLogin when the Google channel is enabled, and read again in
     * onActivityResult. It must be set before either use, because reading an unassigned lateinit
     * throws.
     */
    private lateinit var oneTapClient: SignInClient
    /**
     * Assigned only when AppConfigManager.googleAppId is non-null. The click listener that reads
     * it is registered inside the same block, so the two stay paired.
     */
    private lateinit var signInRequest: BeginSignInRequest
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }
    /**
     * The request code the Facebook SDK's login flow uses. onActivityResult matches against it to
     * route the result into callbackManager.
     */
    private val facebookRequestCode: Int by lazy { CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() }
    /**
     * Passed to startIntentSenderForResult for One Tap. It must differ from facebookRequestCode so
     * onActivityResult can tell the two flows apart.
     */
    private val googleSignInRequestCode = 200

    /**
     * Draws content behind a transparent status bar. Dark status-bar icons are requested only when
     * the appearance is DAY, so the icons contrast with the light background.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            ThemeManager.appearanceStyle() == AppearanceStyle.DAY
    }

    /**
     * call binding api with the third-channel/facebook token
     * @param channelName: the third-channel/facebook channel name (google, facebook ...)
     * @param token: the third-channel/facebook access token
     * */
    private fun bindThirdChannel(channelName: String, token: String) {
        val input = BindingThirdChannelInput()
        input.thirdLoginChannelName = channelName
        // Only the token field matching the channel is filled. A name outside these three sends
        // just the channel name with no token. Only "google" and "facebook" are called on this
        // screen.
        when (channelName) {
            "telegram" -> input.telegramAccessToken = token
            "google" -> input.googleIdToken = token
            "facebook" -> input.facebookAccessToken = token
        }
        userViewModel.bindThirdChannel(input)
    }

    private fun setupFacebookLogin() {
        // The item and its divider are always shown or hidden together, so the list never shows a
        // stray divider.
        if (AppConfigManager.isEnableFacebookChannel) {
            binding.facebookItem.visibility = View.VISIBLE
            binding.divider1.visibility = View.VISIBLE
            try {
                // This callback fires only after onActivityResult feeds the Facebook result into
                // the same callbackManager.
                FacebookLoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        Log.d(logTag, "FacebookCallback: onSuccess")
                        // The token is read from the SDK's current access token, not from result.
                        // If none is present, an empty string is sent to the bind call.
                        val accessToken = AccessToken.getCurrentAccessToken()?.token ?: ""
                        bindThirdChannel("facebook", accessToken)
                    }//onSuccess

                    override fun onCancel() {
                        Log.d(logTag, "FacebookCallback: onCancel")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d(logTag, "FacebookCallback: onError")
                        // On an authorization error that still leaves a current token, the SDK
                        // session is logged out, so the next logIn does not reuse that token.
                        if (error is FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                FacebookLoginManager.getInstance().logOut()
                            }
                        }
                    }//onError
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            binding.facebookItem.visibility = View.GONE
            binding.divider1.visibility = View.GONE
        }
    }//setupFacebookLogin

    private fun setupGoogleLogin() {
        if (AppConfigManager.isEnableGoogleChannel) {
            binding.googleItem.visibility = View.VISIBLE
            binding.divider2.visibility = View.VISIBLE
            // The client is created only on this path. Both the click listener and the Google
            // branch of onActivityResult depend on it.
            oneTapClient = Identity.getSignInClient(this)
            val googleAppId = AppConfigManager.googleAppId
            // With no googleAppId, no request is built and no listener is attached, so the Google
            // item is visible but a tap does nothing.
            googleAppId?.let {
                signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true).setServerClientId(it).setFilterByAuthorizedAccounts(false).build())
                    .setAutoSelectEnabled(false)
                    .build()
                binding.googleItem.setOnClickListener {
                    // An account that is already bound ignores taps; the flag is the one
                    // updateBindStatus uses for the label.
                    if (LoginManager.isGoogleBined) return@setOnClickListener

                    // The listeners are registered with this activity, so the Task API drops them
                    // when the activity stops.
                    oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(this) { result: BeginSignInResult ->
                            try {
                                val intentSender = result.pendingIntent.intentSender
                                // The chosen credential returns to onActivityResult under
                                // googleSignInRequestCode.
                                startIntentSenderForResult(intentSender, googleSignInRequestCode, null, 0, 0, 0)
                            } catch (e: IntentSender.SendIntentException) {
                                e.printStackTrace()
                            }
                        }//addOnSuccessListener
                        .addOnFailureListener(this) { e: Exception ->
                            e.printStackTrace()
                            // On any failure to begin sign-in, opens the system add-account screen
                            // limited to the "com.google" account type, so the user can add an
                            // account and tap again.
                            val intent = Intent(Settings.ACTION_ADD_ACCOUNT)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, arrayOf("com.google"))
                            startActivity(intent)
                        }//addOnFailureListener
                }
            }

        } else {
            binding.googleItem.visibility = View.GONE
            binding.divider2.visibility = View.GONE
        }
    }//setupGoogleLogin

    private fun setupHeader(binding: ActivityLinkAccountBinding) {
        // A MessageDialogFragment serves as the header and is looked up by its class-name tag.
        // After recreation, the existing one is shown again instead of a second one being added.
        val containerId = binding.dialogContainer.id
        val simpleName = MessageDialogFragment::class.java.simpleName
        val fm = supportFragmentManager
        val existing = fm.findFragmentByTag(simpleName) as? MessageDialogFragment
        val dialog = existing ?: MessageDialogFragment.newInstance(getString(StringResources.link_account), cancelable = false)
        // The callbacks are set again even on a reused fragment, because the lambdas capture this
        // activity instance.
        dialog.setOnBackClick { onBackPressed() }
        dialog.setOnMenuClick {
            hideKeyboard(this)
            // toggle the side menu
            if (binding.tabHelper.isDrawerOpen(binding.tipContainer)) {
                binding.tabHelper.closeDrawers()
            } else {
                EventBus.getDefault().post(GameMenuRefreshEvent())
                binding.tabHelper.openDrawer(binding.tipContainer)
            }
        }
        if (existing != null) {
            // A reused fragment is only shown; a new one is added into dialogContainer under the
            // same tag.
            FragmentNavigator.defaultCommit(fm, existing, simpleName, false, null) { show(existing) }
        } else {
            FragmentNavigator.defaultCommit(fm, dialog, simpleName, false, null) { add(containerId, dialog, simpleName) }
        }
    }

    private fun setupTipMenu(binding: ActivityLinkAccountBinding) {
        // Uses the same find-by-tag-or-add pattern as setupHeader, but adds into
        // tip_fragment_container.
        val containerId = IdResources.tip_fragment_container
        val simpleName = TipFragment::class.java.simpleName
        val fm = supportFragmentManager
        var dialog: TipFragment? = fm.findFragmentByTag(simpleName) as? TipFragment
        if (dialog != null) {
            val existing: TipFragment = dialog
            FragmentNavigator.defaultCommit(fm, existing, simpleName, false, null) { show(existing) }
        } else {
            val created = TipFragment.newInstance()
            dialog = created
            FragmentNavigator.defaultCommit(fm, created, simpleName, false, null) { add(containerId, created, simpleName) }
        }
        // The close listener is set after either commit path, so a reused or new TipFragment
        // always closes the drawer.
        dialog.setOnCloseListener {
            binding.tabHelper.closeDrawers()
        }
        // Sets the drawer panel to the full screen width.
        binding.tipContainer.layoutParams.width = DimenUtils.getScreenWidth()
    }

    private fun observeBindResult() {
        // Collected with this activity as the lifecycle owner. Loading shows the spinner; Success
        // and Error both hide it and then show a dialog.
        userViewModel.bindThirdChannelResult.collectIn(this) { result ->
            if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (result is RepoApiResult.Success) {
                try {
                    // If data is not a BaseResponseData, the cast throws and the catch shows an
                    // error dialog with ErrorOutput's default message.
                    val data = result.data as BaseResponseData?
                    if (data != null && data.isSuccess) {
                        showBindSuccessDialog()
                    } else {
                        // No message is passed here, so showErrorDialog falls back to
                        // bind_failed_format.
                        showErrorDialog()
                    }
                    /**
                     * after binding, fetch the user info again so the bind status gets refreshed
                     * */
                    userViewModel.fetchUserInfo()
                    loadingDialog.setShowing(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadingDialog.setShowing(false)
                    showErrorDialog(ErrorOutput().msg)
                }
            } else if (result is RepoApiResult.Error) {
                loadingDialog.setShowing(false)
                showErrorDialog(result.error.msg)
            }
        }
    }

    private fun updateBindStatus(binding: ActivityLinkAccountBinding) {
        // Labels are read from LoginManager flags. This runs in onResume and again after user info
        // is stored.
        binding.facebookItem.txtField = getString(if(LoginManager.isFacebookBined) StringResources.bound else StringResources.unbound)
        binding.googleItem.txtField = getString(if(LoginManager.isGoogleBined) StringResources.bound else StringResources.unbound)
    }

    private fun setupFacebookClick(binding: ActivityLinkAccountBinding) {
        binding.facebookItem.setOnClickListener { view ->
            if (LoginManager.isFacebookBined) return@setOnClickListener
            ClickTracker.track(view)
            // Requests only public_profile. The outcome goes through onActivityResult to the
            // callback registered in setupFacebookLogin.
            FacebookLoginManager.getInstance().logIn(this, listOf("public_profile"))
        }
    }

    private fun showErrorDialog(msg: String? = null) {
        // Both format arguments are empty strings, so the placeholders in bind_failed_format are
        // filled with nothing.
        val defaultMsg = String.format(getString(StringResources.bind_failed_format), "", "")
        CustomDialog(this).apply {
            setTitleText(getString(StringResources.dialog_title))
            setMessage(msg ?: defaultMsg)
            setConfirmText(getString(StringResources.confirm))
            setOnConfirmClickListener { dismiss() }
            setCancelable(false)
            setCanceledOnTouchOutside(true)
        }.show()
    }//showErrorDialog

    /**
     * Built the same way as the error dialog, with the bind_success message.
     */
    private fun showBindSuccessDialog() {
        CustomDialog(this).apply {
            setTitleText(getString(StringResources.dialog_title))
            setMessage(getString(StringResources.bind_success))
            setConfirmText(getString(StringResources.confirm))
            setOnConfirmClickListener { dismiss() }
            setCancelable(false)
            setCanceledOnTouchOutside(true)
        }.show()
    }//showBindSuccessDialog

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes by request code; a code matching neither branch goes only to super.
        if (requestCode == facebookRequestCode) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == googleSignInRequestCode) {
            try {
                // Throws ApiException when the intent holds no credential, for example when the
                // user cancels. That is caught and only printed, and resultCode is not checked.
                val credential = oneTapClient.getSignInCredentialFromIntent(data)
                val idToken = credential.googleIdToken
                if (idToken != null) {
                    Log.d("GoogleCallback", "idToken received")
                    bindThirdChannel("google", idToken)
                } else {
                    Log.d("GoogleCallback", "googleIdToken is null")
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
        // super is called after the routing, so other handlers still receive every result.
        super.onActivityResult(requestCode, resultCode, data)
    }//onActivityResult

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupStatusBar()
        // Header and tip menu come first so the drawer toggle finds tipContainer's fragment. The
        // observers are attached last, after every path that can trigger a bind is set up.
        setupHeader(binding)
        setupTipMenu(binding)
        // The click handler is set even when the Facebook channel is disabled; in that case
        // setupFacebookLogin hides the item.
        setupFacebookClick(binding)
        setupFacebookLogin()
        setupGoogleLogin()
        observeBindResult()
        observeUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume, so appearance or bind changes made while this screen was in
        // the background show up when it returns.
        applySkin(binding)
        updateBindStatus(binding)
    }

    private fun applySkin(binding: ActivityLinkAccountBinding) {
        // Only the root background adds both appearance and skin-color suffixes; the dividers add
        // only the appearance suffix.
        binding.clRoot.applyAppearanceBackgroundSkin(addSkinColorSuffix(addAppearanceSuffix("main_container_bg")))
        binding.vTabDivider.applyAppearanceBackgroundSkin(addAppearanceSuffix("ph_all_area_divider"))
        binding.divider1.applyAppearanceBackgroundSkin(addAppearanceSuffix("ph_all_item_divider"))
        binding.divider2.applyAppearanceBackgroundSkin(addAppearanceSuffix("ph_all_item_divider"))

        binding.facebookItem.apply {
            // Icon names carry no suffix, so they are the same in every appearance, while the text
            // colors and arrow follow it.
            icon = "ic_link_account_facebook"
            textTitleColor = addAppearanceSuffix("ph_primary_text")
            txtFieldColor = addAppearanceSuffix("ph_secondary_text")
            ivArrow = addAppearanceSuffix("ic_wallet_arrow")
        }
        binding.googleItem.apply {
            icon = "ic_link_account_google"
            textTitleColor = addAppearanceSuffix("ph_primary_text")
            txtFieldColor = addAppearanceSuffix("ph_secondary_text")
            ivArrow = addAppearanceSuffix("ic_wallet_arrow")
        }
    }

    /**
     * observe the user info result, store it and refresh the bind status
     * */
    private fun observeUserInfo() {
        userViewModel.userInfoResult.collectIn(this) { result ->
            if (result !is RepoApiResult.Loading) {
                if (result is RepoApiResult.Success) {
                    val data = result.data as UserInfoOutput?
                    if (data?.success == true) {
                        Log.i("BaseActivity", "獲取 用户信息 成功!!!")
                        // The user info is stored before updateBindStatus re-reads the
                        // LoginManager flags for the labels.
                        UserDataManager.setUserInfo(data.t)
                        updateBindStatus(binding)
                    } else {
                        val msg = data?.errorOutput?.msg
                        Log.i("BaseActivity", "獲取 用户信息 失敗!!!$msg")
                    }
                } else if (result is RepoApiResult.Error) {
                    Log.i("BaseActivity", "獲取 用户信息 失敗!!!" + result.error.msg)
                }
            }
        }
    }//observeUserInfo

}
