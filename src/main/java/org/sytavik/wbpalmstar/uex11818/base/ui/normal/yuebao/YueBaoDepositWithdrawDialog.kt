package org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.YuebaoViewModel
import app.common.ToastUtils
import app.common.formatMoney
import app.network.ServiceCreator
import base.BaseBindingDialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogYuebaoTransferBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import res.R

/**
 * The amount dialog of the Yuebao screen: DEPOSIT moves money from the wallet into Yuebao (up to
 * the wallet balance and the single-transfer limit), WITHDRAW moves it back (up to the principal).
 * The transfer itself goes through the screen's YuebaoViewModel, whose result the top fragment shows.
 */
class YueBaoDepositWithdrawDialog() : BaseBindingDialogFragment<DialogYuebaoTransferBinding>() {

    /** The type and the account travel in the arguments, so the system can build the dialog again (rotation, restore). */
    constructor(type: TYPE, depositData: YuebaoDepositInfoData.Data?) : this() {
        arguments = bundleOf(KEY_TYPE to type, KEY_DATA to depositData?.let(dataAdapter::toJson))
    }

    private val type: TYPE get() = requireArguments().getSerializable(KEY_TYPE) as TYPE
    private val depositData: YuebaoDepositInfoData.Data? get() = requireArguments().getString(KEY_DATA)?.let(dataAdapter::fromJson)

    enum class TYPE { DEPOSIT, WITHDRAW }

    override val binding: DialogYuebaoTransferBinding by lazy { DialogYuebaoTransferBinding.inflate(layoutInflater) }

    private val yuebaoViewModel: YuebaoViewModel by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[YuebaoViewModel::class.java]
    }

    /** What may be moved: the wallet balance for a deposit, the principal for a withdrawal. */
    private val available: Double
        get() = if (type == TYPE.DEPOSIT) UserDataManager.getMoney() else depositData?.depositMoney?.toDoubleOrNull() ?: 0.0

    override fun DialogYuebaoTransferBinding.bindView() {
        tvTitle.setText(if (type == TYPE.DEPOSIT) R.string.yuebao_transfer_in else R.string.yuebao_transfer_out)
        tvAvailable.text = getString(R.string.yuebao_available_format, available.formatMoney(), AppConfigManager.getCurrency())
        btnAll.setOnClickListener { etAmount.setText(available.formatMoney(grouping = false)) }
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener { submit() }
    }

    private fun submit() {
        val amount = binding.etAmount.text.toString().trim().toDoubleOrNull() ?: 0.0
        val limit = depositData?.transferLimit?.toDoubleOrNull() ?: 0.0
        val error = when {
            amount <= 0.0 -> R.string.yuebao_enter_amount
            amount > available -> R.string.yuebao_amount_over_available
            type == TYPE.DEPOSIT && limit > 0.0 && amount > limit -> R.string.yuebao_amount_over_limit
            else -> null
        }
        if (error != null) {
            ToastUtils.show(requireContext(), getString(error), R.drawable.ic_toast_error)
            return
        }
        val money = binding.etAmount.text.toString().trim()
        if (type == TYPE.DEPOSIT) yuebaoViewModel.transferIn(money) else yuebaoViewModel.transferOut(money)
        dismiss()
    }

    private companion object {
        const val KEY_TYPE = "type"
        const val KEY_DATA = "depositData"
        val dataAdapter by lazy { ServiceCreator.moshi.adapter(YuebaoDepositInfoData.Data::class.java) }
    }
}
