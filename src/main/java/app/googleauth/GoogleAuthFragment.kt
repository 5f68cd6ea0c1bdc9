/*
 * Shows an authenticator key loaded through GoogleBindViewModel as text and as a QR code, and lets
 * the user copy it, paste a code, submit that code with the encrypted password, or open the
 * Authenticator store page. onViewCreated applies styles, wires the buttons and starts collecting
 * codeFlow, and only then calls loadGoogleCode. Each emission of codeFlow drives the loading state
 * on RechargeViewModel. Errors are passed to the host activity when it implements
 * ErrorDisplayHost.
 */
package app.googleauth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.account.AppViewModelFactory
import app.account.RechargeViewModel
import app.base.ErrorDisplayHost
import ext.collectWithLifecycle
import ss.EncryptUtils
import hx.BindingMode
import logging.AppLogger
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentBindGoogleAuthBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import delegate.ViewBindingProperty2
import delegate.getValue
import delegate.viewBinding
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class GoogleAuthFragment : BaseFragment() {

    /**
     * The delegate inflates the layout in INFLATE mode, and onCreateView returns its root instead
     * of inflating the layout itself.
     */
    private val binding by viewBinding<FragmentBindGoogleAuthBinding>(null, false, BindingMode.INFLATE)

    // Shared with GoogleAuthActivity, which shows the result of binding.
    private val viewModel: GoogleBindViewModel by ViewBindingProperty2 { f: Fragment ->
        GoogleViewModelFactory(this, AppViewModelFactory.getInstance())(f) as GoogleBindViewModel
    }
    /**
     * Used here only to set the loading state as codeFlow reports Loading, Success or Error.
     */
    private val mainViewModel: RechargeViewModel by ViewBindingProperty2 { f: Fragment ->
        SecondaryViewModelFactory(this, AppViewModelFactory.getInstance())(f) as RechargeViewModel
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)
        // Re-applies the tvSecretKey colour after the base class handles a skin change.
        applyStyles(binding)
    }


    private fun copyToClipboard(view: View) {
        val clipboard = requireContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Copies whatever tvSecretKey currently shows, with no clip label.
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
                // Only the first clip item is read, and coerceToText turns non-text items into
                // text. The result replaces the whole content of etGoogleCode, and an empty
                // clipboard leaves the field unchanged.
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
            // Limiting the intent to the Play Store app makes startActivity throw
            // ActivityNotFoundException when that app is missing, which sends control to the web
            // fallback.
            marketIntent.setPackage("com.android.vending")
            requireContext().startActivity(marketIntent)
        } catch (e: android.content.ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${AUTHENTICATOR_PACKAGE}")
            )
            try {
                // Uses context? so nothing starts once the fragment is detached. If no app can
                // open the web page either, the failure is only logged.
                context?.startActivity(webIntent)
            } catch (t: android.content.ActivityNotFoundException) {
                AppLogger.error(t)
            }
        }
    }

    fun observeState() {
        // Reads viewLifecycleOwner, which is only valid once the view exists, so this must run
        // from onViewCreated or later.
        viewModel.codeFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)
                    val code = result.data?.t
                    // When data or its t value is null, loading is still cleared but the key text
                    // and QR code stay as they were.
                    if (code != null) {
                        binding.tvSecretKey.text = code
                        try {
                            val packageManager = requireContext().packageManager
                            val applicationInfo = packageManager.getApplicationLabel(requireContext().applicationInfo)
                            val appName = applicationInfo.toString()

                            // Uri.encode escapes spaces and colons, so a nickname such as "Ann
                            // Lee" becomes "Ann%20Lee" and the issuer:username label stays
                            // parseable.
                            val username = Uri.encode(UserDataManager.nickname)
                            val issuer = Uri.encode(appName)

                            // Key URI understood by authenticator apps
                            val text = "otpauth://totp/$issuer:$username?secret=$code&issuer=$issuer"
                            // Renders a 400 by 400 pixel bitmap. Only WriterException is caught
                            // here.
                            val bitMatrix = BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400)
                            binding.ivQrCode.setImageBitmap(bitMatrix)
                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }
                }
                is RepoApiResult.Error -> {
                    mainViewModel.setLoading(false)
                    (activity as? ErrorDisplayHost)?.showError(result.error.msg)
                }
                is RepoApiResult.Loading -> {
                    mainViewModel.setLoading(true)
                }
            }
        }
    }

    fun bindListeners(binding:FragmentBindGoogleAuthBinding) {
        binding.btnCopy.setOnClickListener { copyToClipboard(it) }
        binding.btnPaste.setOnClickListener { pasteFromClipboard(it) }
        binding.btnLogin.setOnClickListener { onLoginClick(it) }
        binding.btnOpenStore.setOnClickListener { openAuthenticatorStore(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStyles(binding)
        bindListeners(binding)
        observeState()
        // The load is requested only after collection has started.
        viewModel.loadGoogleCode()
    }

    // Colours follow the appearance (day/night) like the other Google Authenticator pages.
    private fun applyStyles(binding: FragmentBindGoogleAuthBinding) {
        ResourceUtils.setTextColorByName(binding.tvSecretKey, addAppearanceSuffix("ph_primary_text"))
    }

    companion object {
        /**
         * Used as the id in both the market: URL and the web store URL.
         */
        const val AUTHENTICATOR_PACKAGE = "com.google.android.apps.authenticator2"
    }

}
