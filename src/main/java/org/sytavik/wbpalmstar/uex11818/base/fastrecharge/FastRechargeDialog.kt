/*
 * Shows the easypay channels in a three-column grid, lets the user pick one and type an amount,
 * checks the amount against that channel's limits, and then asks the activity's MoneyViewModel to
 * create a deposit record. The channel reply is not kept in a field: it is serialized to JSON in
 * the fragment arguments and parsed again on each read, so it survives the fragment being
 * recreated. The selection lives both in selected and in each BankEntity's selected flag, and
 * selectChannel keeps the two in step. The submitted flag links submit with the depositRecordState
 * collector, so only the answer to this dialog's own order closes it or shows an error.
 */
package org.sytavik.wbpalmstar.uex11818.base.fastrecharge

import android.os.Bundle
import android.text.SpannableString
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.account.AppViewModelFactory
import app.account.MoneyViewModel
import app.common.MoneyFormatter
import app.common.openDepositRecord
import app.common.removeMoneyFormat
import app.common.showToast
import app.databinding.DialogFastRechargeBinding
import app.deposit.bank.BankSelectAdapter
import app.deposit.entity.BankEntity
import app.network.ServiceCreator
import app.payment.PayMethodMapper
import base.BaseBindingDialogFragment
import com.fuzh.vnsx3.vnsxv3.R
import delegate.getValue
import delegate.viewBinding
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MoneyManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import java.util.Date

/**
 * The quick deposit of the home screen: the easypay channels, an amount, and confirm, which makes
 * the deposit order.
 */
class FastRechargeDialog() : BaseBindingDialogFragment<DialogFastRechargeBinding>() {

    /** The channels travel in the arguments (as their reply's JSON), so the system can build the dialog again (rotation, restore). */
    constructor(easyPayOutput: EasyPayOutput) : this() {
        // The arguments must exist before the setter below runs, because it writes through
        // requireArguments().
        arguments = Bundle()
        this.easyPayOutput = easyPayOutput
    }

    /**
     * Every get parses the JSON again and returns a new object; a missing key or a null parse
     * result yields an empty EasyPayOutput with no channels.
     */
    private var easyPayOutput: EasyPayOutput
        get() = requireArguments().getString(KEY_OUTPUT)?.let(outputAdapter::fromJson) ?: EasyPayOutput()
        set(value) = requireArguments().putString(KEY_OUTPUT, outputAdapter.toJson(value))

    override val binding: DialogFastRechargeBinding by viewBinding()

