/*
 * Dialog that shows an image Glide loads from the content string kept in its arguments, and that
 * closes only through its close button. The binding comes from QrCodeBindingFactory through the
 * property delegate, and bindView fills it.
 */
package app.recharge

import android.view.View
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import hx.BindingMode
import app.databinding.QrCodeDialogBinding

class QrCodeDialog() : BaseBindingDialogFragment<QrCodeDialogBinding>() {

    /** The content travels in the arguments, so the system can build the dialog again (rotation, restore). */
    constructor(qrContent: String?) : this() {
        arguments = bundleOf("qrContent" to qrContent)
    }

    /**
     * Read from the arguments on each access, so it is null when the dialog was made with the
     * empty constructor.
     */
    private val qrContent: String? get() = arguments?.getString("qrContent")

    override val binding: QrCodeDialogBinding by ViewBindingProperty2(
        QrCodeBindingFactory(this, null, false, BindingMode.INFLATE)
    )

    override fun QrCodeDialogBinding.bindView() {
        bindContent()
    }

    private fun QrCodeDialogBinding.bindContent() {
        // Back presses and touches outside the dialog don't dismiss it, which leaves the close
        // button as the only way out.
        isCancelable = false
        Glide.with(requireContext())
            .load(qrContent)
            .into(binding.ivQrCode)
        binding.btnClose.setOnClickListener { dismissOnClick(it) }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }
}
