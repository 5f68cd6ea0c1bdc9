/*
 * Shows a claimed rebate amount and runs a caller-supplied action on confirm. The amount travels
 * in the arguments set by newInstance, while the action is held only in memory.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.common.formatMoney
import com.fuzh.vnsx3.vnsxv3.databinding.DialogThirdRebateClaimBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

/** The rebate claimed: its amount and a confirm button, which closes the dialog and runs [setOnConfirm]'s action. */
class ClaimDialog : DialogFragment() {

    /**
     * A dialog rebuilt by the system has no action until setOnConfirm is called again.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogThirdRebateClaimBinding.inflate(inflater, container, false)
        binding.tvAmount.text = "${AppConfigManager.currencySign} ${arguments?.getString(KEY_AMOUNT).formatMoney()}"
        binding.tvConfirm.setOnClickListener {
            // The dialog closes before the action runs.
            dismiss()
            onConfirm?.invoke()
        }
        return binding.root
    }

    companion object {
        private const val KEY_AMOUNT = "amount"

        fun newInstance(amount: String) = ClaimDialog().apply {
            arguments = Bundle().apply { putString(KEY_AMOUNT, amount) }
        }
    }
}
