/*
 * Collects the text, checks its length and sends it through FeedbackViewModel; the answer comes
 * back on the view model's submit flow, not from the call itself. onCreate must run first, since
 * it sets the content view, wires the buttons and subscribes to that flow. submit() only starts
 * the request, and the subscriber then drives the loading dialog, the success toast and the error
 * message.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._submit

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityFeedbackSubmitBinding
import delegate.LazyBinding
import delegate.getValue
import ext.setSkinBackground
import hx.ActivityBindingFactory
import hx.BindingMode
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserReplyFeedbackInput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import viewmodel.FeedbackViewModel
import wm.StringRes
import yj.request

/**
 * Writes a new feedback of the type FeedbackActivity chose (extra "feedback_type": 3 a problem,
 * 4 a suggestion); 5 to 1000 characters, as a reply in a thread. Sent, it closes.
 */
class FeedbackSubmitActivity : BaseActivity() {

    private val binding by LazyBinding { _: ComponentActivity ->
        ActivityBindingFactory.create(this, ActivityFeedbackSubmitBinding::class.java, BindingMode.INFLATE)
    }

    private val feedbackViewModel by LazyBinding { _: ComponentActivity ->
        ViewModelProvider(this, AppViewModelFactory.getInstance())[FeedbackViewModel::class.java]
    }

    private val type by lazy { intent.getIntExtra(EXTRA_TYPE, 3) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.typeText.setText(if (type == 4) R.string.feedback_type_4 else R.string.feedback_type_3)
        binding.backButton.setOnClickListener { finish() }
        binding.submitButton.setOnClickListener { submit() }
        // Subscribing here in onCreate puts the listener in place before the first tap can call
        // submitFeedback.
        feedbackViewModel.submitFlow().request(owner = this) { result ->
            when (result) {
                is RepoApiResult.Loading -> loadingDialog.setShowing(true)
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    Toast.makeText(this, R.string.feedback_submitted, Toast.LENGTH_SHORT).show()
                    // The screen closes only on success, so after an error the typed text stays
                    // for another try.
                    finish()
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(result.error)
                }
            }
        }
    }

    private fun submit() {
        val content = binding.contentInput.text.toString().trim()
        // The length is taken after trimming: "  abcd  " counts 4 and is refused, 1000 characters
        // pass and 1001 are refused.
        if (content.length < 5 || content.length > 1000) {
            showMessageDialog(getString(StringRes.tips), getString(StringRes.feedbackContentLengthHint))
            return
        }
        hideKeyboard(this)
        feedbackViewModel.submitFeedback(UserReplyFeedbackInput().setType(type).setContent(content))
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // The key comes from the lowercased style, so "Dark" gives "skin_bar_dark".
        binding.toolBar.setSkinBackground("skin_bar_${skinStyle.lowercase()}")
    }

    companion object {
        const val EXTRA_TYPE = "feedback_type"
    }
}
