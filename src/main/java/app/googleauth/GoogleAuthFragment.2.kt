/*
 * Builds a screen for binding and using Google sign-in. All sizes, colours, images and fonts are
 * set in code, scaled by display density and chosen by the current theme and night appearance.
 * applyChanges inflates the binding, styles it through setStyle, attaches the view model and
 * handler, and then sets the content view. It then observes user info. Each emission reads the
 * view model's current config and uses it to show or hide sections, fill in texts and wire clicks
 * to view-model actions. Styling runs once per inflate, while the config-driven pass runs again on
 * every user-info emission.
 */
package app.googleauth

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import app.appearance.ThemeManager
import base.BaseFragment
import app.databinding.FragmentBindGoogleAuthBinding
import app.font.FontLoader
import app.image.RoundedTransform
import res.FontResources
import display.DensityUtils
import fx.ImageLoader
import ext.getColorByName
import ext.setSkinBackground
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName
import ext.updateSize
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

/**
 * Keeps no view state of its own. Each applyChanges call inflates a new binding, and all later
 * updates go to that binding through the observer's closure.
 */
class GoogleAuthFragment : BaseFragment() {
    /**
     * Scoped to this fragment by the viewModels delegate, so it survives re-inflation inside
     * applyChanges. Both the binding and EventHandler read it.
     */
    private val mVm by viewModels<GoogleAuthViewModel>()

    /**
     * Gives the generated binding its vm and handler variables so layout expressions can reach
     * them. It must run before setContentView so the first drawn frame already has them.
     */
    private fun bindVar(vb: FragmentBindGoogleAuthBinding) {
        vb.vm = mVm
        vb.handler = EventHandler()
    }

