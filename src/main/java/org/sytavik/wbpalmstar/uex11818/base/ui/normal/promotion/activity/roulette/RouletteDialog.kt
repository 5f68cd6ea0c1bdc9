package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

import app.common.NavigationHelper
import app.popup.HomePopupDialog
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager

/**
 * The roulette's popup on the home page: the activity's description and the spins left; "Spin
 * now" opens the roulette.
 */
class RouletteDialog : HomePopupDialog() {

    override fun bind(binding: DialogHomePopupBinding) {
        val roulette = PromotionManager.getRouletteData()
        binding.tvTitle.setText(R.string.home_roulette_title)
        binding.tvMessage.text = listOfNotNull(
            roulette?.activityDesc,
            PromotionManager.getDrawTimes()?.let { getString(R.string.home_roulette_times, it.toInt()) },
        ).joinToString("\n")
        binding.showButtons(true, getString(R.string.home_roulette_play))
    }

    override fun onConfirm() {
        activity?.let { NavigationHelper.openRoulette(it) }
        super.onConfirm()
    }
}
