/*
 * Builds the deposit options from MoneyManager.rechargeConfig: one currency spinner entry per
 * distinct token, a network spinner filled for the picked token, and the wallet address with its
 * QR code and a copy button. Selections go to the listener classes, and applySelectedToken and
 * applyDepositAddress are public so that code outside the fragment can call them. When the
 * activity implements DepositListener, it is told when an address is awaited and when a wallet
 * state arrives. Addresses fetched from the server come through MoneyViewModel.onChainWalletState.
 */
package app.recharge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import app.account.AppViewModelFactory
import app.account.MoneyViewModel
import app.common.showToast
import app.databinding.FragmentOnChainDepositBinding
import base.BaseFragment
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import delegate.ViewBindingProperty
import delegate.getValue
import ext.collectWithLifecycle
import hx.BindingMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import res.StringResources

/**
 * The on-chain deposit tab: pick a currency and its network; the wallet address to pay into shows
 * with its QR code (asked for from the server when the config has none).
 */
class OnChainDepositFragment : BaseFragment() {

    /** The host screen shows its progress while the address is asked for. */
    interface DepositListener {
        /**
         * Called from applySelectedToken when the first network of the token has no address.
         */
        fun onLoadStart()
        /**
         * Called for every non-null wallet state, whether it succeeded or failed.
         */
        fun onLoadFinished()
    }

    private val viewBinding: FragmentOnChainDepositBinding by ViewBindingProperty(
        RechargeBindingFactory(this, null, false, BindingMode.INFLATE)
    )

    /**
     * The view model is resolved through AppViewModelFactory and read through financeViewModelOf.
     */
    private val viewModelProperty = ViewBindingProperty(ActivityViewModelProvider(this, AppViewModelFactory.getInstance()))

    fun getBinding(): FragmentOnChainDepositBinding = viewBinding

    /**
     * The result is cast, so a provider that returns another type throws ClassCastException.
     */
    fun financeViewModelOf(): MoneyViewModel = viewModelProperty.get(this) as MoneyViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        viewBinding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no recharge config, the list is empty and both spinners stay empty.
        val configs = MoneyManager.rechargeConfig?.onChainRechCfgs.orEmpty()
        // Each token takes the smallest sort of its networks; for example, networks with sorts 3
        // and 1 give 1, and a token whose networks have no sort gets null.
        val tokens = configs.groupBy { it.token }.map { (token, list) ->
            RechargeConfigOutput.CryptoToken().apply {
                this.token = token
                sort = list.mapNotNull { it.sort }.minOrNull()
            }
        }.sortedWith(CryptoTokenSortComparator())
        // Spinner position i is tokens[i]; a null token shows as an empty name.
        viewBinding.spSelectCurrency.adapter = spinnerAdapter(tokens.map { it.token.orEmpty() })
        viewBinding.spSelectCurrency.onItemSelectedListener = CurrencyItemSelectedListener(tokens, this, viewBinding)
        viewBinding.spSelectCurrency.setSpinnerEventsListener(CurrencySpinnerArrowListener(viewBinding))
        viewBinding.spSelectNetwork.setSpinnerEventsListener(NetworkSpinnerArrowListener(viewBinding))
        viewBinding.btnCopyAddress.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            clipboard?.setPrimaryClip(ClipData.newPlainText(null, viewBinding.tvAddress.text))
            showToast(requireContext(), getString(StringResources.copySuccess))
        }
        // A null state is skipped, so it neither ends the progress nor shows a toast.
        financeViewModelOf().onChainWalletState.collectWithLifecycle(viewLifecycleOwner) { output ->
            output ?: return@collectWithLifecycle
            (activity as? DepositListener)?.onLoadFinished()
            // The address is shown only when success is true and t is non-empty; otherwise the
            // server's msg shows, or the generic failure text when msg is null.
            if (output.success == true && !output.t.isNullOrEmpty()) {
                applyDepositAddress(output.t.orEmpty())
            } else {
                showToast(requireContext(), output.msg ?: getString(com.fuzh.vnsx3.vnsxv3.R.string.request_failed))
            }
        }
    }

    /** The networks the picked currency can be paid on. */
    fun applySelectedToken(binding: FragmentOnChainDepositBinding, token: RechargeConfigOutput.CryptoToken) {
        // The networks are read from the config again on each call and kept only when their token
        // matches the picked one.
        val networks = MoneyManager.rechargeConfig?.onChainRechCfgs.orEmpty()
            .filter { it.token == token.token }
            .sortedWith(OnChainSortComparator())
        binding.spSelectNetwork.adapter = spinnerAdapter(networks.map { it.chain.orEmpty() })
        binding.spSelectNetwork.onItemSelectedListener = OnChainItemSelectedListener(networks, this)
        // Only the first network is checked; the progress started here ends when a wallet state
        // arrives and onLoadFinished is called.
        if (networks.isNotEmpty() && networks.first().address.isNullOrEmpty()) {
            (activity as? DepositListener)?.onLoadStart()
        }
    }

    /** Shows the wallet address and its QR code. */
    fun applyDepositAddress(address: String) {
        viewBinding.tvAddress.text = address
        // An empty address hides the address row.
        viewBinding.llAddress.isVisible = address.isNotEmpty()
        val size = resources.getDimensionPixelSize(com.fuzh.vnsx3.vnsxv3.R.dimen.deposit_qr_size)
        // An encoding failure, such as for empty text, gives null, which clears the image instead
        // of crashing.
        val qr: Bitmap? = runCatching { BarcodeEncoder().encodeBitmap(address, BarcodeFormat.QR_CODE, size, size) }.getOrNull()
        viewBinding.ivQrCode.setImageBitmap(qr)
    }

    /**
     * Uses the platform's plain spinner layouts for the shown item and for the drop-down rows.
     */
    private fun spinnerAdapter(names: List<String>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, names).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
}
