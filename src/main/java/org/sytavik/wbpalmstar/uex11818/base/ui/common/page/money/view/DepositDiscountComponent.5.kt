package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.appearance.ThemeManager
import app.common.MoneyFormatter
import app.common.NumberStrings
import app.common.ViewVisibility
import res.AppDrawables
import res.StringResources
import zo.ComponentBinding
import zo.DiscountItemBinding

import fx.ImageLoader
import fx.MarginUtils
import fx.ViewUtils

import math.MathUtils
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addColon
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput

class DepositDiscountComponent @JvmOverloads constructor(
    context: Context,
) : ConstraintLayout(context) {

    private lateinit var binding: ComponentBinding
    /**
     * Starts with no columns and no items until a real adapter replaces it.
     */
    private var adapter: DiscountAdapter = DiscountAdapter(0, emptyList())
    private var rechAct: RechargeConfigOutput.RechAct? = null
    private var amountInput: String = "0"
    var onShowDialog: ((RechargeConfigOutput.RechAct, String) -> Unit) = ::emptyDialogAction

    /**
     * Lists recharge activities, and each row shows the reward tier that the current deposit
     * amount unlocks.
     */
    class DiscountAdapter(
        val columns: Int,
        private val items: List<RechargeConfigOutput.RechAct>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var selectedPosition = 0
        private var listener: AdapterCallback? = null
        /**
         * Compared against each tier's requireAmount in bind. An empty or non-numeric value counts
         * as 0, which leaves only the index 0 tier and any tiers whose requirement also reads as
         * 0.
         */
        private var depositAmount: String? = ""
        interface AdapterCallback {
           fun onRechActSelected(rechAct: RechargeConfigOutput.RechAct)
        }
        inner class DiscountViewHolder2(val binding: DiscountItemBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * These fields hold the tier chosen in the latest bind and are read after the prize
             * loop to fill the views.
             */
            var discountIndex = 0
            var awardText: String? = null
            var infoSubtitle: String? = null
            var amount: String? = null
            var actionText: String? = null

            /**
             * Index 0 of prizeList always fills the reward fields as the default. Each later prize
             * replaces them only when depositAmount reaches its requireAmount. A deposit or
             * required amount that is null or does not parse counts as 0, so a tier with no
             * parsable requireAmount always qualifies.
             */
            fun bind(position: Int) {
                val type = items[position]
                // Only the "ph" theme recolours the item from skin resources. Other themes keep
                // the layout's own colours and get a plain white card.
                if (ThemeManager.currentTheme() == "ph") {
                    ViewUtils.setBackground(binding.container, "item_deposit_promotion_btn_unselected_effect".addAppearanceSuffix().addSkinColorSuffix())
                    ViewUtils.textColor(binding.tvTitle, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmountTitle, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCodingTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyTypeTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountTitle, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.tvGuide, "ph_secondary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyType, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmount, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.depositAmountCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCoding, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.requiredAmountOfCodingCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmount, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.auditAmountCurrency, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.specifyType, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.cardColor(binding.cvItemJackpotHistoryItem, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
                    binding.bgView.background = GradientDrawable().apply {
                        // 12dp converted to pixels. At density 3.0 the radius is 36px.
                        cornerRadius = 12 * DensityUtils.getDensity()
                        setColor(
                            binding.bgView.context?.let {
                                // With no context the colour falls back to 0, which is fully
                                // transparent.
                                ViewUtils.getColorOrNull(it, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
                            } ?: 0
                        )
                    }
                    ViewUtils.textColor(binding.bgView, "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix())
                    ViewUtils.textColor(binding.tvMaxRewardLabel, "ph_primary_text".addAppearanceSuffix())
                    ViewUtils.textColor(binding.tvMaxReward, "ph_primary_text".addAppearanceSuffix())
                } else {
                    binding.bgView.background = GradientDrawable().apply {
                        cornerRadius = 12 * DensityUtils.getDensity()
                        setColor(Color.WHITE)
                    }
                }

                // Reset before the prize loop so the max-reward row shows only when the chosen
                // tier is a percentage reward (types 2 and 5).
                binding.llMaxReward.visibility = View.GONE

                // The host and the image path are joined with no separator, so one of them must
                // supply the slash.
                val activityIcon = AppConfigManager.getAppConfig().resServerHost + type.h5Image
                ImageLoader.loadImage(binding.ivDepositPromotionPic, activityIcon,
                    errorRes = AppDrawables.promotionImagePlaceholder,
                    centerCrop = true
                )
                //位置0是默认优惠
                type.prizeList?.forEachIndexed { index, prize ->
                    if( index == 0){
                        discountIndex = 0
                        // Types 1 and 4 show an amount, types 2 and 5 a percentage. A null or
                        // non-numeric type matches no branch and leaves the reward texts
                        // unchanged.
                        when( prize.rewardValueType?.toIntOrNull()){
                            1, 4 -> run{
                                // numericType 1 means a single value and 2 a min–max range. Any
                                // other value sets no subtitle.
                                when( prize.numericType?.toIntOrNull() ){
                                    1 -> {
                                        infoSubtitle = prize.rewardAmount?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    2 -> {
                                        awardText  = binding.root.context.getString(StringResources.randomRewardLabel)
                                        infoSubtitle = "${prize.minRandomReward?.let { MoneyFormatter.format(it, grouping = false) }} ~ ${prize.maxRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}"
                                    }
                                    else->{ }
                                }
                            }
                            2, 5 -> run{
                                when( prize.numericType?.toIntOrNull() ){
                                    1 -> {
                                        awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                        infoSubtitle = "${prize.rewardPercentage}%"

                                        binding.llMaxReward.visibility = View.VISIBLE
                                        binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    2 -> {
                                        awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                        infoSubtitle = "${prize.minRewardPercentage}% ~ ${prize.maxRewardPercentage}%"
                                        binding.llMaxReward.visibility = View.VISIBLE
                                        binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                    }
                                    else->{ }
                                }
                            }
                            else->{ }
                        }

                        // The required amount comes from the same tier as the reward, so the
                        // minimum-deposit row always matches the reward text.
                        actionText = prize.requireAmount

                        // Types 4 and 5 are the amount and percentage rewards that also show the
                        // free-spin hints. The comparison is on the raw string, so values such as
                        // "04" do not match.
                        binding.groupGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                        binding.groupTargetGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                    }else{
                        // Later tiers apply only once the deposit amount reaches their required amount
                        if ((NumberStrings.normalize(depositAmount)?.toDoubleOrNull() ?: 0.0) >= (prize.requireAmount?.let { NumberStrings.normalize(it) }?.toDoubleOrNull() ?:0.0)  ) {
                            // Tiers are checked in list order and each match overwrites the
                            // fields, so the last qualifying tier wins, not the largest. With
                            // required amounts 100, 500 and 1000 and a deposit of 600, tier 1
                            // (500) is shown.
                            discountIndex = index

                            when( prize.rewardValueType?.toIntOrNull()){
                                1, 4 -> run{
                                    when( prize.numericType?.toIntOrNull() ){
                                        1 -> {
                                            infoSubtitle = prize.rewardAmount?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        2 -> {
                                            awardText  = binding.root.context.getString(StringResources.randomRewardLabel)
                                            infoSubtitle = "${prize.minRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}~${prize.maxRandomReward?.let { MoneyFormatter.format(it, grouping = false) }}"
                                        }
                                        else->{ }
                                    }
                                }
                                2, 5 -> run{
                                    when( prize.numericType?.toIntOrNull() ){
                                        1 -> {
                                            awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                            infoSubtitle = "${prize.rewardPercentage}%"

                                            binding.llMaxReward.visibility = View.VISIBLE
                                            binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        2 -> {
                                            awardText  = binding.root.context.getString(StringResources.percentageRewardLabel)
                                            infoSubtitle = "${prize.minRewardPercentage}%~${prize.maxRewardPercentage}%"
                                            binding.llMaxReward.visibility = View.VISIBLE
                                            binding.tvMaxReward.text = prize.maxReward?.let { MoneyFormatter.format(it, grouping = false) }
                                        }
                                        else->{ }
                                    }
                                }
                                else->{ }
                            }
                            actionText = prize.requireAmount

                            binding.groupGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                            binding.groupTargetGarreLinHint.visibility = if (prize.rewardValueType == "4" || prize.rewardValueType == "5") View.VISIBLE else View.GONE
                        }
                    }
                }

                binding.tvTitle.text = type.activityName.toString()
                binding.tvAwardLabel.text = (awardText ?: binding.root.context.getString(StringResources.defaultRewardLabel)).addColon()
                binding.tvAwardValue.text = infoSubtitle.toString()
                binding.tvMaxRewardLabel.text = binding.root.context.getString(StringResources.maxRewardLabel).addColon()
                binding.tvRequireAmount.text = ": ${actionText?.let { MoneyFormatter.format(it) }}"
                binding.tvDailyClaimLimit.text = ": ${type.rechDailyClaimLimit}"   // 每日领取上限
                // Selection state comes from the item's checked flag, not from the adapter's
                // selectedPosition.
                binding.selectIndicator.isSelected = type.checked
                binding.container.isSelected = type.checked
                // Sizes below 1px round up to 1px
                val dashMarginPx = (if (binding.groupGarreLinHint.visibility == View.VISIBLE) 13 else 16) * DensityUtils.getDensity()
                MarginUtils.setMargins(binding.viewDash2, top = MathUtils.roundToInt(if (dashMarginPx > 0f && dashMarginPx < 1f) 1f else dashMarginPx))

                // Runs after the texts and visibilities above are set, so it sees the final values
                // of this bind.
                bind2(binding, type)

                // The minimum-deposit row is hidden when the chosen tier has no required amount.
                if (NumberStrings.hasValue(actionText)) {
                    ViewVisibility.visible(binding.minRechMoneyLayout)
                } else {
                    ViewVisibility.gone(binding.minRechMoneyLayout)
                }
                // The daily claim limit row is hidden when the activity gives no limit.
                if (NumberStrings.hasValue(type.rechDailyClaimLimit)) {
                    ViewVisibility.visible(binding.rechDailyClaimLimitLayout)
                } else {
                    ViewVisibility.gone(binding.rechDailyClaimLimitLayout)
                }
            }
        }
    }
}
