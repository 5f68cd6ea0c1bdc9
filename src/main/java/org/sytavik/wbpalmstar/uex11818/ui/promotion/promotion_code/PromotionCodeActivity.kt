/*
 * Runs the promotion-code screen: onCreate sets the bound layout as content, then applyViewSizes
 * converts every size from dp to pixels and setupViews adds backgrounds and click handlers.
 * applySkin paints the toolbar and a gradient submit button from colours chosen by skin name. The
 * overridden getCodeInput, getContentText and showPrize hooks give the base activity the code
 * field, the content text view and a way to show the success dialog with a prize.
 */
package org.sytavik.wbpalmstar.uex11818.ui.promotion.promotion_code

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView

import hx.BindingMode
import hx.FragmentBindingFactory

import com.fuzh.vnsx3.vnsxv3.databinding.PromotionCodeBinding

import delegate.ViewBindingProperty
import delegate.getValue

import display.DensityUtils

import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix

import ui.promotion.PromotionCodeSuccessDialog

import app.base.BaseSkinActivity

import app.common.ClickTracker

import fx.ResourceUtils
import ext.setHeight as setHeightPx
import ext.setMargins as setMarginsPx
import ext.setSize as setSizePx

class PromotionCodeActivity : BaseSkinActivity() {
    /**
     * The binding comes from the factory in inflate mode through the property delegate, so the
     * layout is built from PromotionCodeBinding and not looked up by id.
     */
    val binding by ViewBindingProperty { _: PromotionCodeActivity ->
        FragmentBindingFactory.create(this, PromotionCodeBinding::class.java, BindingMode.INFLATE)
    }

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)

        binding.toolbar.apply {
            ResourceUtils.setSkinBackground(this, "skin_bar_${skinStyle.lowercase()}")
        }

        // A colour that can't be found by name falls back to 0, which as an ARGB int is fully
        // transparent, so a missing skin colour leaves that end of the gradient clear.
        val startColor = ResourceUtils.getColorByName(
            this, "third_game_category_horizon_bg_gradient_start".addSkinColorSuffix()
        ) ?: 0
        val endColor = ResourceUtils.getColorByName(
            this, "third_game_category_horizon_bg_gradient_end".addSkinColorSuffix()
        ) ?: 0

        binding.tvSubmit.apply {
            // A new GradientDrawable is built on each skin change, running from startColor to
            // endColor with 8dp rounded corners.
            val radiusF = 8.dp<Float>()
            val drawable = GradientDrawable()
            drawable.colors = intArrayOf(
                startColor,
                endColor
            )
            drawable.cornerRadius = radiusF
            background = drawable
        }
    }

    override fun getCodeInput(): EditText = binding.etCode

    override fun getContentText(): TextView = binding.tvContent

    override fun showPrize(prize: String) {
        // The dialog is made through its public no-argument constructor, and the prize is passed
        // through the promotionCode property, not through arguments.
        PromotionCodeSuccessDialog::class.java.getConstructor().newInstance().apply {
            arguments = null
        }.apply {
            promotionCode = prize
        }.show(obtainFragmentManager(), PromotionCodeSuccessDialog::class.simpleName)
    }

    fun applyViewSizes(binding: PromotionCodeBinding) {
        binding.apply {
            // 标题栏与返回按钮
            toolbar.setHeightPx(48.dp<Int>())
            ivBack.setSizePx(28.dp<Int>(), 28.dp<Int>())
            ivBack.setMarginsPx(left = 8.dp<Int>())

            // 标题
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
            layoutContent.setPadding(20.dp<Int>(), 0, 20.dp<Int>(), 0)

            tvCodeLabel.setMarginsPx(top = 24.dp<Int>())
            tvCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

            // 兑换码输入框
            etCode.apply {
                // The right padding is much wider than the others, keeping typed text out of the
                // field's end.
                setPadding(12.dp<Int>(), 12.dp<Int>(), 92.dp<Int>(), 12.dp<Int>())
                setMarginsPx(top = 8.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }

            // 粘贴按钮
            tvPaste.apply {
                setPadding(0, 0, 12.dp<Int>(), 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }

            // 提交按钮
            tvSubmit.apply {
                setMarginsPx(top = 16.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
            }

            tvContentLabel.apply {
                setMarginsPx(top = 28.dp<Int>())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
            }

            // 说明内容
            tvContent.apply {
                setMarginsPx(top = 8.dp<Int>())
                val padding = 12.dp<Int>()
                setPadding(padding, padding, padding, padding)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
            }

            // 底部间距
            space.setHeightPx(14.dp<Int>())
        }
    }

    fun setupViews(binding: PromotionCodeBinding) {
        binding.apply {
            // 返回按钮
            ivBack.setOnClickListener { view ->
                ClickTracker.track(view)
                // Closing the activity is the back button's only effect after the click is
                // tracked.
                finish()
            }

            // 兑换码输入框
            etCode.background = GradientDrawable().apply {
                // The input and content backgrounds are set here, after sizing; the submit
                // button's background is left to applySkin.
                setColor(Color.parseColor("#F7F8FB"))
                cornerRadius = 6.dp<Float>()
            }

            // 说明内容
            tvContent.background = GradientDrawable().apply {
                setColor(Color.parseColor("#F7FAFC"))
                cornerRadius = 12.dp<Float>()
            }

            // 粘贴按钮
            bindPasteButton(tvPaste)

            // 提交按钮
            setSubmitListener(tvSubmit)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content is set before sizing and listeners, so all three steps work on the same bound
        // views.
        setContentView(binding.root)
        applyViewSizes(binding)
        setupViews(binding)
    }
}

// 将 dp 换算为指定数值类型的像素值，介于 0 和 1 之间的整数结果取 1
private inline fun <reified T : Number> Number.dp(): T {
    // With density 2.0, 8.dp<Float>() gives 16f and 0.3.dp<Int>() gives 0.6 px, raised to 1 before
    // rounding.
    val px = toFloat() * DensityUtils.getDensity()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Without the clamp, 0.4 px would round to 0; zero and negative values go through
        // unchanged.
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
