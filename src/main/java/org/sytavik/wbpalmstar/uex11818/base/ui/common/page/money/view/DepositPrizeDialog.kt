/*
 * Shows a deposit activity's name and its prize list in a dialog that the close button dismisses.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseBindingDialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogDepositPrizeBinding
import delegate.getValue
import delegate.viewBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import recharge.PrizeAdapter

/** The reward tiers of a deposit activity, as a list to read. */
class DepositPrizeDialog : BaseBindingDialogFragment<DialogDepositPrizeBinding>() {

    override val binding: DialogDepositPrizeBinding by viewBinding()

    /**
     * Set only by newInstance; when it is null, the title is empty.
     */
    private var rechAct: RechargeConfigOutput.RechAct? = null

    override fun DialogDepositPrizeBinding.bindView() {
        tvPrizeTitle.text = rechAct?.activityName
        rvPrizes.layoutManager = LinearLayoutManager(requireContext())
        // A missing prize list shows as empty.
        rvPrizes.adapter = PrizeAdapter().apply { setData(rechAct?.prizeList.orEmpty()) }
        btnPrizeClose.setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(rechAct: RechargeConfigOutput.RechAct) = DepositPrizeDialog().apply { this.rechAct = rechAct }
    }
}
