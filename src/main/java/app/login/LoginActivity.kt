package app.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.account.EmptyThirdLoginConfigOnError
import app.account.ThirdLoginConfigApplier
import app.base.BaseLoginActivity
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityLoginBinding
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository

/**
 * The login screen (NavPage.Auth.Login): the login form (LoginRegisterDialog, shown in the screen)
 * and BaseLoginActivity's Facebook and Google sign-in, offered for the channels the server's
 * third-party login config enables. Closing the form (and any dialog it opened) closes the screen.
 */
class LoginActivity : BaseLoginActivity() {

    private val binding by lazy { ActivityLoginBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.login_form, LoginRegisterDialog()).commit()
        }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                // the form may hand over to another dialog (register completion): close once none is left
                if (f is DialogFragment && !isChangingConfigurations) Handler(Looper.getMainLooper()).post {
                    if (!isFinishing && fm.fragments.none { it is DialogFragment }) finish()
                }
            }
        }, false)
        binding.btnFacebookLogin.setOnClickListener { configFacebookLoginRequestPermission() }
        binding.btnGoogleLogin.setOnClickListener { startGoogleSignIn() }
        showChannels()
        loadThirdLoginConfig()
    }

    /** Reads the sign-in channels from the server, applies them (app ids, Facebook SDK, its callback) and offers them. */
    private fun loadThirdLoginConfig() {
        val repository = AppViewModelFactory.instance().provide(IndexRepository::class.java)
        lifecycleScope.launch {
            flow { emit(repository.getThirdLoginChannelConfig()) }
                .catch { EmptyThirdLoginConfigOnError()(this, it) }
                .collect { config ->
                    ThirdLoginConfigApplier().invokeWithChannelConfig(config)
                    configureGoogleSignIn()
                    // the Facebook SDK is set up only now: register the callback again
                    bindFacebook()
                    showChannels()
                }
        }
    }

    private fun showChannels() {
        binding.btnGoogleLogin.visibility = if (AppConfigManager.isEnableGoogleChannel) View.VISIBLE else View.GONE
        binding.btnFacebookLogin.visibility = if (AppConfigManager.isEnableFacebookChannel) View.VISIBLE else View.GONE
    }
}
