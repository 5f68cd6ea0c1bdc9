package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.ThirdGameViewModel
import app.base.BaseActivity
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityThirdGameBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.router.ThirdGameRouterFlatActivity
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The page of a third-party game. The game itself runs on its firm's server: this page shows the
 * URL its game login answered (extra [KEY_URL], put by JumpUtil.openThirdGame) in a web view, with
 * the router button over it (home, deposit, withdraw, customer service, close).
 * Reached through the router without a URL (NavPage.Others.ThirdGame: extras firm_type, firm_code,
 * game_code), it logs in to the game first (ThirdGameViewModel.openThirdGame) and then shows it.
 */
class ThirdGameActivity : BaseActivity() {

    private lateinit var binding: ActivityThirdGameBinding

    private val viewModel: ThirdGameViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[ThirdGameViewModel::class.java]
    }

    /** The login answer already shown; the state flow repeats its last value on every start. */
    private var handledLogin: Any? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityThirdGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.btnRouter.setOnClickListener { startActivity(Intent(this, ThirdGameRouterFlatActivity::class.java)) }
        observeLogin()
        showGame(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showGame(intent)
    }

    private fun showGame(intent: Intent) {
        if (intent.hasExtra(KEY_ORIENTATION)) {
            requestedOrientation = intent.getIntExtra(KEY_ORIENTATION, requestedOrientation)
        }
        val url = intent.getStringExtra(KEY_URL)
        if (!url.isNullOrBlank()) {
            binding.webView.loadUrl(url)
            return
        }
        viewModel.openThirdGame(
            this,
            intent.getStringExtra(KEY_FIRM_TYPE),
            intent.getStringExtra(KEY_FIRM_CODE),
            intent.getStringExtra(KEY_GAME_CODE)
        )
    }

    private fun observeLogin() {
        viewModel.loginStateFlow.collectWithLifecycle(this) { result ->
            if (result == null || result === handledLogin) return@collectWithLifecycle
            loadingDialog.setShowing(result is RepoApiResult.Loading)
            if (result is RepoApiResult.Loading) return@collectWithLifecycle
            handledLogin = result
            when (result) {
                is RepoApiResult.Success -> {
                    // On success the login's msg is the game's URL.
                    val url = result.data.msg
                    if (result.data.success == true && url != null && url.startsWith("http")) {
                        intent.putExtra(KEY_URL, url)
                        binding.webView.loadUrl(url)
                    } else {
                        showError(getString(R.string.third_game_login_failed))
                    }
                }

                is RepoApiResult.Error -> showError(result.error)
                else -> {}
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_URL = "key-url"
        const val KEY_FIRM_TYPE = "firm_type"
        const val KEY_FIRM_CODE = "firm_code"
        const val KEY_GAME_CODE = "game_code"
        const val KEY_ORIENTATION = "request_orientation"
    }
}
