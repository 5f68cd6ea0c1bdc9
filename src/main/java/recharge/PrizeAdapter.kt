/*
 * Shows a list of recharge prize tiers, one styled card per tier, with each card giving the
 * required amount and the reward. setData fills the adapter's own list, onCreateViewHolder
 * inflates a card, and each new holder styles its views once in its init block. bind then fills in
 * the text for the row's position. The reward rows are shown or hidden from the prize's reward
 * value type and numeric type. A tap on a card calls the public onItemClick callback with the
 * current adapter position.
 */
package recharge

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ext.getColorByName as getColorId
import ext.setMargins
import ext.setSize

import display.DensityUtils
import or.setFontWeight

import math.MathUtils

import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addColon
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.appearance.ThemeManager

import app.common.formatMoney
import app.common.trackClick
import res.StringResources

import com.fuzh.vnsx3.vnsxv3.databinding.PrizeItemBinding

// dp value scaled to whole pixels; results between 0 and 1 count as one pixel
private val Int.pxI: Int
    get() {
        // With density 0.5, 1 dp gives 0.5 px, which is raised to 1 so the size does not round to
        // zero; zero and negative results are left unchanged.
        val px = this * DensityUtils.density()
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

// dp value scaled to pixels
private val Int.pxF: Float
    get() = this * DensityUtils.density()

/**
 * Adapter for prize cards with a single view type; the prizes list is its only data source.
 */
class PrizeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Work in init runs once per inflated card: background, text sizes, margins and the click
    // listener. bind only changes content that differs between positions.
    inner class PrizeViewHolder(val binding: PrizeItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            val bg = GradientDrawable()
            bg.shape = GradientDrawable.RECTANGLE
            bg.cornerRadius = 6.pxF
            // The background colour comes from a named resource only for the "ph" theme; every
            // other theme uses a fixed colour.
            if (ThemeManager.currentTheme() == "ph") {
                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                val normalColor = binding.root.context.getColorId(
                    if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        colorName.addSkinColorSuffix()
                    } else {
                        colorName
                    }
                )
                // If the named colour is not found, 0 is used, which is fully transparent in
                // Android's ARGB colours.
                bg.setColor(normalColor ?: 0)
            } else {
                bg.setColor(Color.parseColor("#F6F6FA"))
            }
            binding.root.background = bg

            binding.tvRewardTitle.apply {
                setMargins(left = 10.pxI, top = 8.pxI)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setFontWeight(400)
            }
            binding.tvRewardValue.apply {
                setMargins(left = 10.pxI, top = 6.pxI)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setFontWeight(590)
            }


            binding.tvRequireTitle.apply {
                setMargins(top = 6.pxI)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setFontWeight(400)
            }
            binding.tvRequireAmount.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setFontWeight(590)
            }


            binding.tvRewardRatioTitle.apply {
                setMargins(top = 6.pxI)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setFontWeight(400)
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColor(context.getColorId("ph_secondary_text".addAppearanceSuffix()) ?: 0)
                } else {
                    setTextColor(Color.parseColor("#5F616D"))
                }
            }
            binding.tvRewardRatio.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.pxF)
                setMargins(right = 4.pxI)
                setFontWeight(590)
                // The ratio text shrinks in 1 px steps from 13 dp in pixels down to 1 px, so a
                // long value fits its width.
                setAutoSizeTextTypeUniformWithConfiguration(
                    1,
                    13.pxI,
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
            }
            // The ratio value uses the same theme colour rule as its title above.
            if (ThemeManager.currentTheme() == "ph") {
                binding.tvRewardRatio.setTextColor(
                    binding.tvRewardRatio.context.getColorId("ph_secondary_text".addAppearanceSuffix()) ?: 0
                )
            } else {
                binding.tvRewardRatio.setTextColor(Color.parseColor("#5F616D"))
            }

            binding.vBottomTemp.setSize(height = 8.pxI)
            binding.tvTemp.apply {
                setSize(height = 16.pxI)
                setMargins(right = 8.pxI)
                setFontWeight(400)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.pxF)
            }



            binding.ivArrow.apply {
                setSize(16.pxI, 16.pxI)
                setMargins(right = 4.pxI)
            }

            binding.container.setOnClickListener {
                // The position is read when the tap happens, not when the listener is set, so it
                // follows moves of a recycled card; NO_POSITION taps are ignored.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                it.trackClick()
                // The callback is read at tap time, so a lambda assigned to onItemClick after the
                // cards exist still takes effect.
                onItemClick(bindingAdapterPosition)
            }
        }

        fun bind(position: Int) {// resolve ui data
            // Both cases are set on every bind because views are reused; the first card has no top
            // gap and every later card sits 8 dp below the one before it.
            binding.root.setMargins(top = if (position == 0) 0 else 8.pxI)
            val data = prizes[position]
            val context = binding.root.context

            binding.tvRequireTitle.text = context.getString(StringResources.requiredAmountLabel).addColon()
            binding.tvRequireAmount.text = data.requireAmount.formatMoney()


            //数据处理
            var rewardAmountTitle: String = context.getString(StringResources.rewardAmountLabel)
            var rewardRatioTitle: String = context.getString(StringResources.rewardRatioLabel).addColon()
            var rewardAmount: String? = ""
            var rewardRatio: String? = ""

            //计算类型 numericType：1-单值；2-区间
            when (data.rewardValueType?.toIntOrNull()) {
                // Types 1 and 4 show an amount: a single amount for numeric type 1, or min and max
                // joined by "~" for numeric type 2.
                1, 4 -> {
                    //固定金额算法 不存在按比例算法
                    when (data.numericType?.toIntOrNull()) {
                        1 -> {
                            rewardAmount = data.rewardAmount?.formatMoney(grouping = false)
                        }
                        2 -> {
                            rewardAmountTitle = context.getString(StringResources.randomRewardLabel).addColon()
                            rewardAmount =
                                data.minRandomReward?.formatMoney(grouping = false) + "~" +
                                    data.maxRandomReward.formatMoney(grouping = false)
                        }
                    }
                    // Amount types have no ratio row, so it is hidden here.
                    binding.tvRewardRatioTitle.visibility = View.GONE
                    binding.tvRewardRatio.visibility = View.GONE
                }
                // Types 2 and 5 show a percentage, with the maximum reward amount in the second
                // row.
                2, 5 -> {
                    //按比例返利
                    when (data.numericType?.toIntOrNull()) {
                        1 -> {
                            rewardAmountTitle = context.getString(StringResources.rewardRatioLabel).addColon()
                            // A rewardPercentage of 5 is shown as "5%".
                            rewardAmount = "${data.rewardPercentage}%"

                            // Visibility is set back to VISIBLE on purpose, since a reused card
                            // may have been hidden by the amount branch.
                            binding.tvRewardRatioTitle.visibility = View.VISIBLE
                            binding.tvRewardRatio.visibility = View.VISIBLE
                            rewardRatioTitle = context.getString(StringResources.maxRewardLabel).addColon()

                            rewardRatio = data.maxReward?.formatMoney(grouping = false)
                        }
                        2 -> {
                            rewardAmountTitle = context.getString(StringResources.rewardRatioLabel).addColon()
                            rewardAmount =
                                "${data.minRewardPercentage}%~${data.maxRewardPercentage}%"
                            binding.tvRewardRatioTitle.visibility = View.VISIBLE
                            binding.tvRewardRatio.visibility = View.VISIBLE

                            rewardRatioTitle =
                                context.getString(StringResources.maxRewardLabel).addColon()
                            rewardRatio = data.maxReward?.formatMoney(grouping = false)

                        }
                    }

                }
            }

            // The texts are set only after the branches, so each branch changes only the local
            // values it needs.
            binding.tvRewardTitle.text = rewardAmountTitle
            binding.tvRewardValue.text = rewardAmount
            binding.tvRewardRatioTitle.text = rewardRatioTitle
            binding.tvRewardRatio.text = rewardRatio

            // The hint is shown only when the raw type string is exactly "4" or "5", the two types
            // that share branches with 1 and 2.
            binding.groupTargetGarreLinHint.visibility =
                if (data.rewardValueType == "4" || data.rewardValueType == "5") View.VISIBLE else View.GONE
        }
    }

    // Owned by the adapter; setData copies the given elements in, so later changes to the caller's
    // list do not reach it.
    private val prizes: MutableList<RechargeConfigOutput.Prize> = mutableListOf()

    // Does nothing by default until a caller assigns a handler.
    var onItemClick: (position: Int) -> Unit = {}

    // Replaces the whole list and redraws every row; an empty list clears the display.
    fun setData(list: List<RechargeConfigOutput.Prize>) {
        prizes.clear()
        prizes.addAll(list)
        notifyDataSetChanged()
    }


    // The parent is passed for layout params only, and attachToParent is false because
    // RecyclerView adds the view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            PrizeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return PrizeViewHolder(binding)
    }


    override fun getItemCount(): Int {
        return prizes.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder is a PrizeViewHolder here, so this check only guards the cast before bind.
        if (holder !is PrizeViewHolder) return
        holder.bind(position)
    }
}
