/*
 * Shows the wallet of the crypto channel picked on the fiat tab and records the amount paid as a
 * crypto order. The base page's collectors drive it: a picked channel fills the name and address
 * rows and clears the amount, and a confirm checks the amount against the channel's range and the
 * chosen promotion before viewModel.saveCrypto is called. The result arrives on cryptoSaveState,
 * which ends the host's progress and either opens the deposit record and closes the screen or
 * shows the error.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.common.MoneyFormatter
import app.common.openDepositRecord
import app.common.removeMoneyFormat
import app.common.showToast
import app.databinding.FragmentChainDepositBinding
import app.recharge.QrCodeDialog
import com.fuzh.vnsx3.vnsxv3.R
import delegate.getValue
import delegate.viewBinding
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CryptoSaveInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/**
 * The page of the crypto pay type: the channel's wallet (address to copy, QR code) and the amount
 * paid; confirming records the payment as an order.
 */
class ChainDepositFragment : BaseDepositFragment() {

    /** The host screen shows its progress while the order is sent. */
    interface Listener {
        fun onLoadStart()
        fun onLoadFinished()
    }

    private val binding: FragmentChainDepositBinding by viewBinding()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copies the address row's content, which onPayTypeChanged sets from the channel's payee,
        // to the clipboard as plain text. If there is no clipboard service, only the toast shows.
        binding.chainAddressView.setOnLeftTextClick {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            clipboard?.setPrimaryClip(ClipData.newPlainText(null, binding.chainAddressView.infoContext))
            showToast(requireContext(), getString(R.string.copy_success))
        }
        binding.chainAddressView.setOnRightTextClick {
            // Opens the QR code only when a channel is picked and it has one; otherwise the tap
            // does nothing.
            selectedConfig()?.qrCode?.let { QrCodeDialog(it).show(childFragmentManager, QrCodeDialog::class.java.name) }
        }
        bindDiscountComponent(binding.depositDiscountComponent)
        // Null results are skipped. Each other result ends the host progress started in onConfirm,
        // and a success leaves this screen for the deposit record.
        viewModel.cryptoSaveState.collectWithLifecycle(viewLifecycleOwner) { output ->
            output ?: return@collectWithLifecycle
            (activity as? Listener)?.onLoadFinished()
            if (output.success == true) {
                showToast(requireContext(), getString(R.string.deposit_submit_success))
                requireContext().openDepositRecord()
                requireActivity().finish()
            } else {
                // Shows the server's message when it has one, else a generic failure text.
                showToastError(output.msg ?: getString(R.string.request_failed))
            }
        }
    }

    override fun resetSelection() {
        // Every activity is cast to RechAct and unchecked before the list is rebuilt for this pay
        // type and the channel's payeeName, which is empty when no channel is picked. The base
        // collector calls this after onPayTypeChanged, so selectedConfig is already the new
        // channel.
        discountActs().forEach { (it as RechargeConfigOutput.RechAct).checked = false }
        binding.depositDiscountComponent.refreshActs(discountActs(), payType?.value, selectedConfig()?.payeeName ?: "")
    }

    override fun onPayTypeChanged(payType: FiatDepositFragment.PayType, rechConfig: RechargeConfigOutput.RechConfig) {
        // The base collector calls this on every page for any channel picked; only the page of
        // that pay type takes it.
        if (payType != this.payType) return
        selectConfig(rechConfig)
        val limit = checkAmount()
        binding.chainNameView.setInfoContext(rechConfig.payeeName)
        binding.chainAddressView.setInfoContext(rechConfig.payee)
        binding.paymentInput.editText.text.clear()
        // The hint shows the channel's range: with 100 to 5000 it reads as the two formatted
        // bounds joined by " - ".
        binding.paymentInput.setHint(SpannableString(MoneyFormatter.format(limit.minMoney) + " - " + MoneyFormatter.format(limit.maxMoney)))
    }

    override fun onConfirm(payType: FiatDepositFragment.PayType) {
        if (payType != this.payType) return
        val config = selectedConfig() ?: return
        val amount = binding.paymentInput.editText.text.toString().removeMoneyFormat()
        val limit = checkAmount()
        val value = amount.toDoubleOrNull()
        // Both bounds are inclusive. With a range of 100 to 5000, "5000" passes, while "50",
        // "6000" or text that is not a number shows the range and stops.
        if (value == null || value < limit.minMoney || value > limit.maxMoney) {
            showToast(getString(R.string.please_input), limit.errorMsg, null)
            return
        }
        // The promotion list gets the amount first, so isDiscountValid judges the selected
        // promotion against this amount.
        binding.depositDiscountComponent.onAmountChanged(amount)
        if (!binding.depositDiscountComponent.isDiscountValid()) {
            showQrOrNext()
            return
        }
        (activity as? Listener)?.onLoadStart()
        // The order carries the channel id as text, the unformatted amount and the selected
        // activity's id, or an empty id when none is picked.
        viewModel.saveCrypto(CryptoSaveInput(config.id.toString(), amount, binding.depositDiscountComponent.selectedRechAct?.id ?: ""))
    }
}
