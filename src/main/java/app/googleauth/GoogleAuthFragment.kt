package app.googleauth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.account.AppViewModelFactory
import viewmodel.MainViewModel
import ss.EncryptUtils
import hx.BindingMode
import logging.AppLogger
import base.BaseFragment
import databinding.FragmentBindGoogleAuthBinding

class GoogleAuthFragment : BaseFragment() {

    private val binding by viewBinding<FragmentBindGoogleAuthBinding>(null, false, BindingMode.INFLATE)

    private val viewModel by fragmentViewModel<GoogleAuthViewModel>(AppViewModelFactory.getInstance())
    private val mainViewModel by activityViewModel<MainViewModel>(AppViewModelFactory.getInstance())

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Re-applies styles to the bound views after the base class handles the new skin.
        applyStyles(binding)
    }


    private fun copyToClipboard(view: View) {
        val clipboard = requireContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val clip = ClipData.newPlainText(
            null, // 标签（可为 null）
            binding.tvSecretKey.text    // 要复制的内容
        )

        clipboard.setPrimaryClip(clip)
    }

    private fun pasteFromClipboard(view: View) {
        val clipboard = requireContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        if (clipboard.hasPrimaryClip()) {
            val primaryClip = clipboard.primaryClip
            if (primaryClip != null) {
                // Only the first clip item is pasted; coerceToText also turns URI or intent items
                // into text.
                val item = primaryClip.getItemAt(0)
                val pasteData = item.coerceToText(requireContext())

                binding.etGoogleCode.setText(pasteData.toString())
            }
        }
    }

    private fun onLoginClick(view: View) {
        val account = binding.etGoogleCode.text.toString()
        // Only the password is passed through EncryptUtils; the Google code text goes to
        // bindGoogleCode as typed.
        val encoded = EncryptUtils.encrypt(binding.etPassword.text.toString())
        viewModel.bindGoogleCode(account, encoded)
    }

    // Opens the authenticator in the Play Store app, falling back to the web store page.
    private fun openAuthenticatorStore(view: View) {
        try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${AUTHENTICATOR_PACKAGE}")
            )
            // Pinning the Play Store package makes startActivity throw ActivityNotFoundException
            // when that app is missing, which is what sends control to the web fallback below.
            marketIntent.setPackage("com.android.vending")
            requireContext().startActivity(marketIntent)
        } catch (e: android.content.ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${AUTHENTICATOR_PACKAGE}")
            )
            try {
                // Uses the nullable context, so nothing opens if the fragment is already detached;
                // if no app can handle the web link either, the failure is only logged.
                context?.startActivity(webIntent)
            } catch (t: android.content.ActivityNotFoundException) {
                AppLogger.error(t)
            }
        }
    }

    companion object {
        const val AUTHENTICATOR_PACKAGE = "com.google.android.apps.authenticator2"
    }

}