    /**
     * Scoped to the activity, so depositRecordState is shared with that activity's other screens;
     * this is why answers are filtered by submitted.
     */
    private val viewModel: MoneyViewModel by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[MoneyViewModel::class.java]
    }
    private val channelAdapter = BankSelectAdapter()
    private var channels: List<BankEntity> = emptyList()
    private var selected: RechargeConfigOutput.RechConfig? = null
    /** Only the answer to this dialog's own order is shown (the flow keeps the last answer). */
    private var submitted = false

    override fun DialogFastRechargeBinding.bindView() {
        rvFastChannel.layoutManager = GridLayoutManager(requireContext(), 3)
        rvFastChannel.adapter = channelAdapter
        channelAdapter.setItemClickListener(object : BankSelectAdapter.BankItemListener {
            override fun onItemClick(entity: BankEntity, position: Int) {
                selectChannel(entity)
            }
        })
        fastPaymentInput.setTitle(AppConfigManager.currencySign)
        btnFastClose.setOnClickListener { dismiss() }
        btnFastSubmit.setOnClickListener { submit() }
        showChannels()
        // A null result, or any result while nothing is submitted (for example a Success left in
        // the flow by another screen), is skipped.
        viewModel.depositRecordState.collectWithLifecycle(viewLifecycleOwner) { result ->
            if (!submitted || result == null) return@collectWithLifecycle
            when (result) {
                is RepoApiResult.Loading -> Unit
                is RepoApiResult.Success -> {
                    // Reset before dismiss so that a later emission cannot repeat the toast and
                    // the navigation.
                    submitted = false
                    showToast(requireContext(), getString(R.string.deposit_submit_success))
                    requireContext().openDepositRecord()
                    dismiss()
                }
                is RepoApiResult.Error -> {
                    submitted = false
                    showError(result.error)
                }
            }
        }
    }

    /** New channels came while the dialog is open. */
    fun refresh(output: EasyPayOutput) {
        easyPayOutput = output
        // Before the view exists, only the arguments change; bindView shows the channels when it
        // runs.
        if (view != null) showChannels()
    }

    private fun showChannels() {
        // The title falls back in order: a non-blank frontendDisplayName, then the string resource
        // PayMethodMapper finds for rechType and onlineType, then rechName, then an empty string.
        // Only the first channel starts out marked.
        channels = easyPayOutput.t?.rechCfgs.orEmpty().mapIndexed { index, config ->
            BankEntity(config.rechType, config.onlineType).apply {
                this.config = config
                title = config.frontendDisplayName?.takeIf { it.isNotBlank() }
                    ?: PayMethodMapper.titleOf(config.rechType, config.onlineType)?.let { getString(it) }
                    ?: config.rechName ?: ""
                selected = index == 0
            }
        }
        channelAdapter.setData(channels)
        // With no channels, the previous selection and hint are left as they were.
        channels.firstOrNull()?.let { selectChannel(it) }
    }

    private fun selectChannel(entity: BankEntity) {
        // The identity check (===) marks exactly the clicked entity, even if two entries are equal
        // by value.
        channels.forEach { it.selected = it === entity }
        channelAdapter.updateSelection(entity)
        selected = entity.config
        val min = MoneyManager.getMinMoney(selected)
        val max = MoneyManager.getMaxMoney(selected)
        // The hint shows both limits formatted by MoneyFormatter and joined by " - ".
        binding.fastPaymentInput.setHint(SpannableString(MoneyFormatter.format(min) + " - " + MoneyFormatter.format(max)))
    }

    private fun submit() {
        // Blocks a second order while the first is still waiting for its answer.
        if (submitted) return
        val config = selected ?: return
        // The cleaned text, not the parsed number, is what gets sent as the amount.
        val amount = binding.fastPaymentInput.editText.text.toString().removeMoneyFormat()
        val value = amount.toDoubleOrNull()
        val min = MoneyManager.getMinMoney(config)
        val max = MoneyManager.getMaxMoney(config)
        // Checks run in order: unparsable text, then below min, then above max. The bounds are
        // inclusive, so with limits 100 to 5000, "50" fails as below min while "5000" is accepted.
        val error = when {
            value == null -> getString(R.string.please_input)
            value < min -> getString(R.string.amount_below_min)
            value > max -> getString(R.string.amount_above_max)
            else -> null
        }
        if (error != null) {
            showToast(requireContext(), error + "\n" + getString(R.string.deposit_amount_range, MoneyFormatter.format(min), MoneyFormatter.format(max)))
            return
        }
        // Set before the call so the collector accepts the answer even if it is emitted
        // immediately.
        submitted = true
        // The time is the device's local current time in yyyy/MM/dd HH:mm:ss; the last two
        // arguments are sent empty.
        viewModel.submitDepositRecord(config.id.toString(), TimeUtil.formatDate(Date(), "yyyy/MM/dd HH:mm:ss"), amount, "", "")
    }

    private fun showError(error: ErrorOutput) {
        // Uses the server's message when it is non-empty, otherwise a generic failure text.
        showToast(requireContext(), error.msg?.takeIf { it.isNotEmpty() } ?: getString(R.string.request_failed))
    }

    private companion object {
        const val KEY_OUTPUT = "easyPayOutput"
        /**
         * Built lazily from the shared Moshi on first use and then reused by every instance of the
         * dialog.
         */
        val outputAdapter by lazy { ServiceCreator.moshi.adapter(EasyPayOutput::class.java) }
    }
}
