/*
 * Lets the user enter an amount and pick a promotion for an online, scratch card or e-wallet
 * channel, then opens the channel's pay page. A picked channel sets the title, remark and range
 * hint. The amount goes to the promotion list whenever the input loses focus, and again on
 * confirm. Confirming checks the range, marks the input on error, checks the promotion and builds
 * the pay page's URL through RechargeFacade.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment

import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.RechargeFacade
import app.common.MoneyFormatter
import app.common.openWebView
import app.common.removeMoneyFormat
import app.databinding.FragmentDepositOptionBinding
import com.fuzh.vnsx3.vnsxv3.R
import delegate.getValue
import delegate.viewBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

/**
 * The page of an online pay type (online banking, e-wallets, scratch cards): the amount and a
 * promotion; confirming opens the channel's pay page, which makes the order.
 */
class DepositOptionFragment : BaseDepositFragment() {

    /** The host screen can switch the fiat tab to another channel. */
    interface Listener {
        fun notifyChannelChanged(whichChannelGoodId: Int)
    }

    private val binding: FragmentDepositOptionBinding by viewBinding()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.paymentInput.setTitle(AppConfigManager.currencySign)
        // Decimal input is allowed only when the currency has decimals.
        if (AppConfigManager.currencyDecimals > 0) {
            binding.paymentInput.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        // Leaving the input updates the promotions for the amount typed.
        binding.paymentInput.editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) binding.depositDiscountComponent.onAmountChanged(amountText())
        }
        bindDiscountComponent(binding.depositDiscountComponent)
    }

    override fun resetSelection() {
        discountActs().forEach { (it as RechargeConfigOutput.RechAct).checked = false }
        // Unlike the crypto page, this refreshes the list with the channel's rechType.
        binding.depositDiscountComponent.refreshActs(discountActs(), payType?.value, selectedConfig()?.rechType ?: "")
    }

    override fun onPayTypeChanged(payType: FiatDepositFragment.PayType, rechConfig: RechargeConfigOutput.RechConfig) {
        // Only the page of the pay type picked takes the channel.
        if (payType != this.payType) return
        selectConfig(rechConfig)
        val limit = checkAmount()
        // The channel's frontendDisplayName is the title unless it is blank; then rechName is
        // used.
        binding.tvOptionTitle.text = rechConfig.frontendDisplayName?.takeIf { it.isNotBlank() } ?: rechConfig.rechName
        binding.paymentInput.editText.text.clear()
        binding.paymentInput.setHint(SpannableString(MoneyFormatter.format(limit.minMoney) + " - " + MoneyFormatter.format(limit.maxMoney)))
        binding.tvOptionRemark.isVisible = !rechConfig.remark.isNullOrEmpty()
        binding.tvOptionRemark.text = rechConfig.remark
        // Called with no message, this clears any error mark left from the previous channel.
        showInputError(binding.paymentInput, binding.amountErrorHintView)
    }

    override fun onConfirm(payType: FiatDepositFragment.PayType) {
        if (payType != this.payType) return
        val config = selectedConfig() ?: return
        val amount = amountText()
        val limit = checkAmount()
        val value = amount.toDoubleOrNull()
        // The checks run in this order. With a range of 100 to 5000, "abc" asks for input, "6000"
        // is above the max and "50" is below the min; each case shows the range in a toast and
        // under the input.
        val hint = when {
            value == null -> getString(R.string.please_input)
            value > limit.maxMoney -> getString(R.string.amount_above_max)
            value < limit.minMoney -> getString(R.string.amount_below_min)
            else -> null
        }
        if (hint != null) {
            showToast(hint, limit.errorMsg, null)
            showInputError(binding.paymentInput, binding.amountErrorHintView, limit.errorMsg)
            return
        }
        showInputError(binding.paymentInput, binding.amountErrorHintView)
        binding.depositDiscountComponent.onAmountChanged(amount)
        if (!binding.depositDiscountComponent.isDiscountValid()) {
            showQrOrNext()
            return
        }
        // The facade comes from the activity's ViewModelProvider, so it is the instance scoped to
        // the activity.
        val facade = ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[RechargeFacade::class.java]
        // Passes the channel's first bank, or null when it has none; the promotion id is empty
        // when none is selected.
        val url = facade.buildOnlinePayUrl(
            amount,
            config.id.toString(),
            config.banks?.firstOrNull()?.value,
            binding.depositDiscountComponent.selectedRechAct?.id ?: ""
        )
        // The web view's title is the channel title shown on this page.
        requireContext().openWebView(url, binding.tvOptionTitle.text.toString())
    }

    /**
     * The amount with its money formatting removed, used both for the promotion list and for the
     * checks.
     */
    private fun amountText(): String = binding.paymentInput.editText.text.toString().removeMoneyFormat()
}
