/*
 * Lets the user edit a receiver name, phone number and address kept in PointMallInfoSP. onCreate
 * sets the content view, shows a message dialog whose confirm listener finishes the activity,
 * styles every view, fills the fields from stored values, and only then attaches text watchers.
 * updateFormState alone decides whether saving is allowed. It runs once after filling and again
 * after each edit, enabling btnSave and tvSave only when all three fields hold non-blank text,
 * then redraws the button through applyButtonStyle. Save writes the three texts back, returns
 * RESULT_OK and finishes; colours branch on the theme name "ph" and on the NIGHT or DAY appearance
 * style.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.ReceiveInfoBinding
import delegate.LazyBinding
import delegate.getValue
import dialog.MessageDialog
import math.NumberRounding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.IdResources
import wm.StringRes
import display.DensityUtils
import yj.ColorResolver
import yj.FragmentUtils
import yj.LayoutParamsHelper

class MelnoVikReceiveInformationActivity : BaseActivity() {
    /**
     * The factory call runs inside the LazyBinding delegate; its first read is
     * setContentView(binding.root) in onCreate, and every later step reuses the same binding
     * object.
     */
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ReceiveInfoBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Content is laid out beneath a transparent status bar, and dark status-bar icons are
     * requested only in the DAY style, which is when the root gets a fixed non-night background;
     * in other styles the icons stay light.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(
            AppearanceManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        showMessageDialog()
        val b = binding
        // Order matters: applyStyle disables the save views before fillSavedInfo re-evaluates
        // them, and setupListeners comes last so that filling the fields does not fire the
        // watchers.
        applyStyle(b)
        fillSavedInfo(b)
        setupListeners(b)
    }

    /**
     * A new MessageDialog is built on every call, but when a fragment with the same tag is already
     * registered, for example one restored by the fragment manager after recreation, that one is
     * shown and the new instance is never committed.
     */
    private fun showMessageDialog() {
        val dialog = MessageDialog.create(
            getString(StringRes.wa),
            cancelable = false,
            canceledOnTouchOutside = false,
        )
        val containerId = IdResources.sw
        val tag = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // Reuse a dialog that is already attached under the same tag
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialog
        if (existing != null) {
            FragmentUtils.defaultCommit(fragmentManager, existing, tag, false, null) { show(existing) }
        } else {
            FragmentUtils.defaultCommit(fragmentManager, dialog, tag, false, null) { add(containerId, dialog, tag) }
        }
        (existing ?: dialog).setOnConfirmListener {
            finish()
        }
    }

    /**
     * Sets sizes, margins, text sizes and colours of all views once. The save views are disabled
     * first, so the tvSave block at the end always takes its disabled branch; the real enabled
     * state comes later from updateFormState.
     */
    private fun applyStyle(binding: ReceiveInfoBinding): Unit = with(binding) {
        btnSave.isEnabled = false
        tvSave.isEnabled = false

        root.let { view ->
            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                // The night colour name gets the appearance suffix first and the skin-colour
                // suffix on top of it; every other style uses one fixed colour.
                val colorKey = addSkinColorSuffix(addAppearanceSuffix("home_main_bg"))
                ColorResolver.setSkinBackground(view, colorKey)
            } else {
                view.setBackgroundColor(Color.parseColor("#F6F7F8"))
            }
        }
        tvNameLabel.let { tv ->
            if (AppearanceManager.currentTheme() == "ph") {
                val colorKey = addAppearanceSuffix("ph_primary_text")
                ColorResolver.setTextColorByName(tv, colorKey)
            } else {
                tv.setTextColor(Color.parseColor("#CC000000"))
            }
            LayoutParamsHelper.setMargins(tv, left = 24.dp<Int>(), top = 24.dp<Int>())
            // Text sizes are given in pixels converted from dp, so they follow screen density but
            // not the user's font-scale setting; at density 3, 14dp gives 42px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        // The three input blocks are copies of one recipe (fixed height, 24dp side margins, 12dp
        // left padding, 8dp rounded box with a 1dp border, theme-dependent colours), so a change
        // to one usually has to be repeated in the other two.
        etReceiveName.let { et ->
            LayoutParamsHelper.setSize(et, height = 44.dp<Int>())
            LayoutParamsHelper.setMargins(et, left = 24.dp<Int>(), top = 8.dp<Int>(), right = 24.dp<Int>())
            et.setPadding(12.dp<Int>(), 0, 0, 0)
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(et, addAppearanceSuffix("ph_primary_text"))
                ColorResolver.setSkinHintTextColor(et, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ColorResolver.setTextColorByName(et, "points_mall_primary_text_color")
                ColorResolver.setSkinHintTextColor(et, "points_mall_hint_text_lv_4")
            }
            et.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(
                    1.dp<Int>(),
                    if (AppearanceManager.currentTheme() == "ph") {
                        val colorKey = addAppearanceSuffix("ph_all_divider")
                        // A missing colour name falls back to 0, which as an ARGB colour is fully
                        // transparent, so the border simply disappears.
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_side_1_color") ?: 0
                    }
                )
                cornerRadius = 8.dp<Float>()
                setColor(
                    if (AppearanceManager.currentTheme() == "ph") {
                        // The fill name gets both suffixes, unlike the stroke name above, which
                        // only gets the appearance suffix.
                        val colorKey = addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_card_white_lv_1") ?: 0
                    }
                )
            }
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

        }
        tvPhoneLabel.let { tv ->
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(tv, addAppearanceSuffix("ph_primary_text"))
            } else {
                tv.setTextColor(Color.parseColor("#CC000000"))
            }
            // Only the top margin is passed here, unlike the name label, which also gets a 24dp
            // left margin.
            LayoutParamsHelper.setMargins(tv, top = 16.dp<Int>())
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        etPhoneNumber.let { et ->
            LayoutParamsHelper.setSize(et, height = 44.dp<Int>())
            LayoutParamsHelper.setMargins(et, left = 24.dp<Int>(), top = 8.dp<Int>(), right = 24.dp<Int>())
            et.setPadding(12.dp<Int>(), 0, 0, 0)
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(et, addAppearanceSuffix("ph_primary_text"))
                ColorResolver.setSkinHintTextColor(et, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ColorResolver.setTextColorByName(et, "points_mall_primary_text_color")
                ColorResolver.setSkinHintTextColor(et, "points_mall_hint_text_lv_4")
            }
            et.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(
                    1.dp<Int>(),
                    if (AppearanceManager.currentTheme() == "ph") {
                        val colorKey = addAppearanceSuffix("ph_all_divider")
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_side_1_color") ?: 0
                    }
                )
                cornerRadius = 8.dp<Float>()
                setColor(
                    if (AppearanceManager.currentTheme() == "ph") {
                        val colorKey = addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_card_white_lv_1") ?: 0
                    }
                )
            }
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

        }

        tvAddressLabel.let { tv ->
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(tv, addAppearanceSuffix("ph_primary_text"))
            } else {
                tv.setTextColor(Color.parseColor("#CC000000"))
            }
            LayoutParamsHelper.setMargins(tv, top = 16.dp<Int>())
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        etReceiveAddress.let { et ->
            LayoutParamsHelper.setSize(et, height = 113.dp<Int>())
            LayoutParamsHelper.setMargins(et, left = 24.dp<Int>(), top = 7.dp<Int>(), right = 24.dp<Int>())
            et.setPadding(12.dp<Int>(), 8.dp<Int>(), 12.dp<Int>(), 0)
            if (AppearanceManager.currentTheme() == "ph") {
                ColorResolver.setTextColorByName(et, addAppearanceSuffix("ph_primary_text"))
                ColorResolver.setSkinHintTextColor(et, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ColorResolver.setTextColorByName(et, "points_mall_primary_text_color")
                ColorResolver.setSkinHintTextColor(et, "points_mall_hint_text_lv_4")
            }
            et.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(
                    1.dp<Int>(),
                    if (AppearanceManager.currentTheme() == "ph") {
                        val colorKey = addAppearanceSuffix("ph_all_divider")
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_side_1_color") ?: 0
                    }
                )
                cornerRadius = 8.dp<Float>()
                setColor(
                    if (AppearanceManager.currentTheme() == "ph") {
                        val colorKey = addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                        ColorResolver.getColorByName(et.context, colorKey) ?: 0
                    } else {
                        ColorResolver.getColorByName(et.context, "points_mall_card_white_lv_1") ?: 0
                    }
                )
            }
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())

        }

        // The header strip is visible only under "ph", yet it is still sized and painted in every
        // theme.
        viewHeaderBg.let({ view ->
            LayoutParamsHelper.setSize(view, height = 101.dp<Int>())
            view.isVisible = AppearanceManager.currentTheme() == "ph"
            view.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded by 12dp.
                cornerRadii = floatArrayOf(
                    12.dp<Float>(),
                    12.dp<Float>(),
                    12.dp<Float>(),
                    12.dp<Float>(),
                    0f,
                    0f,
                    0f,
                    0f
                )
                setColor(
                    if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        val colorKey = addSkinColorSuffix("ph_blue_tab_bg_night")
                        ColorResolver.getColorByName(view.context, colorKey) ?: 0
                    } else {
                        Color.WHITE
                    }
                )
            }
        })

        tvSave.let { tv ->
            if (tv.isEnabled) {
                tv.setTextColor(Color.WHITE)
            } else {
                if (AppearanceManager.currentTheme() == "ph") {
                    ColorResolver.setTextColorByName(tv, addAppearanceSuffix("ph_tertiary_text"))
                } else {
                    ColorResolver.setTextColorByName(tv, "points_mall_can_not_buy_text")
                }
            }
        }
    }

    /**
     * Copies stored values into the fields. A blank stored value is skipped, so that field keeps
     * whatever it had after inflation.
     */
    private fun fillSavedInfo(binding: ReceiveInfoBinding): Unit = with(binding) {
        val sp = PointMallInfoSP()
        val name = sp.getReceiveName()
        if (name.isNotBlank()) {
            etReceiveName.setText(name)
        }
        val phone = sp.getReceivePhone()
        if (phone.isNotBlank()) {
            etPhoneNumber.setText(phone)
        }
        val address = sp.getReceiveAddress()
        if (address.isNotBlank()) {
            etReceiveAddress.setText(address)
        }
        // Needed because the watchers are not attached yet, so the setText calls above do not
        // re-evaluate the form; with all three values stored, the save button starts enabled.
        updateFormState(binding)
    }

    /**
     * Each watcher acts only in afterTextChanged, re-running the form check after every edit,
     * deletions included.
     */
    private fun setupListeners(binding: ReceiveInfoBinding): Unit = with(binding) {
        etReceiveName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateFormState(binding)
        })
        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateFormState(binding)
        })
        etReceiveAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateFormState(binding)
        })
        // The texts are saved exactly as typed, without trimming. A disabled view receives no
        // clicks, and updateFormState enables this button only when all three fields are
        // non-blank.
        btnSave.setOnClickListener {
            val sp = PointMallInfoSP()
            sp.saveReceiveName(etReceiveName.text.toString())
            sp.saveReceivePhone(etPhoneNumber.text.toString())
            sp.saveReceiveAddress(etReceiveAddress.text.toString())
            // The caller gets RESULT_OK only from this path; leaving through the dialog's confirm
            // finishes without setting a result here.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * isNotBlank treats whitespace-only text as empty: name "A", phone "   " and address "B" leave
     * both save views disabled. Both flags are set before applyButtonStyle, which reads isEnabled
     * to pick its colours.
     */
    private fun updateFormState(binding: ReceiveInfoBinding): Unit = with(binding) {
        val isComplete = etReceiveName.text.isNotBlank()
                && etPhoneNumber.text.isNotBlank()
                && etReceiveAddress.text.isNotBlank()
        btnSave.run { this.isEnabled = isComplete }
        tvSave.run { this.isEnabled = isComplete }
        applyButtonStyle(binding)
    }

    /**
     * The background is rebuilt from scratch on each call because its colours depend on the
     * current enabled state; the bottom margin is 46dp under "ph" and 24dp otherwise.
     */
    private fun applyButtonStyle(binding: ReceiveInfoBinding): Unit = with(binding) {
        btnSave.run {
            LayoutParamsHelper.setSize(this, height = 44.dp<Int>())
            if (AppearanceManager.currentTheme() == "ph") {
                LayoutParamsHelper.setMargins(this, left = 24.dp<Int>(), right = 24.dp<Int>(), bottom = 46.dp<Int>())
            } else {
                LayoutParamsHelper.setMargins(this, left = 24.dp<Int>(), right = 24.dp<Int>(), bottom = 24.dp<Int>())
            }

            background = GradientDrawable().apply {
                // When enabled, the two colours run as a left-to-right gradient. The left one
                // falls back to 0 and the right one to Color.TRANSPARENT, which is the same value.
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 60.dp<Float>()
                if (AppearanceManager.currentTheme() == "ph") {
                    if (isEnabled) {
                        colors = intArrayOf(
                            ColorResolver.getColorByName(
                                context,
                                addSkinColorSuffix("points_mall_btn_gradient_left")
                            ) ?: 0,
                            ColorResolver.getColorByName(
                                context,
                                addSkinColorSuffix(
                                    "points_mall_btn_gradient_right"
                                )
                            ) ?: Color.TRANSPARENT
                        )
                    } else {
                        // The disabled state uses one solid fill instead of the gradient.
                        setColor(
                            ColorResolver.getColorByName(
                                context,
                                addAppearanceSuffix("ph_all_service_selected_bg")
                            ) ?: Color.TRANSPARENT
                        )
                    }
                } else {
                    if (isEnabled) {
                        colors = intArrayOf(
                            ColorResolver.getColorByName(
                                context,
                                addSkinColorSuffix("points_mall_btn_gradient_left")
                            ) ?: 0,
                            ColorResolver.getColorByName(
                                context,
                                addSkinColorSuffix(
                                    "points_mall_btn_gradient_right"
                                )
                            ) ?: Color.TRANSPARENT
                        )
                    } else {
                        setColor(Color.parseColor("#F3F5FA"))
                    }
                }
            }
        }
        tvSave.run {
            // Enabled save text is white in every theme, while disabled text picks its colour by
            // theme, matching applyStyle.
            if (isEnabled) {
                setTextColor(Color.WHITE)
            } else {
                if (AppearanceManager.currentTheme() == "ph") {
                    // This key is passed through addAppearanceSuffix, like the tvSave colour set
                    // in applyStyle.
                    ColorResolver.setTextColorByName(this, addAppearanceSuffix("ph_tertiary_text"))
                } else {
                    ColorResolver.setTextColorByName(this, "points_mall_can_not_buy_text")
                }
            }
        }
    }

    // Converts a dp value to pixels in the requested number type; positive values below one pixel become one
    private inline fun <reified T : Number> Number.dp(): T {
        // Example: at density 2.75, 14.dp<Float>() is 38.5f, and 0.3.dp<Int>() gives 0.825px,
        // which is clamped to 1 before rounding; zero and negative values reach the rounding
        // unchanged.
        val px = DensityUtils.density() * toFloat()
        return when (T::class) {
            Float::class -> px as T
            Double::class -> px.toDouble() as T
            // The Int and Long branches use the same clamp and differ only in the rounding call;
            // Float and Double return the unrounded product.
            Int::class -> NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
            Long::class -> NumberRounding.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
            else -> throw IllegalStateException("Type not supported")
        }
    }
}
