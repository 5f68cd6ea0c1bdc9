package dialog

import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.account.YuebaoViewModel
import app.cards.UnClaimedInterestComparator
import app.common.formatMoney
import base.BaseBindingDialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogYuebaoReceiveBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import res.R

/**
 * Receiving the Yuebao interest: the days whose interest is still to be received, oldest first,
 * and their total; confirming receives everything up to the last of those days (the screen's
 * YuebaoViewModel.queryClaimed; the top fragment shows the result).
 */
class YuebaoReceiveDialog(private val depositData: YuebaoDepositInfoData.Data?) :
    BaseBindingDialogFragment<DialogYuebaoReceiveBinding>() {

    override val binding: DialogYuebaoReceiveBinding by lazy { DialogYuebaoReceiveBinding.inflate(layoutInflater) }

    private val yuebaoViewModel: YuebaoViewModel by lazy {
        ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[YuebaoViewModel::class.java]
    }

    override fun DialogYuebaoReceiveBinding.bindView() {
        val days = depositData?.unClaimed.orEmpty().sortedWith(UnClaimedInterestComparator())
        days.forEach { day ->
            val row = LayoutInflater.from(root.context).inflate(android.R.layout.simple_list_item_2, llDays, false)
            row.findViewById<TextView>(android.R.id.text1).text = day.interestTime
            row.findViewById<TextView>(android.R.id.text2).text = day.money.formatMoney()
            llDays.addView(row)
        }
        tvTotal.text = getString(
            R.string.yuebao_receive_total_format,
            depositData?.unclaimedMoney.formatMoney(),
            AppConfigManager.getCurrency(),
        )
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            days.lastOrNull()?.interestTime?.let { yuebaoViewModel.queryClaimed(it) }
            dismiss()
        }
    }
}
