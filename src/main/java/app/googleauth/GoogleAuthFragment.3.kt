package app.googleauth

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.ErrorDisplayHost
import ext.collectWithLifecycle
import app.databinding.FragmentBindGoogleAuthBinding
import app.encoding.CodeFormat
import app.qrcode.QrCodeWriter
import base.BaseFragment
import delegate.ViewBindingProperty2
import delegate.getValue
import com.google.zxing.WriterException
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class GoogleAuthFragment : BaseFragment() {

    @JvmField
    val bindingProperty: ViewBindingProperty2

    fun observeState() {
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.codeFlow.collectWithLifecycle(viewLifecycleOwner) { result ->
            when (result) {
                is RepoApiResult.Success -> {
                    progressState.loadingVisible = false
                    val code = result.data?.t
                    // A null code leaves the previous key and QR image in place, although the
                    // spinner is still hidden.
                    if (code != null) {
                        binding.tvSecretKey.text = code
                        // Only a QR encoding failure is caught. The secret key text stays visible
                        // even when no QR image is drawn.
                        try {
                            val packageManager = requireContext().packageManager
                            val applicationInfo = packageManager.getApplicationLabel(requireContext().applicationInfo)
                            val appName = applicationInfo.toString()

                            // Both parts are URI-encoded so spaces or a colon in the nickname or
                            // app label cannot break the label and issuer of the key URI.
                            val username = Uri.encode(UserDataManager.nickname)
                            val issuer = Uri.encode(appName)

                            // Key URI understood by authenticator apps
                            val text = "otpauth://totp/$issuer:$username?secret=$code&issuer=$issuer"
                            // The QR bitmap is 400 by 400 pixels.
                            val bitMatrix = QrCodeWriter().encodeBitmap(text, CodeFormat.QR_CODE, 400, 400)
                            binding.ivQrCode.setImageBitmap(bitMatrix)
                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }
                }
                is RepoApiResult.Error -> {
                    progressState.loadingVisible = false
                    (activity as? ErrorDisplayHost)?.showError(result.error.msg)
                }
                is RepoApiResult.Loading -> {
                    progressState.loadingVisible = true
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
    ): View = requireBinding().root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = requireBinding()
        applyStyles(binding)
        bindListeners(binding)
        observeState()
        // This runs after observeState so the collector is already in place when the request
        // starts.
        viewModel.loadGoogleCode()
    }

    companion object
}
