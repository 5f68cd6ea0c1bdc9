package org.sytavik.wbpalmstar.uex11818.base.ui.common.page

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityWebBinding

/**
 * The in-app web page (JumpUtil.openWebPage, Context.openWebView): shows [KEY_URL] under the
 * title [KEY_TITLE], or under the page's own title when none is given. Links to http(s) pages
 * stay inside; other schemes (tel:, market:, app links) go to the app that handles them. Back
 * goes back through the page history before it closes the screen.
 */
class WebActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebBinding
    private var fixedTitle: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fixedTitle = intent.getStringExtra(KEY_TITLE)?.takeIf { it.isNotBlank() }
        binding.tvTitle.text = fixedTitle.orEmpty()
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = PageClient()
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    binding.progress.progress = newProgress
                    binding.progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }

                override fun onReceivedTitle(view: WebView, title: String?) {
                    if (fixedTitle == null) binding.tvTitle.text = title.orEmpty()
                }
            }
        }
        val url = intent.getStringExtra(KEY_URL)
        if (url.isNullOrBlank()) finish() else binding.webView.loadUrl(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            if (uri.scheme == "http" || uri.scheme == "https") return false
            openOutside(uri)
            return true
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            binding.progress.visibility = View.VISIBLE
        }
    }

    private fun openOutside(uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            // No app handles the link; the page stays as it is.
        }
    }

    companion object {
        const val KEY_URL = "key-url"
        const val KEY_TITLE = "key-title"
    }
}
