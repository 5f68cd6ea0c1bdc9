/*
 * Handles a currency spinner pick by taking the token at the same position and passing it, with
 * the binding, to the fragment's applySelectedToken. The token list must follow the spinner's item
 * order.
 */
package app.recharge

import android.view.View
import android.widget.AdapterView
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import app.databinding.FragmentOnChainDepositBinding

class CurrencyItemSelectedListener(
    private val tokens: List<RechargeConfigOutput.CryptoToken>,
    private val fragment: OnChainDepositFragment,
    private val binding: FragmentOnChainDepositBinding
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Any failure, such as a position past the end of the list, is logged instead of thrown,
        // and the screen stays as it was.
        try {
            val token = tokens[position]
            fragment.applySelectedToken(binding, token)
        } catch (e: Exception) {
            AppLogger.error(e, "Error on item selected in currency spinner.")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Nothing is cleared, so the last applied token stays in effect.
        return
    }
}
