package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import common.cleanAmount
import common.formatDisplay
import common.gone
import common.hasContent
import common.visible
import databinding.ComponentBinding
import databinding.DiscountItemBinding
import databinding.ItemDepositPromotionBinding
import display.DensityUtils
import kotlin.reflect.KClass
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import res.AppDrawables
import app.appearance.ThemeManager
import fx.ImageLoader
import uikit.applyEffectButton
import uikit.getColorValue
import uikit.setBackgroundColorRes
import uikit.textColor

class DepositDiscountComponent @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {

    lateinit var binding: ComponentBinding

    interface SelectionListener {
        /**
         * @param position 被选中的项
         * @param height 被选中的项的高度
         */
        fun onItemSelected(position: Int, height: Int)
    }

    class DiscountAdapter(
        private val columns: Int,
        private val items: List<RechargeConfigOutput.RechAct>,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var selectedPosition = 0

        interface AdapterCallback {
            fun onItemExpanded(position: Int, height: Int)
            fun onDetailClicked(act: RechargeConfigOutput.RechAct, position: Int)
            fun onPrizeSelected(act: RechargeConfigOutput.RechAct, moneySetting: String)
            fun onItemChecked(act: RechargeConfigOutput.RechAct?,position: Int)

        }

        private var listener: AdapterCallback? = null
        private var depositAmount: String? = null

        /**
         * Only items that were checked are refreshed here, one change notification each.
         */
        fun clearChecked(){
            items.forEachIndexed { index, rechAct ->
                if (rechAct.checked){
                    rechAct.checked = false
                    notifyItemChanged(index)
                }
            }
        }

        internal inner class DiscountViewHolder(private val binding: ItemDepositPromotionBinding) :
            RecyclerView.ViewHolder(binding.root) {
            private var index = 0
            private var label: String? = null

            init {
                binding.root.setOnClickListener { view ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    ClickTracker.track(view)
                    // The position is re-read only after the NO_POSITION check, so a holder that
                    // is being removed or awaiting an update never reports a click.
                    val position = bindingAdapterPosition
                    val act = items.getOrNull(position) ?: return@setOnClickListener
                    // This fires before the toggle, so the listener sees the item's checked state
                    // from before the click.
                    listener?.onItemChecked(act, position)
                    // 切换选中状态，同一时间只保留一个选中项
                    if (act.checked) {
                        clearChecked()
                        act.checked = false
                    } else {
                        clearChecked()
                        act.checked = true
                    }
                    // Every row is rebound so that each item's detail area and background follow
                    // the new checked flags.
                    notifyDataSetChanged()
                    // The height is read before the rebind has been laid out, so it is the row's
                    // height as it was at the moment of the click.
                    if (act.checked) {
                        listener?.onItemExpanded(position, itemView.height)
                    }
                }
                binding.rlInfoButtonLayout.setOnClickListener { view ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    ClickTracker.track(view)
                    val act = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                    // This passes the prize index chosen in bind, not the adapter position.
                    listener?.onDetailClicked(act, index)
                }
            }

            private fun loadVoucherBackground(binding: ItemDepositPromotionBinding) {
                ImageLoader.loadImage(
                    binding.ivDepositPromotionPic,
                    OnlineResourceManager.staticVoucher("bg_voucher")
                )
            }
            fun bind(position: Int) {
                // A position outside the list leaves the row as it was.
                val act = items.getOrNull(position) ?: return
                with(binding) {
                    if (ThemeManager.currentTheme() == "ph") {
                        container.applyEffectButton(
                            "item_deposit_promotion_btn_unselected_effect".addAppearanceSuffix()
                                .addSkinColorSuffix()
                        )
                        tvTitle.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvProviderTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvCountTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvValidDaysTitle.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvGuide.textColor = "ph_secondary_text".addAppearanceSuffix()
                        tvProvider.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvCount.textColor = "ph_primary_text".addAppearanceSuffix()
                        tvValidDays.textColor = "ph_primary_text".addAppearanceSuffix()
                        cvItemJackpotHistoryItem.setBackgroundColorRes("ph_theme_skin_design_2".addAppearanceSuffix()
                            .addSkinColorSuffix())
                        // 12dp 转换为 Float 类型的像素值
                        val radiusPx = 12 * DensityUtils.getDensity()
                        val numberType: KClass<out Number> = Float::class
                        // numberType is always Float here, so the first branch gives the radius.
                        // For example, a density of 3 gives a 36px radius.
                        val radius: Float = when (numberType) {
                            Float::class -> radiusPx
                            Double::class -> radiusPx.toDouble() as Float
                            Int::class -> MathUtils.roundToInt(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            Long::class -> MathUtils.roundToLong(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            else -> throw IllegalStateException("Type not supported")
                        }
                        // A new drawable is made on each bind so that rows never share corner or
                        // color state.
                        tvTag.background = GradientDrawable().apply {
                            cornerRadius = radius
                            setColor(
                                tvTag.context?.getColorValue(
                                    "ph_theme_skin_design_2".addAppearanceSuffix()
                                        .addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        tvTag.textColor = "ph_theme_skin_design_3".addAppearanceSuffix()
                            .addSkinColorSuffix()
                    } else {
                        // 12dp 转换为 Float 类型的像素值
                        val radiusPx = 12 * DensityUtils.getDensity()
                        val numberType: KClass<out Number> = Float::class
                        val radius: Float = when (numberType) {
                            Float::class -> radiusPx
                            Double::class -> radiusPx.toDouble() as Float
                            Int::class -> MathUtils.roundToInt(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            Long::class -> MathUtils.roundToLong(if (radiusPx > 0f && radiusPx < 1f) 1f else radiusPx) as Float
                            else -> throw IllegalStateException("Type not supported")
                        }
                        tvTag.background = GradientDrawable().apply {
                            cornerRadius = radius
                            setColor(Color.WHITE)
                        }
                    }

                    // The image path is appended directly to the resource host.
                    ImageLoader.loadImage(
                        ivDepositPromotionPic,
                        AppConfigManager.getAppConfig().resServerHost + act.h5Image,
                        useCrossfade = true,
                        placeholderComplete = { loadVoucherBackground(binding) }
                    )

                    // The first prize is the default. Each later prize replaces it when its
                    // required amount is no more than the deposit amount, so the last qualifying
                    // prize wins. For example, with prizes needing 100, 500 and 1000 and a deposit
                    // of 600, index becomes 1 and label becomes "500".
                    act.prizeList?.forEachIndexed { i: Int, prize ->
                        if (i == 0) {//设置第一条数据的默认值
                            index = 0
                            label = prize.requireAmount
                            tvTitle.text = prize.config?.spinName
                        } else {
                            // A missing or unparsable amount counts as 0.0 on either side. So a
                            // prize without a required amount always qualifies, and with no
                            // deposit amount only such prizes or zero-amount prizes qualify.
                            if ((prize.requireAmount?.cleanAmount()?.toDoubleOrNull() ?: 0.0)
                                <= (depositAmount.cleanAmount().toDoubleOrNull() ?: 0.0)
                            ) {
                                //选择了充值金额后，展示的类型需要筛选满足充值金额的条件
                                index = i
                                label = prize.requireAmount
                                tvTitle.text = prize.config?.spinName
                            }
                        }
                    }

                    tvMinRechMoney.text =
                        ": ${label?.formatDisplay()}"
                    tvRechDailyClaimLimit.text =
                        ": ${act.rechDailyClaimLimit}"

                    selectIndicator.isSelected = act.checked
                    container.isSelected = act.checked

                    // 更新详情区域
                    bindDetailInfo(binding, act)

                    // 根据选择结果 显示或隐藏
                    if (label.hasContent()) minRechMoneyLayout.visible() else minRechMoneyLayout.gone()
                    // The minimum-amount row is hidden when no prize set a label.
                    if (act.rechDailyClaimLimit.hasContent()) rechDailyClaimLimitLayout.visible() else rechDailyClaimLimitLayout.gone()
                }
            }

            /**
             * This relies on index from bind, so it must run after the prize loop.
             */
            fun bindDetailInfo(
                itemBinding: ItemDepositPromotionBinding,
                act: RechargeConfigOutput.RechAct?
            ) {
                val context = this.itemView.context

                val config = act?.prizeList?.getOrNull(index)?.config
                // The provider text is empty when the firm code has no match.
                itemBinding.tvProvider.text = GameConfigManager.getThirdGameData()?.gameFirmMap?.get(
                    config?.firmCode
                )?.firmName ?: ""
                itemBinding.tvCount.text = "${config?.freeCount}"
                itemBinding.tvValidDays.text = "${config?.voucherValidDuration}"

                val setting: CharSequence? = act?.betMoneySettings(context)


                // && binds tighter than ||. The info button is hidden whenever the new withdraw
                // check is off, and otherwise only when there is no bet setting and no prize.
                if (setting.isNullOrEmpty() && act?.prizeList.isNullOrEmpty() || AppConfigManager.isEnableNewWithdrawCheck()
                        .not()
                ) {
                    itemBinding.rlInfoButtonLayout.gone()
                } else if (AppConfigManager.isEnableNewWithdrawCheck()) {
                    itemBinding.rlInfoButtonLayout.visible()
                }

                if (act?.checked==true) {
                    itemBinding.clDepositDiscountDetailInfoLayout.visible()
                    // The checked row drops its background, since the expanded detail layout takes
                    // the place of the table look.
                    itemBinding.clDepositPromotionItemLayout.setBackgroundResource(0)
                } else {
                    itemBinding.clDepositDiscountDetailInfoLayout.gone()
                    if(ThemeManager.currentTheme() == "ph"){
                        itemBinding.clDepositPromotionItemLayout.applyEffectButton("bg_deposit_promotion_table".addAppearanceSuffix()
                            .addSkinColorSuffix())
                    }else {
                        itemBinding.clDepositPromotionItemLayout.setBackgroundResource(AppDrawables.bg_deposit_promotion_table)
                    }
                }

            }


        }

        internal inner class DiscountViewHolder2(private val binding: DiscountItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            private var amount: String? = null
            private var awardText: String? = null
            private var index = 0
            private var infoSubtitle: String? = null
            private var actionText: String? = null
        }
    }
}
