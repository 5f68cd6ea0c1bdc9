/*
 * Shows a fixed-size popup that describes one promotion's prizes, one prize at a time, with arrows
 * to step between them. Callers pass in the promotion and a starting prize position through the
 * two setters. bindView colours the panels for the current theme and then runs bindAll, which
 * sizes every view from design units, loads the promotion image, fills the prize fields and wires
 * the buttons. The promotion and the position are the shared state: the arrow handlers change the
 * position and refill only the prize fields, while onStart makes the window full-screen and
 * dimmed, and stops outside touches from cancelling it.
 */
package app.ui.pager

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import math.MathUtils
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils
import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.common.ClickTracker
import app.common.MoneyFormatter
import wm.StringRes
import com.fuzh.vnsx3.vnsxv3.databinding.DialogDepositGarreLinSpecifiedGameBinding
import java.util.Locale

class GarreLinSpecifiedGameDialog :
    BaseBindingDialogFragment<DialogDepositGarreLinSpecifiedGameBinding>() {

    override val binding: DialogDepositGarreLinSpecifiedGameBinding by ViewBindingProperty2 {
        DialogDepositGarreLinSpecifiedGameBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Promotion whose prizeList is shown. When it is null, the image and the amount label stay as
     * the layout has them and the prize text fields are blank.
     */
    private var rechAct: RechargeConfigOutput.RechAct? = null
    /**
     * Position in rechAct.prizeList of the prize on screen. The arrows move it by one, and the
     * arrow visibility set in bindPrizeInfo is what keeps those steps between 0 and size - 1.
     */
    private var prizeIndex = 0

    // Scales a design size to pixels; positive sizes below one pixel become one pixel.
    private fun dp(value: Float): Int {
        val px = value * DensityUtils.density()
        // Example at density 2.0: dp(12f) gives 24, and dp(0.3f) gives 0.6 px, which is raised to
        // 1 so one-unit strokes don't vanish. Zero and negative values are not raised.
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

    /**
     * Unrounded counterpart of dp for corner radii and text sizes, which take float pixels. No
     * one-pixel minimum applies.
     */
    private fun dpF(value: Float): Float = value * DensityUtils.density()

    /**
     * Under the "ph" theme, the colour is looked up by resource name with the appearance suffix
     * and falls back to 0 when the lookup gives null. Other themes use a fixed colour. The view is
     * used only for its context.
     */
    private fun primaryTextColor(view: View): Int =
        if (ThemeManager.currentTheme() == "ph") {
            ResourceUtils.getColorByName(view.context, "ph_primary_text".addAppearanceSuffix()) ?: 0
        } else {
            Color.parseColor("#2C344D")
        }

    // Rectangle with only the top corners rounded.
    private fun topRoundedDrawable(color: Int): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. The first
        // four values round the top two corners, and the zeros keep the bottom corners square.
        setCornerRadii(floatArrayOf(dpF(6f), dpF(6f), dpF(6f), dpF(6f), 0f, 0f, 0f, 0f))
        setColor(color)
    }

    override fun DialogDepositGarreLinSpecifiedGameBinding.bindView() {
        // Under "ph", every colour in this method is resolved by name and falls back to 0 when
        // there is no context or the name resolves to nothing. cardBg is reused for the outer
        // panel and both game cards so that they match.
        val cardBg = if (ThemeManager.currentTheme() == "ph") {
            context?.let {
                ResourceUtils.getColorByName(it, "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix())
            } ?: 0
        } else {
            -0x1
        }
        layoutContent.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpF(12f)
            setColor(cardBg)
        }

        tvSpinName.setTextColor(primaryTextColor(tvSpinName))

        val itemTextColor = if (ThemeManager.currentTheme() == "ph") {
            context?.let { ResourceUtils.getColorByName(it, "ph_primary_text".addAppearanceSuffix()) } ?: 0
        } else {
            Color.parseColor("#5F616D")
        }
        tvGameFirmTitle.setTextColor(itemTextColor)
        tvGameTitle.setTextColor(itemTextColor)

        val itemBg = if (ThemeManager.currentTheme() == "ph") {
            context?.let { ResourceUtils.getColorByName(it, "ph_main_card".addAppearanceSuffix()) } ?: 0
        } else {
            Color.parseColor("#F1F1F6")
        }
        tvGameFirmTitle.setBackgroundColor(itemBg)
        tvGameTitle.setBackgroundColor(itemBg)

        // The elvis covers both branches, but only the "ph" branch can yield null.
        val strokeColor = (if (ThemeManager.currentTheme() == "ph") {
            context?.let { ResourceUtils.getColorByName(it, "ph_all_item_divider".addAppearanceSuffix()) }
        } else {
            Color.parseColor("#E5EAEC")
        }) ?: 0
        cardGameFirm.strokeColor = strokeColor
        cardGame.strokeColor = strokeColor
        cardGameFirm.setCardBackgroundColor(cardBg)
        cardGame.setCardBackgroundColor(cardBg)
        // bindAll reads rechAct and prizeIndex as they stand at this point. setRechAct and
        // setPrizeIndex must therefore be called before this runs for their values to appear.
        bindAll(this)
    }

    /**
     * Sizing comes first, then content, then listeners. The listeners call bindPrizeInfo again, so
     * it is the only step repeated after the first bind.
     */
    private fun bindAll(binding: DialogDepositGarreLinSpecifiedGameBinding) {
        applyDimensions(binding)
        bindPromotion(binding, rechAct)
        bindPrizeInfo(binding)
        bindClickListeners(binding)
    }

    /**
     * Every size, margin, padding and text size is set in code from design units through dp and
     * dpF. Text sizes are given in raw pixels, so only display density scales them, not the system
     * font scale.
     */
    private fun applyDimensions(binding: DialogDepositGarreLinSpecifiedGameBinding) {
        binding.ivDepositPromotionPic.apply {
            ViewUtils.setSize(this, dp(76f), dp(76f))
            ViewUtils.setMargins(this, left = dp(12f), top = dp(16f))
            shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, dpF(6f)).build()
        }
        binding.tvSpinName.apply {
            ViewUtils.setMargins(this, left = dp(12f), right = dp(12f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(14f))
            DensityUtils.setFontWeight(this, 510)
        }
        binding.tvRequireAmountLabel.apply {
            ViewUtils.setMargins(this, left = dp(1f), top = dp(6f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(13f))
            DensityUtils.setFontWeight(this, 400)
        }
        binding.tvRequireAmount.apply {
            ViewUtils.setMargins(this, right = dp(12f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(13f))
            DensityUtils.setFontWeight(this, 510)
        }
        binding.cardGameFirm.apply {
            ViewUtils.setMargins(this, left = dp(12f), top = dp(12f), right = dp(12f))
            strokeWidth = dp(1f)
            radius = dpF(6f)
        }
        binding.tvGameFirmTitle.apply {
            ViewUtils.setSize(this, height = dp(24f))
            setPadding(dp(12f), 0, dp(12f), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12f))
            DensityUtils.setFontWeight(this, 400)
        }
        binding.tagGameFirm.apply {
            setPadding(dp(8f), dp(8f), dp(8f), dp(2f))
            setCornerRadius(dpF(4f))
            setHorizontalSpacing(dp(6f))
            setVerticalSpacing(dp(6f))
            setLeftDrawablePadding(dp(4f))
            setTextFontSize(dpF(12f))
        }
        binding.cardGame.apply {
            ViewUtils.setMargins(this, left = dp(12f), top = dp(10f), right = dp(12f))
            strokeWidth = dp(1f)
            radius = dpF(6f)
        }
        binding.tvGameTitle.apply {
            ViewUtils.setSize(this, height = dp(24f))
            setPadding(dp(12f), 0, dp(12f), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12f))
            DensityUtils.setFontWeight(this, 400)
        }
        binding.tagGame.apply {
            setPadding(dp(8f), dp(8f), dp(8f), dp(2f))
            setCornerRadius(dpF(4f))
            setHorizontalSpacing(dp(6f))
            setVerticalSpacing(dp(6f))
            setLeftDrawablePadding(dp(4f))
            setTextFontSize(dpF(12f))
        }
        binding.layoutGarreLinInfo.apply {
            ViewUtils.setSize(this, height = dp(60f))
            ViewUtils.setMargins(this, dp(12f), dp(10f), dp(12f), dp(24f))
        }
        // The when is an expression without else, so every AppearanceStyle value needs a branch
        // here and in the other three style switches below. Night mode draws only an outline: the
        // fill is 0, and the stroke is a divider colour looked up by name, also 0 if missing.
        binding.viewFreeCountBg.background = when (ThemeManager.appearanceStyle()) {
            AppearanceStyle.DAY -> GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpF(6f)
                setStroke(dp(1f), Color.parseColor("#EAF1FD"))
                setColor(Color.parseColor("#F4F8FF"))
            }
            AppearanceStyle.NIGHT -> GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpF(6f)
                val strokeWidth = dp(1f)
                setStroke(
                    strokeWidth,
                    ResourceUtils.getColorByName(binding.viewFreeCountBg.context, "ph_all_divider_night") ?: 0
                )
                setColor(0)
            }
        }
        binding.tvFreeCountTitle.apply {
            ViewUtils.setSize(this, height = dp(24f))
            DensityUtils.setFontWeight(this, 400)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12f))
            setTextColor(primaryTextColor(this))
            background = when (ThemeManager.appearanceStyle()) {
                AppearanceStyle.DAY -> topRoundedDrawable(Color.parseColor("#E0EBFF"))
                AppearanceStyle.NIGHT -> topRoundedDrawable(Color.parseColor("#3876CD"))
            }
        }
        binding.tvFreeCount.apply {
            DensityUtils.setFontWeight(this, 590)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(20f))
            setTextColor(primaryTextColor(this))
        }
        binding.viewValidDurationBg.apply {
            ViewUtils.setMargins(this, left = dp(10f))
            background = when (ThemeManager.appearanceStyle()) {
                AppearanceStyle.DAY -> GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpF(6f)
                    setStroke(dp(1f), Color.parseColor("#FFF0D7"))
                    setColor(Color.parseColor("#FFFAF2"))
                }
                AppearanceStyle.NIGHT -> GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpF(6f)
                    val strokeWidth = dp(1f)
                    setStroke(
                        strokeWidth,
                        ResourceUtils.getColorByName(binding.viewValidDurationBg.context, "ph_all_divider_night") ?: 0
                    )
                    setColor(0)
                }
            }
        }
        binding.tvValidDurationTitle.apply {
            ViewUtils.setSize(this, height = dp(24f))
            DensityUtils.setFontWeight(this, 400)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12f))
            setTextColor(primaryTextColor(this))
            background = when (ThemeManager.appearanceStyle()) {
                AppearanceStyle.DAY -> topRoundedDrawable(Color.parseColor("#FFF0D7"))
                AppearanceStyle.NIGHT -> topRoundedDrawable(Color.parseColor("#F69631"))
            }
        }
        binding.tvValidDuration.apply {
            DensityUtils.setFontWeight(this, 590)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(20f))
            setTextColor(primaryTextColor(this))
        }
        binding.ivPrevious.apply {
            ViewUtils.setSize(this, dp(28f), dp(28f))
            ViewUtils.setMargins(this, left = dp(15f))
            ResourceUtils.setImageByName(this, "ic_deposit_hint_arrow_left".addAppearanceSuffix())
        }
        binding.ivNext.apply {
            ViewUtils.setSize(this, dp(28f), dp(28f))
            ViewUtils.setMargins(this, right = dp(15f))
            ResourceUtils.setImageByName(this, "ic_deposit_hint_arrow_right".addAppearanceSuffix())
        }
        binding.ivClose.apply {
            ViewUtils.setSize(this, dp(28f), dp(28f))
            ViewUtils.setMargins(this, top = dp(20f))
        }
        // clone copies the root's current constraints first, so applyTo changes only the content
        // panel's size, to 334 by 354 design units, and keeps the other constraints.
        ConstraintSet().apply {
            clone(binding.root)
            constrainWidth(binding.layoutContent.id, dp(334f))
            constrainHeight(binding.layoutContent.id, dp(354f))
            applyTo(binding.root)
        }
        // The game-firm and game content areas get a fixed 62-unit height inside their own layouts
        // in the same way.
        ConstraintSet().apply {
            clone(binding.layoutGameFirm)
            constrainHeight(binding.viewGameFirmContent.id, dp(62f))
            applyTo(binding.layoutGameFirm)
        }
        ConstraintSet().apply {
            clone(binding.layoutGame)
            constrainHeight(binding.viewGameContent.id, dp(62f))
            applyTo(binding.layoutGame)
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window are null-checked at each call. The window fills the screen, so
        // the root layout, not the window size, places the fixed-size content panel.
        dialog?.window?.setDimAmount(0.7f)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    private fun bindPromotion(binding: DialogDepositGarreLinSpecifiedGameBinding, act: RechargeConfigOutput.RechAct?) {
        // With no promotion, both the image and the amount label keep their layout defaults.
        act ?: return
        // The image URL is the configured resource host joined directly to act.h5Image, with
        // nothing inserted between them. If loading fails, the static voucher background is loaded
        // into the same view instead.
        ImageLoader.loadImage(
            binding.ivDepositPromotionPic,
            source = AppConfigManager.getAppConfig().resServerHost + act.h5Image,
            onFail = { loadVoucherBackground(binding) }
        )
        binding.tvRequireAmountLabel.text = getString(StringRes.require_amount) + ": "
    }

    private fun loadVoucherBackground(binding: DialogDepositGarreLinSpecifiedGameBinding) {
        ImageLoader.loadImage(
            binding.ivDepositPromotionPic,
            source = OnlineResourceManager.staticVoucher("bg_voucher"),
        )
    }

    private fun bindClickListeners(binding: DialogDepositGarreLinSpecifiedGameBinding) {
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        // Hidden arrows take no clicks, so these steps only happen while a neighbouring prize
        // exists. The index changes before rebinding so that bindPrizeInfo reads the new prize.
        binding.ivPrevious.setOnClickListener { view ->
            ClickTracker.track(view)
            prizeIndex--
            bindPrizeInfo(binding)
        }
        binding.ivNext.setOnClickListener { view ->
            ClickTracker.track(view)
            prizeIndex++
            bindPrizeInfo(binding)
        }
    }

    private fun bindPrizeInfo(binding: DialogDepositGarreLinSpecifiedGameBinding) {
        // getOrNull turns an out-of-range index or a missing list into null, so every field below
        // falls back to empty text instead of throwing.
        val prize = rechAct?.prizeList?.getOrNull(prizeIndex)
        val config = prize?.config

        binding.tvSpinName.text = config?.spinName?.toString() ?: ""

        // A null amount sets null text, which a TextView shows as empty.
        binding.tvRequireAmount.text = prize?.requireAmount?.let { MoneyFormatter.format(it) }

        binding.tagGameFirm.apply {
            clear()
            // The firm tag always holds exactly one entry: the firm name, or "" when the firm or
            // its name is unknown. clear runs first so that tags from the previous prize don't
            // pile up.
            setData(listOf(GameConfigManager.getThirdGameData()?.gameFirmMap?.get(config?.firmCode)?.firmName ?: ""), onSelect = { })
        }

        // A game from the prize's firm is kept only if its id, as a string, is in
        // config.gameIdList. For example, firm games with ids 5 and 7 and a gameIdList of ["7"]
        // leave only game 7. Nameless games are dropped, and names are upper-cased with
        // Locale.ROOT unless xLang is "zh". Any missing link in the chain yields an empty list.
        val gameList = GameConfigManager.getThirdGameData()?.thirdDictMap?.get(config?.firmCode)?.filter {
            config?.gameIdList?.contains(it.id.toString()) == true
        }?.mapNotNull { game ->
            game.gameName?.let { name ->
                if (AppConfigManager.xLang != "zh") name.uppercase(Locale.ROOT) else name
            }
        } ?: emptyList()

        binding.tagGame.apply {
            clear()
            setData(gameList) { }
        }

        binding.tvFreeCount.text = config?.freeCount?.toString() ?: ""
        binding.tvValidDuration.text = config?.voucherValidDuration?.toString() ?: ""

        binding.ivPrevious.isVisible = prizeIndex != 0
        // Example with three prizes: index 0 hides Previous and shows Next (0 < 2), and index 2
        // shows Previous and hides Next. A null list gives a bound of 0 and an empty list gives
        // -1, so either one hides Next at index 0.
        binding.ivNext.isVisible = prizeIndex < (rechAct?.prizeList?.let { it.size - 1 } ?: 0)
    }

    /**
     * Only stores the promotion. Nothing on screen changes until bindAll runs, or until an arrow
     * click rebinds the prize fields.
     */
    fun setRechAct(rechAct: RechargeConfigOutput.RechAct?) {
        this.rechAct = rechAct
    }

    /**
     * Stores the position as given, with no range check. A position outside prizeList shows blank
     * fields, and arrow visibility then follows the comparisons in bindPrizeInfo.
     */
    fun setPrizeIndex(prizeIndex: Int) {
        this.prizeIndex = prizeIndex
    }
}
