/*
 * Lets subclass screens sign the user in with Facebook or Google One Tap, then hands the
 * provider's token to UserViewModel for server verification. onCreate registers the Facebook
 * callback, builds the One Tap request and subscribes to verification results; subclasses then
 * call configFacebookLoginRequestPermission or startGoogleSignIn. Both providers answer through
 * onActivityResult, told apart by request code, and each successful path stores a
 * VerifyThirdLoginInput in mInput before calling verifyThirdLogin. The returned status then shows
 * a failure toast, saves the login and leaves the screen, or opens registration with that same
 * mInput.
 */
package app.base

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import viewmodel.UserViewModel
import app.common.AppsFlyerEvents
import app.common.NavigationHelper
import app.common.ThirdLoginNavigator
import app.common.ToastUtils
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle as collectInLifecycleScope
import res.StringResources
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookException
import com.google.android.gms.common.api.ApiException
import androidx.activity.ComponentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager as FacebookLoginManager
import com.facebook.login.LoginResult
import com.facebook.AccessToken
import com.facebook.internal.CallbackManagerImpl
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

abstract class BaseLoginActivity : BaseActivity2() {
    /**
     * Shared by bindFacebook, which registers the login callback on it, and onActivityResult,
     * which forwards Facebook results to it.
     */
    private val callbackManager by lazy { CallbackManager.Factory.create() }
    /**
     * Created on first access through ViewModelProvider on this activity, using the shared
     * AppViewModelFactory instance.
     */
    private val userViewModel: UserViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty { _: ComponentActivity -> ViewModelProvider(this, factory)[UserViewModel::class.java] }
    }
    /**
     * The request code the Facebook SDK uses for its login screen; onActivityResult compares
     * against it to route results to callbackManager.
     */
    private val mFacebookRequestCode by lazy { CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() }
    /**
     * Must differ from mFacebookRequestCode, because onActivityResult tests the Facebook code
     * first and would route a clash there.
     */
    private val mGoogleRequestCode = 200
    /**
     * Read once from the launching intent, defaulting to false; decides whether a successful login
     * just finishes or navigates home.
     */
    private val stackable: Boolean by lazy { intent.getBooleanExtra("is_activity_stackable", false) }
    /**
     * Both are set only in configureGoogleSignIn, and only when a non-empty Google app id is
     * configured; reading either before that throws UninitializedPropertyAccessException.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest
    /**
     * The last input sent for verification, kept so status "2" can pass it on to registration.
     */
    var mInput: VerifyThirdLoginInput? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindFacebook()
        configureGoogleSignIn()
        // Subscribing here means results from any later verifyThirdLogin call, from either
        // provider, reach the status handling below.
        bindLoginViewModelEvent()
    }

    private fun finishOrNavigateHome() {
        if (stackable) {
            finish()
        } else {
            // The extra marks the home screen as reached from a login.
            NavigationHelper.navigate(
                this, NavPage.Main.Home(), bundleOf(
                    "is_login_extra" to true
                )
            )
        }
    }

    /**
     * Requests only public_profile; the outcome returns through onActivityResult to
     * callbackManager and then to the callback registered in bindFacebook. Exceptions are printed
     * and otherwise swallowed.
     */
    fun configFacebookLoginRequestPermission() {
        try {
            val loginManager = FacebookLoginManager.getInstance()
            loginManager.logInWithReadPermissions(this, listOf("public_profile"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun configureGoogleSignIn() {
        val configuredAppId = AppConfigManager.googleAppId
        // Comparing with true excludes both a null and an empty id, leaving the One Tap client and
        // request unset.
        if (configuredAppId?.isNotEmpty() == true) {
            oneTapClient = Identity.getSignInClient(this)
            val googleAppId = AppConfigManager.googleAppId ?: return
            // Offers saved passwords and Google ID tokens together, issues tokens for the
            // configured server client id, lists all accounts rather than only previously
            // authorized ones, and never picks an account automatically.
            signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleAppId)
                        .setFilterByAuthorizedAccounts(false).build()
                ).setAutoSelectEnabled(false)
                .build()
        }
    }

    fun startGoogleSignIn() {
        // The listeners are bound to this activity, so they are dropped once it stops.
        oneTapClient.beginSignIn(signInRequest)
            .addOnSuccessListener(this) { result ->
                startIntentSenderForResult(result)
            }
            .addOnFailureListener(this) { e ->
                addSettingGoogleAccount(e)
            }
    }

    private fun startIntentSenderForResult(result: BeginSignInResult) {
        try {
            // Using mGoogleRequestCode sends the result to the Google branch of onActivityResult;
            // no fill-in intent and no extra flags.
            startIntentSenderForResult(
                result.pendingIntent.intentSender,
                mGoogleRequestCode,
                null,
                0,
                0,
                0
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    private fun addSettingGoogleAccount(e: Exception) {
        e.printStackTrace()
        // Opens the system screen for adding a Google account
        val intent =
            Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Limits the add-account screen to Google accounts; the NEW_TASK flag starts it in its own
        // task.
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, arrayOf("com.google"))
        startActivity(intent)
    }

    fun bindFacebook() {
        try {
            FacebookLoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        Log.d("BaseActivity", "FacebookCallback: onSuccess")
                        // The token comes from the SDK's current access token rather than from
                        // result, falling back to an empty string when there is none.
                        val token = AccessToken.getCurrentAccessToken()?.token ?: ""
                        mInput = VerifyThirdLoginInput(
                            channel = "facebook",
                            token = token,
                        )
                        // mInput was just assigned, so the elvis never returns; it only supplies a
                        // non-null value from the mutable property.
                        userViewModel.verifyThirdLogin(mInput ?: return)
                    }

                    override fun onCancel() {
                        Log.d("BaseActivity", "FacebookCallback: onCancel")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d("BaseActivity", "FacebookCallback: onError")
                        // On authorization errors, any existing SDK session is logged out; other
                        // errors are only logged.
                        if (error is FacebookAuthorizationException) {
                            AccessToken.getCurrentAccessToken()?.run {
                                FacebookLoginManager.getInstance().logOut()
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 三方登入
     */
    fun bindLoginViewModelEvent() {
        // Loading shows the dialog, Error hides it, and Success is decided by the response status.
        userViewModel.verifyLoginFlow.collectInLifecycleScope(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }

                is RepoApiResult.Error -> {
                    handleLoginError(result.error)
                }

                is RepoApiResult.Success -> {
                    try {
                        val resData = result.data?.t
                        val userData = resData?.tokenInfo
                        // Status "0" toasts a failure, "1" stores the login data and token and
                        // leaves the screen, "2" opens registration with mInput; a null or other
                        // status does nothing beyond hiding the dialog.
                        when (resData?.status) {
                            "0" -> {
                                ToastUtils.show(this, getString(StringResources.login_failed))
                            }
                            //登入成功
                            "1" -> {
                                Log.i("BaseActivity", "==> 登入成功!!!")
                                UserDataManager.setLoginData(userData)
                                LoginManager.saveToken(userData?.token)
                                AppsFlyerEvents.logCompleteLogin()
                                finishOrNavigateHome()
                            }
                            "2" -> {
                                ThirdLoginNavigator.toRegister(this, mInput)
                            }
                        }
                        // Runs after every matched or unmatched status; if an exception skips it,
                        // handleLoginError hides the dialog instead.
                        loadingDialog.setShowing(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An empty ErrorOutput is enough, since handleLoginError only reads
                        // nothing from it.
                        handleLoginError(ErrorOutput())
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Shared by server errors and exceptions while reading a success; both end with the dialog
     * hidden.
     */
    private fun handleLoginError(errorOutput: ErrorOutput) {
        loadingDialog.setShowing(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == mFacebookRequestCode) {
            //Facebook
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == mGoogleRequestCode) {
            //Google
            try {
                // Throws ApiException when no credential can be read from the intent; that is
                // printed and the result is otherwise ignored.
                val credential = oneTapClient.getSignInCredentialFromIntent(data)
                val googleIdToken = credential.googleIdToken
                // A saved-password credential carries no ID token, so only ID-token sign-ins are
                // sent for verification.
                if (googleIdToken != null) {
                    Log.d("GoogleCallback", "idToken received")
                    val input = VerifyThirdLoginInput(channel = "google", idToken = googleIdToken)
                    mInput = input
                    userViewModel.verifyThirdLogin(mInput ?: return)
                } else {
                    Log.d("GoogleCallback", "googleIdToken is null")
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
        // Called for every request code, so results this class does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
