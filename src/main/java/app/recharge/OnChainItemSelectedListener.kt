package app.recharge

import android.view.View
import android.widget.AdapterView
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import app.common.ExchangeRateFormatter
import res.StringResources

class OnChainItemSelectedListener(
    private val configs: List<RechargeConfigOutput.OnChainRechConfig>,
    private val fragment: OnChainDepositFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Position indexes configs directly, so the list must match the adapter order. Any
        // failure, including an out-of-range index, is logged and not rethrown.
        try {
            val config = configs[position]

            val cachedAddress = config.address
            // A config that already has an address is shown at once. Otherwise the address comes
            // later from the view model.
            if (!cachedAddress.isNullOrEmpty()) {
                fragment.applyDepositAddress(config.address ?: "")
            } else {
                // No address configured yet: request it for this chain and token
                fragment.financeViewModelOf().fetchOnChainWalletAddress(config.chain.orEmpty(), config.token.orEmpty())
            }

            // For example, minMoney 10 and token USDT give "<label>: 10 USDT". A null field is
            // appended as blank.
            fragment.getBinding().minMoneyText.text = fragment.getString(StringResources.min_amount).plus(": ").plus(config.minMoney ?: "").plus(" ").plus(config.token.orEmpty())
            // When the rate is null, the label is followed by a blank value.
            fragment.getBinding().exchangeRateText.text = fragment.getString(StringResources.exchange_rate).plus(": ").plus(
                config.cryptoExchangeRate?.let { ExchangeRateFormatter.format(it) } ?: ""
            )
        } catch (e: Exception) {
            AppLogger.error(e, "Error on item selected in currency spinner.")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        return
    }
}
