package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.account.AppViewModelFactory
import app.account.MoneyViewModel
import app.common.MoneyFormatter
import app.common.ToastUtils
import app.recharge.ActivityViewModelProvider
import app.recharge.RechargeConfigHelper
import app.ui.pager.GarreLinSpecifiedGameDialog
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import delegate.ViewBindingProperty
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view.DepositDiscountComponent
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view.DepositHintView
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view.DepositPrizeDialog

/**
 * A page of the fiat deposit tab for one pay type ([payType], from the arguments): it follows the
 * channel picked on the tab (onPayTypeChanged) and submits when the tab's confirm button is
 * pressed (onConfirm). Holds the channel picked and the checks of its amount and promotion.
 */
abstract class BaseDepositFragment : BaseFragment() {

    /** What the host screen does for these pages: its loading spinner. */
    interface ChannelListener {
        fun showLoading()
        fun hideLoading()
    }

    /** The amounts a channel takes, and the message that tells them. */
    class AmountLimit(val minMoney: Double, val maxMoney: Double, val errorMsg: String)

    val payType: FiatDepositFragment.PayType?
        get() = arguments?.getSerializable(KEY_PAY_TYPE) as? FiatDepositFragment.PayType

    private val viewModelProperty = ViewBindingProperty(ActivityViewModelProvider(this, AppViewModelFactory.getInstance()))

    /** The deposit screen's view model, shared by the tab and its pages. */
    val viewModel: MoneyViewModel
        get() = viewModelProperty.get(this) as MoneyViewModel

    private val helper = RechargeConfigHelper()
    private var selectedConfig: RechargeConfigOutput.RechConfig? = null

    /** Clears the promotion picked and shows the promotions of the channel again. */
    abstract fun resetSelection()

    /** A channel of [payType] was picked on the tab. */
    open fun onPayTypeChanged(payType: FiatDepositFragment.PayType, rechConfig: RechargeConfigOutput.RechConfig) {}

    /** The tab's confirm button was pressed on [payType]. */
    open fun onConfirm(payType: FiatDepositFragment.PayType) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.selectedCardState.collectWithLifecycle(viewLifecycleOwner) { card ->
            card ?: return@collectWithLifecycle
            onPayTypeChanged(card.first, card.second)
            if (card.first == payType) resetSelection()
        }
        viewModel.payTypeState.collectWithLifecycle(viewLifecycleOwner) { onConfirm(it.first) }
    }

    fun callback(): ChannelListener? = activity as? ChannelListener

    fun recharge(): RechargeConfigHelper = helper

    fun selectedConfig(): RechargeConfigOutput.RechConfig? = selectedConfig

    fun selectConfig(config: RechargeConfigOutput.RechConfig?) {
        selectedConfig = config
    }

    /** The deposit activities of the config; each names the channels it applies to. */
    open fun discountActs(): List<Any> = MoneyManager.rechargeConfig?.rechActList.orEmpty()

    /** The channel's bonus (positive) or fee (negative) as a fraction of the amount. */
    fun discountRate(): Double = (selectedConfig?.rebateFee ?: 0.0) / 100

    /** The most bonus the channel gives (0: no cap). */
    fun discountLimit(): Double = selectedConfig?.rebateMaxMoney ?: 0.0

    fun checkAmount(): AmountLimit {
        val min = MoneyManager.getMinMoney(selectedConfig)
        val max = MoneyManager.getMaxMoney(selectedConfig)
        return AmountLimit(min, max, getString(R.string.deposit_amount_range, MoneyFormatter.format(min), MoneyFormatter.format(max)))
    }

    /** The channel wants the made-up code as the transfer's note. */
    fun needVerifiedCode(): Boolean = selectedConfig?.randomCode == 1

    fun showToast(title: String?, message: String?, iconResId: Int?) {
        ToastUtils.show(context, listOfNotNull(title, message).filter { it.isNotEmpty() }.joinToString("\n"), iconResId)
    }

    fun showToastError(message: String?) {
        ToastUtils.show(context, message)
    }

    /** Shows [message] under [input] (marked as wrong), or clears both when it is null. */
    fun showInputError(input: View, hint: DepositHintView, message: String? = null) {
        input.isActivated = message != null
        hint.setMessage(message)
        hint.isVisible = message != null
    }

    /** The promotion list's prize details, and a free-spin promotion's games at the tier shown, open in a dialog. */
    fun bindDiscountComponent(component: DepositDiscountComponent) {
        component.onShowDialog = { act, _ ->
            DepositPrizeDialog.newInstance(act).show(childFragmentManager, DepositPrizeDialog::class.java.simpleName)
        }
        component.onShowGarreLinDialog = { act, prizeIndex ->
            GarreLinSpecifiedGameDialog().apply { setRechAct(act); setPrizeIndex(prizeIndex) }
                .show(childFragmentManager, GarreLinSpecifiedGameDialog::class.java.simpleName)
        }
    }

    /** The promotion picked does not fit the amount: the order is not sent and the user is told. */
    fun showQrOrNext() {
        showToastError(getString(R.string.deposit_discount_unmatched))
    }

    companion object {
        const val KEY_PAY_TYPE = "pay_type"

        /** The page of [payType]. */
        fun <T : BaseDepositFragment> newInstance(page: Class<T>, payType: FiatDepositFragment.PayType): T =
            page.getConstructor().newInstance().apply { arguments = bundleOf(KEY_PAY_TYPE to payType) }
    }
}
