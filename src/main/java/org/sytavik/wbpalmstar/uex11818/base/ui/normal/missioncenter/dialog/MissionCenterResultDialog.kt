/*
 * Builds and styles a dialog that reports a mission result. Callers create it through the
 * companion factories, which put an optional error message, award amount and bonus amount into the
 * fragment arguments. Lazy properties read these values back, and bindView uses them to pick one
 * of five outcomes, load the matching online images and texts, and then apply the sizes, margins,
 * fonts and colours shared by every outcome. Styling depends on whether ThemeManager reports the
 * "ph" theme and, in places, the night appearance. Every dismissal runs the caller's
 * dismissCallback.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog

import android.content.DialogInterface
import kotlinx.coroutines.withContext
import android.graphics.drawable.Drawable
import com.google.android.material.imageview.ShapeableImageView
import fx.ResourceUtils
import utils.display
import ext.loadDrawable
import display.DensityUtils
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import base.BaseBindingDialogFragment
import hx.BindingMode
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import delegate.viewBinding
import delegate.getValue
import or.dp
import ext.exceptionHandler as coroutineExceptionHandler
import fx.findLifecycleScope
import ext.getColorByName as getColorByNameSkin
import extensions.getResourceId
import ext.loadImage
import extensions.setTextColorByName as setTextColorByNameSkin
import ext.setSize as updateDimensions
import ext.updateMargins
import ext.updateSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogMissionCenterResultBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager
import app.common.formatAmount
import app.common.trackClick as track

/**
 * Shows the outcome of a mission: a failure message, the earned award and/or bonus,
 * or a plain success message.
 */
class MissionCenterResultDialog : BaseBindingDialogFragment<DialogMissionCenterResultBinding>() {

    /**
     * These argument keys are shared by create and the lazy readers below, so renaming a key on
     * one side only makes the reader find no value.
     */
    companion object {
        private const val KEY_AWARD_AMOUNT = "key_award_amount"
        private const val KEY_BONUS_AMOUNT = "key_bonus_amount"
        private const val KEY_ERROR_MESSAGE = "key_error_message"

        /** The mission centre's form: an error [message], or the [award] / [bonus] won. */
        fun newInstance(message: String? = null, award: Double? = null, bonus: Double? = null) =
            create(award, bonus, message)

        /**
         * Every key is always put, even when its value is null. Bundle.getDouble returns 0.0 for a
         * null or missing entry, and getString returns null, so an omitted amount is read back as
         * 0.0 and an omitted message as null. newInstance forwards here with its arguments
         * reordered, so both factories build the same bundle.
         */
        fun create(
            awardAmount: Double? = null,
            bonusAmount: Double? = null,
            errorMessage: String? = null
        ): MissionCenterResultDialog {
            return MissionCenterResultDialog().apply {
                arguments = bundleOf(
                    KEY_AWARD_AMOUNT to awardAmount,
                    KEY_BONUS_AMOUNT to bonusAmount,
                    KEY_ERROR_MESSAGE to errorMessage
                )
            }
        }
    }

    /**
     * bindView is declared on this binding type, so the view names used there resolve to fields of
     * the binding inflated by this delegate.
     */
    override val binding: DialogMissionCenterResultBinding by viewBinding<DialogMissionCenterResultBinding>(BindingMode.INFLATE)

    /**
     * Read once, on first access. With arguments from create, an omitted award comes back as 0.0
     * rather than null, and the branches in bindView compare against 0.0. The value is null only
     * when the fragment has no arguments at all.
     */
    val awardAmount: Double? by lazy {
        arguments?.getDouble(KEY_AWARD_AMOUNT)
    }

    val bonusAmount: Double? by lazy {
        arguments?.getDouble(KEY_BONUS_AMOUNT)
    }

    /**
     * Null only when no message was passed. An empty or blank string is still non-null, so it
     * still selects the failure branch.
     */
    val errorMessage: String? by lazy {
        arguments?.getString(KEY_ERROR_MESSAGE)
    }

    /**
     * Called from onDismiss after each dismissal and defaults to a no-op. It is a plain field and
     * is not stored in the arguments, so a recreated fragment starts with the no-op again.
     */
    var dismissCallback: (() -> Unit) = {}

