package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import common.fadeOut
import app.common.formatAmount
import common.visible
import databinding.DiscountItemBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import res.AppDrawables
import skin.setBackgroundByPath

class DepositDiscountComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    var rechAct: RechargeConfigOutput.RechAct? = null

    var listener: DiscountListener? = null

    var adapter = DiscountAdapter()

    class DiscountAdapter : RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder2>() {
        inner class DiscountViewHolder2(val binding: DiscountItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            var discountIndex: Int = 0
            var info: String? = null
            var infoSubtitle: String? = null
            var actionText: String? = null

            fun bind2(binding: DiscountItemBinding, data: RechargeConfigOutput.RechAct?): Unit {
                val context = itemView.context
                binding.tvDepositAmount.text =
                    getDepositAmount().let { it.ifBlank { "0" }.formatAmount() }
                binding.tvAward.text = data?.getAward(getDepositAmount())
                // A turnoverType of exactly "0" uses the type-1 betting volume. Any other value,
                // including null, takes the type-2 branch, and a null data leaves the text null.
                binding.tvRequiredBettingVolume.text = if (data?.turnoverType == "0") {
                    data.requiredBettingVolumeType1(getDepositAmount())
                } else {
                    data?.requiredBettingVolumeType2(getDepositAmount())
                }

                binding.tvFeePercentage.text = data?.feePercentage()
                val betMoneySettings = data?.betMoneySettings(context)
                // The bet settings row is shown only when there is something to show
                // and the new withdraw check is enabled.
                if (betMoneySettings.isNullOrEmpty() && data?.prizeList
                        .isNullOrEmpty()
                ) {
                    binding.specifyTypeTitle.fadeOut()
                    binding.specifyType.fadeOut()
                    binding.rlInfoButtonLayout.fadeOut()
                } else {
                    // A non-empty prize list alone is enough to reach this branch, even when the
                    // bet settings are empty.
                    if (AppConfigManager.isEnableNewWithdrawCheck) {
                        binding.specifyTypeTitle.visible()
                        binding.specifyType.visible()
                        binding.rlInfoButtonLayout.visible()
                        binding.specifyType.text = data?.betMoneySettings(context)
                    } else {
                        binding.specifyTypeTitle.fadeOut()
                        binding.specifyType.fadeOut()
                        binding.rlInfoButtonLayout.fadeOut()
                    }
                }
                // The currency labels are set on every bind, so they follow
                // AppConfigManager.currency when a holder is reused.
                binding.tvDepositCurrency.text = AppConfigManager.currency
                binding.tvAwardCurrency.text = AppConfigManager.currency
                binding.tvBettingVolumeCurrency.text = AppConfigManager.currency
                binding.tvFeePercentUnit.text = "%"

                // A null checked counts as unchecked, so the detail block stays collapsed.
                if (data?.checked == true) {
                    binding.clDepositDiscountDetailInfoLayout.visible()
                    // Resource 0 removes the background. Holders are recycled, so a row bound
                    // unchecked must not keep its table background once it is bound checked.
                    binding.clDepositPromotionItemLayout.setBackgroundResource(0)
                } else {
                    binding.clDepositDiscountDetailInfoLayout.fadeOut()
                    if (ThemeManager.currentTheme() == "ph") {
                        // The appearance suffix is added before the skin-color suffix, and this
                        // order decides the final drawable path.
                        binding.clDepositPromotionItemLayout.setBackgroundByPath(
                            addSkinColorSuffix(addAppearanceSuffix("bg_deposit_promotion_table"))
                        )
                    } else {
                        binding.clDepositPromotionItemLayout.setBackgroundResource(AppDrawables.depositPromotionBackground)
                    }
                }
            }
        }

        val columns = 0
        var selectedPosition = 0
        var listener: AdapterCallback? = null
        val items          = emptyList<Any>()

    }
}
