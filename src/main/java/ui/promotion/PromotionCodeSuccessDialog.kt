/*
 * Shows a full-screen dialog confirming that a promotion code was redeemed. bindView first scales
 * margins, paddings and text sizes by screen density. It then loads remote images, builds rounded
 * backgrounds in code and writes the formatted promotionCode into tvDesc. promotionCode should be
 * set before the view is bound, because it is read only when bindPromotionText runs. onStart then
 * makes the window transparent, full-screen and dimmed.
 */
package ui.promotion

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.PromotionCodeSuccessBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import display.DensityUtils
import fx.load
import ext.setMargins
import ext.updateSize
import extensions.updateWidth
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import app.common.formatNumber as formatDisplayText
import app.common.trackClick as trackViewClick

/**
 * 促销码兑换成功弹窗
 */
class PromotionCodeSuccessDialog : BaseBindingDialogFragment<PromotionCodeSuccessBinding>() {

    override val binding: PromotionCodeSuccessBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, PromotionCodeSuccessBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /** 促销码文本 */
    var promotionCode: String = ""

    override fun PromotionCodeSuccessBinding.bindView() {
        applyScaledSizes(this)
        // 顶部背景
        ivTopBg.load(OnlineResourceManager.staticPromotionCode("bg_redemption_top"))
        // 卡片图标
        ivPrize.load(OnlineResourceManager.staticPromotionCode("ic_redemption_card"))
        // 关闭图标
        ivClose.load(OnlineResourceManager.staticImgUrl("ic_close"))
        ivClose.setOnClickListener { view ->
            trackViewClick(view)
            dismiss()
        }
        // 底部区域白色背景
        ivBottomBg.background = GradientDrawable().apply {
            setColor(android.graphics.Color.WHITE)
            // The array holds four x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. Only the two bottom corners are rounded, by 12dp each,
            // which is 36px at density 3.
            cornerRadii = floatArrayOf(
                0f, 0f,
                0f, 0f,
                DensityUtils.density() * 12, DensityUtils.density() * 12,
                DensityUtils.density() * 12, 12 * DensityUtils.density()
            )
        }
        // 促销码内容框
        layoutContent.background = GradientDrawable().apply {
            setColor(android.graphics.Color.parseColor("#0D6D7693"))
            // 不足 1px 时按 1px 计
            val strokeWidth = 1 * DensityUtils.density()
            // The stroke width is lifted to 1px if it is below 1 and then rounded. At density
            // 2.625 the width is 2.625, which rounds to 3px.
            setStroke(
                (if (strokeWidth > 0f && strokeWidth < 1f) 1f else strokeWidth).roundToInt(),
                android.graphics.Color.parseColor("#4D6D7693")
            )
            cornerRadius = 16 * DensityUtils.density()
        }
        bindPromotionText()
    }

    /**
     * Reads promotionCode at call time, so a later change to the field needs another call to show
     * up.
     */
    fun PromotionCodeSuccessBinding.bindPromotionText() {
        tvDesc.text = formatDisplayText(promotionCode)
    }

    private fun applyScaledSizes(binding: PromotionCodeSuccessBinding) {
        // dp 转 px，不足 1px 时按 1px 计
        fun px(dp: Float): Int {
            // Sizes are computed from density on each call, for example 12dp at density 2.75 gives
            // 33px. A positive result below 1 becomes 1, so it never rounds to 0. Zero or negative
            // values pass through unchanged.
            val value = DensityUtils.density() * dp
            val normalized = if (value > 0f && value < 1f) 1f else value
            return normalized.roundToInt()
        }

        fun pxOf(dp: Double): Int {
            // This is the Double form, for fractional dp values. For example, 16.25dp at density 3
            // gives 48.75, which rounds to 49px.
            val value = DensityUtils.density() * dp
            val normalized = if (value > 0.0 && value < 1.0) 1.0 else value
            return normalized.roundToInt()
        }

        binding.ivTopBg.setMargins(left = px(31f), right = px(31f))

        binding.tvTitle.setMargins(top = px(80f))
        // Text sizes are set in raw pixels from density, so they follow screen density but ignore
        // the user's font scale.
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * DensityUtils.density())

        binding.ivPrize.updateWidth(px(236f))
        binding.ivPrize.setMargins(top = px(12f))

        binding.tvDesc.setMargins(top = px(13f))
        binding.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * DensityUtils.density())

        binding.ivBottomBg.setMargins(left = pxOf(16.25), right = pxOf(16.25))

        binding.layoutContent.apply {
            setPadding(
                px(12f),
                px(6f),
                px(12f),
                px(6f)
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * DensityUtils.density())
        }

        binding.tvAction.apply {
            setMargins(top = px(8f))
            // Only the bottom padding is set; the other sides are zeroed.
            setPadding(
                0,
                0,
                0,
                px(20f)
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.density())
        }

        binding.ivClose.updateSize(px(32f), px(32f))
        binding.ivClose.setMargins(top = px(21f))
    }

    override fun onStart() {
        super.onStart()
        // The window is null when no dialog exists, and the safe call then skips all setup. The
        // transparent background lets the layout's own rounded backgrounds show.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 背景半透明遮罩 (0.6 alpha)
            setDimAmount(0.6f)
        }
    }
}
