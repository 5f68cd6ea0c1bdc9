/*
 * Shows a disclaimer that cannot be cancelled and has only an accept button; accepting it stores
 * true under "disclaimerKey" and then closes through the chain's close path.
 */
package app.popup

import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SharedPreferencesManager

/** The disclaimer a "ph" build shows once; accepting it is remembered ("disclaimerKey"). */
class DisclaimerDialog : HomePopupDialog() {

    override fun bind(binding: DialogHomePopupBinding) {
        // Back presses and outside taps do not dismiss it, so accepting is the only way out.
        isCancelable = false
        binding.tvTitle.setText(R.string.home_disclaimer_title)
        binding.tvMessage.setText(R.string.home_disclaimer_message)
        binding.showButtons(false, getString(R.string.home_disclaimer_accept))
    }

    override fun onConfirm() {
        SharedPreferencesManager(requireContext()).put("disclaimerKey", true)
        onClose()
    }
}
