package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog

import app.common.NavigationHelper
import app.popup.HomePopupDialog
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogHomePopupBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

/**
 * The missions popup after login: the missions on offer. "Go" opens the mission centre; both
 * buttons report a result (true: go, false: not today) and close.
 */
class MissionPopUpDialog : HomePopupDialog() {

    private var resultAction: (Boolean) -> Unit = {}

    fun setResultAction(action: (Boolean) -> Unit) {
        resultAction = action
    }

    override fun bind(binding: DialogHomePopupBinding) {
        binding.tvTitle.setText(R.string.home_mission_title)
        binding.tvMessage.text = PromotionManager.getMissionPromotionList()
            .joinToString("\n") { it.title ?: it.content.orEmpty() }
        binding.btnClose.setText(R.string.home_mission_today)
        binding.showButtons(true, getString(R.string.home_mission_go))
    }

    override fun onConfirm() {
        resultAction(true)
        NavigationHelper.navigate(context, NavPage.Others.Quest)
        dismissAllowingStateLoss()
    }

    override fun onClose() {
        resultAction(false)
        dismissAllowingStateLoss()
    }
}