    // Scales a design size to whole pixels; positive sizes below one pixel become one pixel.
    private fun dpInt(value: Float): Int {
        val px = DensityUtils.density() * value
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Same clamp as the Float version, for half-step sizes such as 96.5. With density 3, 96.5
     * gives 289.5, which roundToInt rounds to 290. With density 1.5 it gives 144.75, which becomes
     * 145.
     */
    private fun dpInt(value: Double): Int {
        val px = DensityUtils.density() * value
        return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
    }

    /**
     * Has no rounding and no one-pixel floor, so fractional pixels remain. It is used for corner
     * radii and for text sizes passed in pixel units.
     */
    private fun dpFloat(value: Float): Float = DensityUtils.density() * value

    /**
     * Sets every size, margin, background, image and text style from scratch. Nothing here depends
     * on user info or config, so it only has to run once per inflated binding.
     */
    fun setStyle(vb: FragmentBindGoogleAuthBinding) {
        vb.root.apply {
            // Only the "ph" theme takes its background from the skin resource named by both
            // suffixes. Every other theme gets one fixed colour.
            if (ThemeManager.currentTheme() == "ph") {
                setSkinBackground(addSkinColorSuffix(addAppearanceSuffix("home_main_bg")))
            } else {
                setBackgroundColor(0xFFF6F7F8.toInt())
            }
        }
        vb.ivStepOneBg.apply {
            // Picks the image name in three ways. Under "ph" at night it uses the name passed
            // through both suffix helpers. Under "ph" in daytime it uses the fixed "_day" name.
            // Under any other theme it uses the plain name.
            ImageLoader.loadImage(
                this,
                if (ThemeManager.currentTheme() == "ph") {
                    if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        OnlineResourceManager.staticGoogleAuth(addSkinColorSuffix(addAppearanceSuffix("ic_step_01_bg")))
                    } else {
                        OnlineResourceManager.staticGoogleAuth("ic_step_01_bg_day")
                    }
                } else {
                    OnlineResourceManager.staticGoogleAuth("ic_step_01_bg")
                }
            )
            // At density 2.75 this gives 32 × 2.75 = 88 by 28 × 2.75 = 77 pixels.
            setSize(dpInt(32f), dpInt(28f))
            setMargins(dpInt(4f), dpInt(18f))
        }
        vb.viewStepOneTop.apply {
            setSize(dpInt(3f), dpInt(64f))
            setMargins(top = dpInt(4f))
            // GradientDrawable corner radii come in top-left, top-right, bottom-right, bottom-left
            // order as x/y pairs. Rounding only the first four values rounds the top ends and
            // leaves the bottom square.
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(0xFF857BFF.toInt())
                setCornerRadii(floatArrayOf(dpFloat(6f), dpFloat(6f), dpFloat(6f), dpFloat(6f), 0f, 0f, 0f, 0f))
            }
        }
        // Mirrors the bar above. Only the last four radii are set, so the bottom ends are rounded
        // and this bar can sit flush under its top half.
        vb.viewStepOneBottom.apply {
            setSize(dpInt(3f), dpInt(64f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(0xFF3ABB53.toInt())
                setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, dpFloat(6f), dpFloat(6f), dpFloat(6f), dpFloat(6f)))
            }
        }
        vb.ivStepTwoBg.apply {
            ImageLoader.loadImage(
                this,
                if (ThemeManager.currentTheme() == "ph") {
                    if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        OnlineResourceManager.staticGoogleAuth(addSkinColorSuffix(addAppearanceSuffix("ic_step_02_bg")))
                    } else {
                        OnlineResourceManager.staticGoogleAuth("ic_step_02_bg_day")
                    }
                } else {
                    OnlineResourceManager.staticGoogleAuth("ic_step_02_bg")
                }
            )
            setSize(dpInt(32f), dpInt(28f))
            setMargins(top = dpInt(4f))
        }
        vb.viewStepTwoTop.apply {
            // Uses the Double overload because 96.5 is not a whole design unit. Rounding happens
            // after scaling, so the result is not just 96 or 97 times the density.
            setSize(dpInt(3f), dpInt(96.5))
            setMargins(top = dpInt(4f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(0xFF3ABB53.toInt())
                setCornerRadii(floatArrayOf(dpFloat(6f), dpFloat(6f), dpFloat(6f), dpFloat(6f), 0f, 0f, 0f, 0f))
            }
        }
        vb.viewStepTwoBottom.apply {
            setSize(dpInt(3f), dpInt(96.5))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(0xFFFFA734.toInt())
                setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, dpFloat(6f), dpFloat(6f), dpFloat(6f), dpFloat(6f)))
            }
        }
        vb.ivStepThreeBg.apply {
            ImageLoader.loadImage(
                this,
                if (ThemeManager.currentTheme() == "ph") {
                    if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        OnlineResourceManager.staticGoogleAuth(addSkinColorSuffix(addAppearanceSuffix("ic_step_03_bg")))
                    } else {
                        OnlineResourceManager.staticGoogleAuth("ic_step_03_bg_day")
                    }
                } else {
                    OnlineResourceManager.staticGoogleAuth("ic_step_03_bg")
                }
            )
            setSize(dpInt(32f), dpInt(28f))
            setMargins(top = dpInt(4f))
        }
        vb.layoutInstallCard.apply {
            updateSize(height = dpInt(152f))
            setMargins(dpInt(4f), dpInt(12f), dpInt(12f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        // A skin colour name that does not resolve yields null, and the card then
                        // falls back to transparent instead of failing.
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))) ?: Color.TRANSPARENT
                    } else {
                        Color.WHITE
                    }
                )
                setCornerRadius(dpFloat(12f))
            }
        }
        vb.layoutInstallHeader.apply {
            updateSize(height = dpInt(32f))
            setMargins(dpInt(4f), dpInt(4f), dpInt(4f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_card_no_bg"))) ?: Color.TRANSPARENT
                    } else {
                        0xFFF8FAFF.toInt()
                    }
                )
                setCornerRadius(dpFloat(8f))
            }
        }
        vb.ivInstall.apply {
            ImageLoader.loadImage(this, OnlineResourceManager.staticGoogleAuth("ic_install"))
            setSize(dpInt(24f), dpInt(24f))
            setMargins(start = dpInt(8f))
        }

        vb.tvInstall.apply {
            setMargins(start = dpInt(6f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            // Under "ph" the bold base is the app's default font resource. Other themes make the
            // view's current typeface heavier instead.
            if (ThemeManager.currentTheme() == "ph") {
                val d = ResourcesCompat.getFont(context, FontResources.defaultFont)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Typeface.create with a numeric weight exists only from API 28. Older devices
                    // fall back to the plain bold style, so the exact weight is lost there.
                    typeface = Typeface.create(d, 510, false)
                } else {
                    setTypeface(d, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Uses the view's current typeface as the base, so any font set earlier from
                    // XML is kept and only its weight changes.
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            // Pixel units skip the system font-scale setting. The size follows display density
            // only, because dpFloat has already scaled it.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        }
        vb.tvStepOne.apply {
            setTextColor(0xFFFFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.tvStepTwo.apply {
            setTextColor(0xFFFFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.tvStepThree.apply {
            setTextColor(0xFFFFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.ivGoogleAuth.apply {
            ImageLoader.loadImage(this, OnlineResourceManager.staticGoogleAuth("ic_google_auth"))
            setSize(dpInt(32f), dpInt(32f))
            setMargins(dpInt(12f), dpInt(12f))
        }
        vb.tvGoogleAuth.apply {
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            setMargins(start = dpInt(6f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.ivGoogleButton.apply {
            ImageLoader.loadImage(
                this,
                OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_google_btn")),
                options = RoundedTransform(dpInt(6f))
            )
            setSize(dpInt(167f), dpInt(40f))
            setMargins(top = dpInt(12f))
        }

        vb.ivGoogle.apply {
            ImageLoader.loadImage(
                this,
                OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_google"))
            )
            setSize(dpInt(24f), dpInt(24f))
        }
        vb.tvGoogle.apply {
            setMargins(start = dpInt(4f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.layoutConstraintCard.apply {
            updateSize(height = dpInt(217f))
            setMargins(top = dpInt(17f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))) ?: Color.TRANSPARENT
                    } else {
                        Color.WHITE
                    }
                )
                setCornerRadius(dpFloat(12f))
            }
        }
        vb.layoutConstraintHeader.apply {
            updateSize(height = dpInt(32f))
            setMargins(dpInt(4f), dpInt(4f), dpInt(4f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_card_no_bg"))) ?: Color.TRANSPARENT
                    } else {
                        0xFFF6FDFB.toInt()
                    }
                )
                setCornerRadius(dpFloat(8f))
            }
        }
        vb.ivConstraint.apply {
            ImageLoader.loadImage(this, OnlineResourceManager.staticGoogleAuth("ic_constraint"))
            setSize(dpInt(24f), dpInt(24f))
            setMargins(start = dpInt(8f))
        }
        vb.tvConstraint.apply {
            setMargins(start = dpInt(6f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            if (ThemeManager.currentTheme() == "ph") {
                val d = ResourcesCompat.getFont(context, FontResources.defaultFont)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(d, 510, false)
                } else {
                    setTypeface(d, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        }
        // Only sized and positioned here. This method loads no image into it.
        vb.ivSquareImage.apply {
            setSize(dpInt(100f), dpInt(100f))
            setMargins(dpInt(16f), dpInt(12f))
        }
        vb.layoutCopyBox.apply {
            updateSize(height = dpInt(36f))
            setMargins(start = dpInt(12f), end = dpInt(12f), bottom = dpInt(20f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_card_no_bg"))) ?: Color.TRANSPARENT
                    } else {
                        0xFFF6FDFB.toInt()
                    }
                )
                setCornerRadius(dpFloat(4f))
            }
        }
        vb.tvCopyText.apply {
            setMargins(start = dpInt(12f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.ivCopy.apply {
            ImageLoader.loadImage(this, OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_copy")))
            setSize(dpInt(12f), dpInt(12f))
            setMargins(end = dpInt(12f))
        }
        vb.layoutPasswordCard.apply {
            updateSize(height = dpInt(200f))
            setMargins(top = dpInt(12f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_game_card_bg"))) ?: Color.TRANSPARENT
                    } else {
                        Color.WHITE
                    }
                )
                setCornerRadius(dpFloat(12f))
            }
        }
        vb.layoutPasswordHeader.apply {
            updateSize(height = dpInt(32f))
            setMargins(dpInt(4f), dpInt(4f), dpInt(4f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        vb.root.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_card_no_bg"))) ?: Color.TRANSPARENT
                    } else {
                        0xFFFDFBF6.toInt()
                    }
                )
                setCornerRadius(dpFloat(8f))
            }
        }
        vb.ivLoginPassword.apply {
            ImageLoader.loadImage(this, OnlineResourceManager.staticGoogleAuth("ic_login_password"))
            setSize(dpInt(24f), dpInt(24f))
            setMargins(start = dpInt(8f))
        }
        vb.tvLoginPasswordTip.apply {
            setMargins(dpInt(12f), dpInt(12f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        }
        vb.layoutBoxOne.apply {
            setMargins(top = dpInt(8f), end = dpInt(12f))
            updateSize(height = dpInt(36f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(dpFloat(4f))
                // The "ph" border colour is resolved by name with the appearance suffix only, not
                // the skin colour suffix, so it changes with day and night but not with skin
                // colour.
                val strokeColor = if (ThemeManager.currentTheme() == "ph") {
                    vb.root.context.getColorByName(addAppearanceSuffix("ph_all_item_divider")) ?: Color.TRANSPARENT
                } else {
                    0xFFE7ECF7.toInt()
                }
                // Stroke width goes through dpInt, so it never rounds down to zero on low-density
                // screens.
                setStroke(dpInt(1f), strokeColor)
            }
        }
        vb.tvBoxLabel.apply {
            setMargins(top = dpInt(16f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(12f))
        }
        vb.layoutBoxTwo.apply {
            setMargins(top = dpInt(8f), end = dpInt(12f))
            updateSize(height = dpInt(36f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(dpFloat(4f))
                val strokeColor = if (ThemeManager.currentTheme() == "ph") {
                    vb.root.context.getColorByName(addAppearanceSuffix("ph_all_item_divider")) ?: Color.TRANSPARENT
                } else {
                    0xFFE7ECF7.toInt()
                }
                setStroke(dpInt(1f), strokeColor)
            }
        }
        vb.tvLoginPassword.apply {
            setMargins(start = dpInt(6f))
            setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            if (ThemeManager.currentTheme() == "ph") {
                val d = ResourcesCompat.getFont(context, FontResources.defaultFont)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(d, 510, false)
                } else {
                    setTypeface(d, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        }
        vb.tvHighlight.apply {
            setMargins(end = dpInt(10f))
            // The colour name takes both the skin colour suffix and the appearance suffix. Its
            // text colour is later replaced in the observer when a domain is bound.
            setTextColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
            if (ThemeManager.currentTheme() == "ph") {
                val d = ResourcesCompat.getFont(context, FontResources.defaultFont)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(d, 510, false)
                } else {
                    setTypeface(d, Typeface.BOLD)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Non-"ph" themes use weight 500 here, lighter than the 600 used for the other
                    // heading texts.
                    typeface = Typeface.create(typeface, 500, false)
                } else {
                    setTypeface(typeface, Typeface.BOLD)
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
        }
        vb.tvValueOne.apply {
            setMargins(start = dpInt(8f), end = dpInt(8f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
            // Only "ph" at night gets white digits. Every other theme and appearance gets black.
            setTextColor(
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    Color.WHITE
                } else {
                    Color.BLACK
                }
            )
        }
        vb.tvValueTwo.apply {
            setMargins(start = dpInt(8f), end = dpInt(8f))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(14f))
            setTextColor(
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    Color.WHITE
                } else {
                    Color.BLACK
                }
            )
        }
        vb.viewGradientHeader.apply {
            updateSize(height = dpInt(122f))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
                // Both colours share the same grey, and the alpha falls to zero from top to
                // bottom. The result is a tint that fades into whatever is behind it.
                setColors(intArrayOf(Color.parseColor("#29BCBCBC"), Color.parseColor("#00BCBCBC")))
                setCornerRadii(floatArrayOf(dpFloat(8f), dpFloat(8f), dpFloat(8f), dpFloat(8f), 0f, 0f, 0f, 0f))
            }
        }

        vb.viewTabBackground.apply {
            setMargins(dpInt(1f), dpInt(1f), dpInt(1f))

            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        // This colour is resolved through ThemeManager.context, not through the
                        // binding's context as the other cards do.
                        ThemeManager.context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))) ?: Color.TRANSPARENT
                    } else {
                        Color.WHITE
                    }
                )
                setCornerRadii(floatArrayOf(dpFloat(8f), dpFloat(8f), dpFloat(8f), dpFloat(8f), 0f, 0f, 0f, 0f))
            }
        }

        vb.ivLongButton.apply {
            ImageLoader.loadImage(
                this,
                OnlineResourceManager.staticGoogleAuth(addSkinColorSuffixWithNoFilter("ic_long_btn")),
                options = RoundedTransform(dpInt(6f))
            )
            // Only the height is fixed. The width comes from the start and end margins and the
            // layout.
            updateSize(height = dpInt(48f))
            setMargins(start = dpInt(24f), top = dpInt(20f), end = dpInt(24f))
        }
        vb.tvLongButton.apply {
            setTextColor(0xFFFFFFFF.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16f))
        }
    }

    private fun eventInit() {
        mVm.refreshUserInfo()
    }

    /**
     * Evaluated once, when the fragment object is constructed, not each time applyChanges runs.
     */
    val copyDrawable = "ic_copy".skinDrawable()

    /**
     * The steps run in order: inflate a new binding, style it, bind its variables, show it, and
     * then request user info. The observer below is registered only after the first refresh
     * request has been made.
     */
    override fun applyChanges() {
        val vb = FragmentBindGoogleAuthBinding.inflate(layoutInflater)
        setStyle(vb)
        bindVar(vb)
        setContentView(vb)
        eventInit()

        // Computed once for this inflate. A theme or appearance change while this binding is shown
        // does not update texts that use it.
        val noNightTextColor = if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
            Color.WHITE
        } else {
            Color.BLACK
        }
        mVm.userInfo.observe(this) {
        }
        // Each emission reads mVm.config.value at that moment. If config is still null, the whole
        // update is skipped, and a later config change alone does not rerun it. Only a new
        // user-info emission does that.
        mVm.userInfo.observe(this) { it ->
            val config = mVm.config.value
            if (config != null) {
                vb.tvStepOne.apply {
                    setTextColor(config.getColorBonus())
                    // The texts and typefaces are assigned only when the visibleOrGone call yields
                    // true. Steps one and two need bonus shown without refund, and step three
                    // needs both. So step three is never shown together with steps one and two.
                    if (visibleOrGone(config.showBonus() && !config.showRefund())) {
                        typeface = FontLoader.load(vb.root.context, config.getFontResName())
                        text = config.firstBonus()
                    }
                }
                vb.tvStepTwo.apply {
                    setTextColor(config.getColorBonus())
                    if (visibleOrGone(config.showBonus() && !config.showRefund())) {
                        typeface = FontLoader.load(vb.root.context, config.getFontResName())
                        text = config.secondBonus()
                    }
                }
                vb.tvStepThree.apply {
                    setTextColor(config.getColorBonus())
                    if (visibleOrGone(config.showBonus() && config.showRefund())) {
                        typeface = FontLoader.load(vb.root.context, config.getFontResName())
                        text = config.refundBonus()
                    }
                }
                if (config.showLogo()) {
                    vb.ivGoogleAuth.apply {
                        // The icon URL comes from user info and may be null when user info or its
                        // Google auth part is absent.
                        ImageLoader.loadImage(vb.ivGoogleAuth, it?.getGoogleAuthInfo()?.getIcon(), false)
                        setOnClickListener {
                            mVm.authGoogleLogin(0)
                        }
                    }
                    vb.tvGoogleAuth.apply {
                        text = "Login"
                        typeface = FontLoader.load(context, config.getFontResName())
                        setOnClickListener {
                            mVm.authGoogleLogin(0)
                        }
                        setTextColor(noNightTextColor)
                    }

                    // With no user info this defaults to 0. The same value is captured by both the
                    // button and the long-button click handlers below, so they stay consistent
                    // until the next emission.
                    val bindTypeValue = it?.getGoogleAuthInfo()?.getBindType() ?: 0
                    vb.ivGoogleButton.apply {
                        setOnClickListener {
                            mVm.authGoogleLogin(bindTypeValue)
                        }
                    }
                    // Falls back to an empty label when the user name or any object before it in
                    // the chain is null.
                    val tX = it?.getGoogleAuthInfo()?.getUserName() ?: ""

                    vb.ivLongButton.apply {
                        setOnClickListener {
                            // Only a bind type of 1 opens the change-login dialog. Any other
                            // value, including the default 0, opens the unbind dialog, and the
                            // text below follows the same split.
                            if (bindTypeValue == 1) {
                                mVm.googleChangeLoginDialog()
                            } else {
                                mVm.googleUnbindDialog()
                            }
                        }
                    }
                    vb.tvLongButton.apply {
                        text = if (bindTypeValue == 1) {
                            "Login"
                        } else {
                            "Unbind"
                        }
                    }
                    vb.tvBoxLabel.apply {
                        text = tX
                        visibility = View.VISIBLE
                    }
                    // Restores the header height in case an earlier emission with showLogo false
                    // collapsed it to zero.
                    vb.layoutInstallHeader.updateSize(height = dpInt(32f))
                } else {
                    vb.ivGoogleAuth.apply {
                        setOnClickListener {
                            mVm.authGoogleLogin(0)
                        }
                    }
                    vb.tvGoogleAuth.apply {
                        setOnClickListener {
                            mVm.authGoogleLogin(0)
                        }
                    }
                    // Collapses the header by height rather than visibility. This matters because
                    // visibility is set again from showGame at the end of this pass.
                    vb.layoutInstallHeader.updateSize(height = 0)
                    // INVISIBLE keeps the label's space in the layout, so the views around it do
                    // not move.
                    vb.tvBoxLabel.setVisibility(View.INVISIBLE)
                }

                // The domain section is hidden with GONE when it is not bound. Nothing in this
                // observer makes it visible again on a later emission.
                if (config.isBindDomain()) {
                    val dFont = config.getFontResName()
                    // Falls back to 0, which as an ARGB int is fully transparent.
                    val elementColor = vb.root.context.getColorByName(vb.root.context.skinColorResName("ic_ph_copy_rl_copy")) ?: 0


                    vb.tvConstraint.apply {
                        typeface = FontLoader.load(vb.root.context, dFont)
                        text = it?.getGoogleAuthInfo()?.getDomain() ?: ""
                    }
                    vb.tvHighlight.apply {
                        typeface = FontLoader.load(vb.root.context, dFont)
                        setTextColor(elementColor)
                        val domain = it?.getGoogleAuthInfo()?.getDomain() ?: ""
                        // The slash is appended even when the domain is missing, so an absent
                        // domain shows just "/". A domain "abc" shows "abc/".
                        text = "$domain/"
                    }
                    vb.tvCopyText.apply {
                        text = it?.getGoogleAuthInfo()?.getIp() ?: ""
                    }
                } else {
                    vb.layoutDomain.setVisibility(View.GONE)
                }

                // The install icon's click handler is attached whatever visibility config gives
                // it.
                vb.ivInstall.setVisibility(config.showInstall().asViewVisibility())
                vb.ivInstall?.setOnClickListener {
                    mVm.downloadGoogle()
                }
                vb.ivCopy.apply {
                    setOnClickListener {
                        // Copies whatever the copy-text view shows at the moment of the click, not
                        // the IP value read when this emission ran.
                        vb.tvCopyText.text.copy2Shear(vb.root.context)
                    }
                }
                vb.layoutPasswordCard.visibleOrGone(config.showAddEmail()).apply {
                    setOnClickListener {
                        mVm.bindEmail()
                    }
                }
                // When showPD is true, the first field shows a fixed literal and the second field
                // shows the password. Otherwise the password moves into the first field and the
                // second field is hidden.
                if (config.showPD()) {
                    vb.tvValueOne.text = "\u0031\u0032\u0033\u0034\u0035\u0036"
                    vb.tvValueTwo.apply {
                        visibility = View.VISIBLE
                        text = it?.getGoogleAuthInfo()?.getPassword() ?: ""
                    }
                } else {
                    vb.tvValueOne.text = it?.getGoogleAuthInfo()?.getPassword() ?: ""
                    vb.tvValueTwo.apply {
                        visibility = View.GONE
                    }
                }
                // Tapping the third step's image toggles the second value field. Only VISIBLE
                // becomes GONE, and any other state, including INVISIBLE, becomes VISIBLE.
                vb.ivStepThreeBg.setOnClickListener {
                    vb.tvValueTwo.apply {
                        visibility = if (visibility == View.VISIBLE) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the header row's layout unchanged when the icon
                // is hidden.
                vb.ivConstraint.visibility = if (config.showOpenUrl()) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                vb.layoutPasswordHeader.apply {
                    if (config.showOpenUrl()) {
                        // The explicit underscore keeps `it` bound to the observed user info
                        // instead of the clicked view, so the domain is read from user info at
                        // click time.
                        setOnClickListener { _ ->
                            val concat = it?.getGoogleAuthInfo()?.getDomain()?.concat("/") ?: ""
                            mVm.openUrl(concat)
                        }
                    } else {
                        // Replaces any open-URL handler left by an earlier emission, so the header
                        // stops opening the link once showOpenUrl turns false.
                        setOnClickListener {

                        }
                    }
                }
                // These visibility calls run last in each pass. Their results apply on top of any
                // height or visibility changes made earlier for the same views, including the
                // install header.
                vb.viewGradientHeader.visibleOrGone(config.showMarqueeBackground())
                vb.layoutCopyBox.visibleOrGone(config.showUrlBackground())
                vb.viewStepTwoBottom.visibleOrGone(config.showPassword())

                // The yellow segment is shown only when showLoginYellow is true and showLoginGreen
                // is false.
                vb.viewStepTwoTop.visibleOrGone(config.showLoginYellow() && !config.showLoginGreen())
                vb.viewStepOneTop.visibleOrGone(config.showLeft())
                vb.viewStepOneBottom.visibleOrGone(config.showRight())
                vb.layoutInstallHeader.visibleOrGone(config.showGame())
                vb.layoutInstallCard.visibleOrGone(config.showProxy())
            }

        }
        // Runs on every applyChanges call, after the observers are registered.
        this@GoogleAuthFragment.hideKeyBoard()
        // Together with the call in eventInit, this requests user info twice per applyChanges.
        // Each result reaches the observer registered above.
        mVm.refreshUserInfo()
    }

    /**
     * An inner class, so each instance reaches the enclosing fragment's view model. bindVar passes
     * a new instance to the binding on each inflate, and its methods only forward to the matching
     * view-model calls.
     */
    inner class EventHandler {
        fun openCopy() {
            mVm.openCopy()
        }

        fun requery() {
            mVm.requery()
        }
    }

    companion object
}
