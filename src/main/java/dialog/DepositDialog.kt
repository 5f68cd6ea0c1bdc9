/*
 * Reads the two amounts that create puts in the arguments bundle and shows their difference, with
 * the currency sign, in an alert; its positive button starts the deposit page and its negative one
 * only closes it.
 */
package dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import app.common.MoneyFormatter
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.DepositActivity

/**
 * The return event's locked-level notice: how much more must be deposited to reach the goal, with
 * a button to the deposit page.
 */
class DepositDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val target = requireArguments().getLong(ARG_TARGET)
        val current = requireArguments().getLong(ARG_CURRENT)
        // The shortfall never goes below zero: target 500 and current 120 show 380, while target
        // 500 and current 650 show 0 rather than a negative amount.
        val left = AppConfigManager.currencySign + MoneyFormatter.format((target - current).coerceAtLeast(0L), scale = 0)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.return_event_deposit_title)
            .setMessage(getString(R.string.return_event_deposit_content, left))
            .setPositiveButton(R.string.return_event_deposit_now) { _, _ ->
                startActivity(Intent(requireContext(), DepositActivity::class.java))
            }
            .setNegativeButton(R.string.return_event_ok, null)
            .create()
    }

    companion object {
        private const val ARG_TARGET = "target_amount"
        private const val ARG_CURRENT = "current_amount"

        /**
         * Build the dialog only through this method, since onCreateDialog reads its amounts with
         * requireArguments, which throws when a bare DepositDialog() has no bundle.
         */
        fun create(targetAmount: Long, currentAmount: Long) = DepositDialog().apply {
            arguments = Bundle().apply {
                putLong(ARG_TARGET, targetAmount)
                putLong(ARG_CURRENT, currentAmount)
            }
        }
    }
}
