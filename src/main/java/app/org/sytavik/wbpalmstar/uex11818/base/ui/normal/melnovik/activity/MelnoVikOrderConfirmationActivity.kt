package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import app.appearance.ThemeManager
import app.base.BaseActivity
import dialog.ResultDialog
import display.screenDensity
import ext.collectWithLifecycle
import ext.getResColor
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

class MelnoVikOrderConfirmationActivity : BaseActivity() {

    private var agreementChecked = false

    fun applyCardStyle(card: View, selected: Boolean) {
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Sizes are in dp scaled to pixels. At density 3 the radius is 24 px and the stroke 3
            // px.
            cornerRadius = 8 * screenDensity()
            val strokeW = (1 * screenDensity())
            // A stroke thinner than one pixel is drawn one pixel wide
            val safeStrokeW =
                (if (strokeW > 0f && strokeW < 1f) 1f else strokeW).roundToInt()

            if (selected) {
                setStroke(safeStrokeW, Color.parseColor("#FF5050"))
                if (ThemeManager.currentTheme() == "ph") {
                    setColor(
                        card.context
                            .getResColor(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: 0
                    )
                } else {
                    // A missing color resource falls back to 0, which is fully transparent.
                    setColor(card.context.getResColor( "points_mall_card_white_lv_1") ?: 0)
                }
            } else {
                if (ThemeManager.currentTheme() == "ph") {
                    setStroke(safeStrokeW, card.context.getResColor(addAppearanceSuffix("ph_all_item_divider")) ?: 0)
                    setColor(card.context.getResColor(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")) ) ?: 0)
                } else {
                    setStroke(safeStrokeW, card.context.getResColor("points_mall_side_1_color") ?: 0)
                    setColor(card.context.getResColor( "points_mall_card_white_lv_1") ?: 0)
                }
            }
        }
        card.background = bg
    }

    fun restoreReceiveInfo() {
        val sp = PointMallInfoSP()
        val name = sp.receiveName
        val phone = sp.receivePhone
        val address = sp.receiveAddress

        // A non-empty saved name means the agreement was checked at the last successful order,
        // because submitOrder blanks all three fields otherwise. So the switch starts on only when
        // details were kept.
        agreementChecked = name.isNotEmpty()
        updateSwitchView()

        with(requireBinding()) {
            // Each field and its clear button is filled only when its saved value is non-empty.
            // Empty fields keep their default state.
            if (name.isNotEmpty()) {
                nameInput.setText(name)
                nameClear.visibility = View.VISIBLE
            }
            if (phone.isNotEmpty()) {
                phoneInput.setText(phone)
                phoneClear.visibility = View.VISIBLE
            }
            if (address.isNotEmpty()) {
                addressInput.setText(address)
                addressClear.visibility = View.VISIBLE
            }
        }
    }

    fun submitOrder() {
        viewModel5.orderResult().collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                val perferences = PointMallInfoSP()
                // Details are saved or erased only after a successful order. Erasing them keeps
                // the next restore from refilling the inputs or turning the switch on.
                if (agreementChecked) {
                    perferences.saveReceiveName(binding.nameInput.text.toString())
                    perferences.saveReceivePhone(binding.phoneInput.text.toString())
                    perferences.saveReceiveAddress(binding.addressInput.text.toString())
                } else {
                    perferences.saveReceiveName("")
                    perferences.saveReceivePhone("")
                    perferences.saveReceiveAddress("")
                }
                ResultDialog.newInstance(true).show(supportFragmentManager, null)
            } else if (result is RepoApiResult.Error) {
                ResultDialog.newInstance(false, result.error.msg).show(supportFragmentManager, null)
            }
        }
    }

    companion object
}