    /**
     * Branch order decides the outcome: a message wins over any amounts, then both amounts
     * non-zero, then award alone, then bonus alone, otherwise plain success. For example, award
     * 5.0 with the bonus omitted (read as 0.0) fails the second test and lands in the award-only
     * branch.
     */
    override fun DialogMissionCenterResultBinding.bindView() {
        if (errorMessage != null) {
            // The placeholder drawable is looked up by name at runtime, and 0 is used when there
            // is no context.
            ivResult.loadImage(
                OnlineResourceManager.staticTaskCenter("ic_dialog_failed"),
                placeholder = context?.getResourceId("drawable", "ic_dialog_failed") ?: 0
            )
            // The cover is loaded only once its size is known
            ivCover.doOnLayout {
                // The coroutine starts only if a lifecycle scope is found for the view; otherwise
                // the cover stays unloaded. The handler from coroutineExceptionHandler() is part
                // of the launch context, so an exception thrown by the load is passed to it.
                ivCover.findLifecycleScope()?.launch(Dispatchers.Main + coroutineExceptionHandler()) {
                    ivCover.loadImage(OnlineResourceManager.staticTaskCenter("bg_dialog_failed"))
                }
            }
            // The stock failure text is shown when the message is empty or whitespace only; for
            // example, " " shows mission_center_result_failed.
            tvResultMessage.text = (errorMessage ?: "").ifBlank {
                getString(R.string.mission_center_result_failed)
            }
            // The failure text sits 72dp from its top anchor, against 60dp for the reward outcomes
            // and 80dp for plain success.
            tvResultMessage.updateMargins(top = 72.dp<Int>())
            // The failure outcome shows no amount, so every amount view is hidden.
            ivSecondBonusIcon.isVisible = false
            tvSecondBonusValue.isVisible = false
            groupSecondBonus.isVisible = false
        } else if (awardAmount != 0.0 && bonusAmount != 0.0) {
            // With both amounts, the award goes in the first slot without a currency sign, and the
            // bonus goes in the second slot with AppConfigManager.currencySign in front.
            ivResult.loadImage(OnlineResourceManager.staticTaskCenter("ic_dialog_award_bonus"))
            ivCover.doOnLayout {
                ivCover.findLifecycleScope()?.launch(Dispatchers.Main + coroutineExceptionHandler()) {
                    ivCover.loadImage(OnlineResourceManager.staticTaskCenter("bg_dialog_success"))
                }
            }
            tvResultMessage.setText(R.string.mission_center_result_reward)
            groupSecondBonus.isVisible = true
            tvResultMessage.updateMargins(top = 60.dp<Int>())
            ivFirstBonusIcon.loadImage(OnlineResourceManager.staticTaskCenter("ic_unit_award"))
            ivSecondBonusIcon.loadImage(OnlineResourceManager.staticTaskCenter("ic_unit_bonus"))

            tvFirstBonusValue.apply {
                text = awardAmount.formatAmount(0, false).toString()
                // Both theme branches pick the same colour key for the award; only the bonus
                // colour differs under "ph".
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_award_text_color"))
                } else {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_award_text_color"))
                }
            }

            tvSecondBonusValue.apply {
                text = "${AppConfigManager.currencySign}${bonusAmount.formatAmount(0, false)}"
                // The "ph" theme colours the bonus with the coin key, and the other themes use the
                // bonus key.
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_coin_text_color"))
                } else {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_bonus_text_color"))
                }
            }
        } else if (awardAmount != 0.0) {
            // Award only: the second icon and value views carry the award while groupSecondBonus
            // is hidden. No currency sign is added.
            ivResult.loadImage(OnlineResourceManager.staticTaskCenter("ic_dialog_award"))
            ivCover.doOnLayout {
                ivCover.findLifecycleScope()?.launch(Dispatchers.Main + coroutineExceptionHandler()) {
                    ivCover.loadImage(OnlineResourceManager.staticTaskCenter("bg_dialog_success"))
                }
            }
            tvResultMessage.setText(R.string.mission_center_result_reward)
            tvResultMessage.updateMargins(top = 60.dp<Int>())
            groupSecondBonus.isVisible = false
            ivSecondBonusIcon.loadImage(OnlineResourceManager.staticTaskCenter("ic_unit_award"))
            tvSecondBonusValue.apply {
                updateMargins(bottom = 100.dp<Int>())
                text = awardAmount.formatAmount(0, false).toString()
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_award_text_color"))
                } else {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_award_text_color"))
                }
            }

        } else if (bonusAmount != 0.0) {
            // Bonus only: this mirrors the award-only branch, using the bonus icon, the bonus
            // value with the currency sign in front, and the theme-dependent bonus colour key.
            ivResult.loadImage(OnlineResourceManager.staticTaskCenter("ic_dialog_bonus"))
            ivCover.doOnLayout {
                ivCover.findLifecycleScope()?.launch(Dispatchers.Main + coroutineExceptionHandler()) {
                    ivCover.loadImage(OnlineResourceManager.staticTaskCenter("bg_dialog_success"))
                }
            }
            tvResultMessage.setText(R.string.mission_center_result_reward)
            tvResultMessage.updateMargins(top = 60.dp<Int>())
            groupSecondBonus.isVisible = false
            ivSecondBonusIcon.loadImage(OnlineResourceManager.staticTaskCenter("ic_unit_bonus"))
            tvSecondBonusValue.apply {
                text = "${AppConfigManager.currencySign}${bonusAmount.formatAmount(0, false)}"
                if (ThemeManager.currentTheme() == "ph") {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_coin_text_color"))
                } else {
                    setTextColorByNameSkin(addAppearanceSuffix("mission_center_bonus_text_color"))
                }
            }
        } else {
            // Neither a message nor a non-zero amount was given, so this is plain success.
            ivResult.loadImage(OnlineResourceManager.staticTaskCenter("ic_dialog_success"))

            // Under the "ph" theme at night, the cover gets a solid background with 20dp rounded
            // corners in a skin colour instead of the online image. If that colour is not found it
            // falls back to 0, which is transparent. In all other cases the image loads at once,
            // without waiting for layout as the other branches do.
            if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                val phPrimary = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 20.dp<Float>()
                    setColor(
                        requireContext().getColorByNameSkin(addSkinColorSuffix("ph_blue_tab_bg_night")) ?: 0
                    )
                }
                ivCover.background = phPrimary
            } else {
                ivCover.loadImage(OnlineResourceManager.staticTaskCenter("bg_dialog_success"))
            }


            // The success text uses the largest top margin, 80dp. All amount views are hidden
            // because no amount is shown.
            tvResultMessage.setText(R.string.mission_center_result_success)
            tvResultMessage.updateMargins(top = 80.dp<Int>())
            ivSecondBonusIcon.isVisible = false
            tvSecondBonusValue.isVisible = false
            groupSecondBonus.isVisible = false
        }


        // Styling from here on applies to every outcome. The cover is 262dp wide and at least
        // 184dp tall.
        ivCover.apply {
            updateSize(width = 262.dp<Int>())
            minimumHeight = 184.dp<Int>()
        }


        // The result icon is 146dp square. Its bottom margin of -74dp, just over half its height,
        // lets views anchored to its bottom edge reach up into it.
        ivResult.apply {
            updateDimensions(146.dp<Int>(), 146.dp<Int>())
            updateMargins(bottom = (-74).dp<Int>())
        }


        tvResultMessage.apply {
            // Under "ph" the text uses the skin's primary text colour and the bundled primary
            // font. Other themes keep their current font and only change its weight.
            if (ThemeManager.currentTheme() == "ph") {
                setTextColorByNameSkin(addAppearanceSuffix("ph_primary_text"))
                val typeface = ResourcesCompat.getFont(context, R.font.primary)
                // Typeface.create with a weight exists only from API 28. The value 600 asks for a
                // semi-bold weight, and older versions fall back to the BOLD style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                setTextColorByNameSkin("mission_center_primary_text_color")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // No local typeface is declared in this branch, so typeface means the view's
                    // own current typeface, and only its weight changes.
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(null, Typeface.BOLD)
                }

            }

            // 40dp of padding on each side narrows the text area inside the view.
            setPadding(
                40.dp<Int>(), 0, 40.dp<Int>(), 0
            )

            // The dp value is applied in pixels, so the size follows screen density but ignores
            // the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        }


        // Both amount icons are made 16dp square in every outcome, including the outcomes where
        // they are hidden.
        ivFirstBonusIcon.updateDimensions(16.dp<Int>(), 16.dp<Int>())
        ivSecondBonusIcon.updateDimensions(16.dp<Int>(), 16.dp<Int>())
        // The first amount value gets the same weight rules as the message text. A 4dp left margin
        // separates it from its icon.
        tvFirstBonusValue.apply {
            if (ThemeManager.currentTheme() == "ph") {
                val typeface = ResourcesCompat.getFont(context, R.font.primary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }

            updateMargins(left = 4.dp<Int>())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        }


        // The second value is styled like the first, with an extra 20dp bottom margin. This margin
        // is set after the branch-specific margins above.
        tvSecondBonusValue.apply {
            if (ThemeManager.currentTheme() == "ph") {
                val typeface = ResourcesCompat.getFont(context, R.font.primary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }
            updateMargins(left = 4.dp<Int>(), bottom = 20.dp<Int>())

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        }

        // The subtitle view is fixed at 14dp wide, with 2dp on each side and 14dp text.
        tvSubtitle.apply {
            updateSize(width = 14.dp<Int>())
            updateMargins(left = 2.dp<Int>(), right = 2.dp<Int>())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())


        }


        // The button is 32dp tall, and its 16dp corner radius is half of that, so the ends are
        // fully rounded.
        btnClose.apply {
            updateSize(height = 32.dp<Int>())
            updateMargins(bottom = 16.dp<Int>())
            val shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, 16.dp<Float>())
                .build()
            setShapeAppearanceModel(shapeAppearanceModel)
            // A tap records the click and then dismisses, which in turn reaches onDismiss.
            setOnClickListener {
                onCloseClick(it)
            }
            // LEFT_RIGHT draws the first colour at the left edge. Under "ph" the first colour is
            // the key ending in "right". A colour that is not found falls back to 0, which is
            // transparent.
            val gradientDrawable = GradientDrawable().apply {
                orientation =
                    GradientDrawable.Orientation.LEFT_RIGHT
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16.dp<Float>()
                colors = if (ThemeManager.currentTheme() == "ph") {
                    intArrayOf(
                        context.getColorByNameSkin(addSkinColorSuffix("mission_center_main_card_border_right")) ?: 0,
                        context.getColorByNameSkin(addSkinColorSuffix("mission_center_main_card_border_left")) ?: 0
                    )
                } else {
                    intArrayOf(
                        context.getColorByNameSkin(addSkinColorSuffix("points_mall_btn_gradient_left")) ?: 0,
                        context.getColorByNameSkin(addSkinColorSuffix("points_mall_btn_gradient_right")) ?: 0
                    )
                }
            }
            // The gradient is set as the background after the shape model. Its own 16dp radius
            // matches the shape's corners.
            background = gradientDrawable
        }
        btnConfirm.apply {
            if (ThemeManager.currentTheme() == "ph") {
                val typeface = ResourcesCompat.getFont(context, R.font.primary)
                // The "ph" theme asks for weight 590, slightly lighter than the 600 used
                // elsewhere. Below API 28 the font is simply bold.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 590, false))
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(typeface, 600, false))
                } else {
                    setTypeface(null, Typeface.BOLD)
                }
            }
            // A minimum width of 120dp keeps short labels from shrinking the button. Only 6dp of
            // horizontal padding is set.
            minimumWidth = 120.dp<Int>()
            setPadding(6.dp<Int>(), 0, 6.dp<Int>(), 0)

            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())


        }
    }



    /**
     * The click is recorded on the tapped view before the dialog is dismissed.
     */
    private fun onCloseClick(view: View) {
        view.track()
        dismiss()
    }

    /**
     * The caller's callback runs after the base dismissal handling. This happens both for the
     * close button and for any other way the dialog is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback.invoke()
    }


    /**
     * Fetches the cover drawable and then switches to the main thread for all view changes. Under
     * the "ph" theme at night it sets a rounded skin-colour background; otherwise it displays the
     * failure image, with a placeholder resource found by name.
     */
    private class FailedCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        /**
         * The drawable is fetched in whatever coroutine context load is called from. Only the view
         * updates are moved to Dispatchers.Main.
         */
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                // The "ph" skin at night uses a plain rounded background instead of the online image
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // Density times 18 converts 18dp to pixels. For example, at density 3.0
                        // the radius is 54px.
                        cornerRadius = DensityUtils.density() * 18
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_failed"),
                        placeholderResourceId = view.context?.let {
                            ResourceUtils.getResourceId(
                                it,
                                "drawable",
                                "bg_dialog_failed"
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Follows the same steps as FailedCoverLoader, but outside "ph" night it displays the common
     * cover image without a placeholder.
     */
    private class CommonCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = DensityUtils.density() * 18
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                    )
                }
            }
        }
    }

    /**
     * Behaves the same as CommonCoverLoader in every step: the same cover fetch, the same 18dp
     * night background and the same common image.
     */
    private class SecondCommonCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = DensityUtils.density() * 18
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                    )
                }
            }
        }
    }

    /**
     * Takes a drawable that is already loaded and applies it without switching threads, so apply
     * must be called on the main thread. Its night background uses a 20dp radius instead of 18dp.
     */
    private class LargeRadiusCoverApplier(
        private val view: ShapeableImageView,
        private val drawable: Drawable,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun apply() {
            view.setImageDrawable(drawable)
            if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                view.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = DensityUtils.density() * 20
                    setColor(
                        ResourceUtils.getColorByName(
                            dialog.requireContext(),
                            "ph_blue_tab_bg_night".addSkinColorSuffix()
                        ) ?: 0
                    )
                }
            } else {
                // Outside "ph" night the common cover image is displayed by URL, on top of the
                // drawable set just above.
                view.display(
                    url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                )
            }
        }
    }
}
