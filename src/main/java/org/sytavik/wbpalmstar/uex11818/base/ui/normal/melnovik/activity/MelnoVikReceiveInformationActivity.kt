/*
 * Shows a form that collects a recipient name, phone number and address, prefills it from
 * PointMallInfoSP and saves it back there on confirm. onCreate sets the content view, shows a
 * non-cancelable notice dialog, styles the views for the "ph" theme or any other theme and for day
 * or night, loads saved values and only then attaches text listeners. Each text change calls
 * refreshEnabledState, which enables the confirm button and its label only when all three fields
 * are non-blank and then restyles them. Confirming stores the fields, sets RESULT_OK and finishes;
 * closing the dialog finishes without setting a result.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.widget.addTextChangedListener
import app.base.BaseActivity
import delegate.ViewBindingProperty
import delegate.getValue
import dialog.MessageDialogFragment
import display.DensityUtils
import yj.FragmentUtils as FragmentNavigator
import fx.ResourceUtils
import fx.ViewUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PointMallInfoSP
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityMelnoVikReceiveInformationBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.IdResources
import res.StringResources
import androidx.core.view.WindowInsetsControllerCompat
import app.appearance.ThemeManager
import hx.BindingMode
import hx.FragmentBindingFactory as ViewBindingFactory
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class MelnoVikReceiveInformationActivity : BaseActivity() {

    /**
     * Every method below receives this binding as a parameter; onCreate passes its root to
     * setContentView before any styling or data loading touches the views.
     */
    val binding by ViewBindingProperty {
        ViewBindingFactory.create(this, ActivityMelnoVikReceiveInformationBinding::class.java, BindingMode.INFLATE)
    }

    /**
     * Looks up the dialog by its class simple name so that an instance already in the fragment
     * manager is shown again instead of a second copy being added.
     */
    private fun showMessageDialog() {
        val dialog = MessageDialogFragment.newInstance(
            title = getString(StringResources.receive_information_notice),
            cancelable = false
        )
        val containerId = IdResources.fragment_container
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // Reuse the dialog if one is already attached under the same tag
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        // The freshly built dialog is left unused on this path; only the found instance is shown
        // and gets the close listener.
        if (existing != null) {
            FragmentNavigator.defaultCommit(fragmentManager, existing, tag, false, null) {
                show(existing)
            }
        } else {
            FragmentNavigator.defaultCommit(fragmentManager, dialog, tag, false, null) {
                // The tag is the same one used for the lookup above, so a later call to this
                // method finds this instance.
                add(containerId, dialog, tag)
            }
        }
        // The close listener is set on the instance that is shown. Closing it finishes the whole
        // screen instead of returning to the form.
        (existing ?: dialog).setOnBackClick {
            finish()
        }
    }


    /**
     * Layout-fullscreen lets content draw under the transparent status bar; dark status bar icons
     * are requested only for the DAY appearance, and every other style keeps light icons.
     */
    override fun setupStatusBar() {
        window.decorView.run {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(ThemeManager.appearanceStyle() == AppearanceStyle.DAY)
    }

    /**
     * The order matters: styling disables the confirm button first, loading then fills the fields
     * and recomputes the state once, and listeners come last so they only react to user edits.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        showMessageDialog()
        applyStyle(binding)
        loadSavedInfo(binding)
        bindListeners(binding)
    }

    /**
     * The same three-field check drives both the button and its label. For example, name "A",
     * phone "  " and address "x" disable both, because a phone made only of spaces counts as
     * blank.
     */
    fun refreshEnabledState(binding: ActivityMelnoVikReceiveInformationBinding) {
        binding.confirmButton.isEnabled =
            binding.etReceiveName.text.isNotBlank() &&
                    binding.etPhoneNumber.text.isNotBlank() &&
                    binding.etReceiveAddress.text.isNotBlank()
        binding.tvConfirm.isEnabled =
            binding.etReceiveName.text.isNotBlank() &&
                    binding.etPhoneNumber.text.isNotBlank() &&
                    binding.etReceiveAddress.text.isNotBlank()
        // Restyling must follow the enabled change, because the button drawable and the label
        // color are chosen from isEnabled.
        styleConfirmButton(binding)
    }

    fun applyStyle(binding: ActivityMelnoVikReceiveInformationBinding) {
        // Starts disabled so the label branch at the end of this method picks the disabled text
        // color; loadSavedInfo recomputes the real state afterwards.
        binding.confirmButton.isEnabled = false
        binding.tvConfirm.isEnabled = false
        binding.root.run {
            if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                // Night uses a skin resource whose name is built by the suffix helpers; every
                // other style gets a fixed light gray.
                ResourceUtils.setSkinBackground(this, addSkinColorSuffix(addAppearanceSuffix("home_main_bg")))
            } else {
                setBackgroundColor(Color.parseColor("#F6F7F8"))
            }
        }
        binding.tvReceiveNameLabel.run {
            // Only the "ph" theme reads colors by resource name; other themes use a fixed
            // translucent black for the labels.
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
            } else {
                setTextColor(Color.parseColor("#CC000000"))
            }
            ViewUtils.setMargins(this, left = 24.dp<Int>(), top = 24.dp<Int>())
            // The size is given in pixels because dp<Float>() has already applied the screen
            // density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.etReceiveName.run {
            ViewUtils.setSize(this, height = 44.dp<Int>())
            ViewUtils.setMargins(this, left = 24.dp<Int>(), top = 8.dp<Int>(), right = 24.dp<Int>())
            setPadding(12.dp<Int>(), 0, 0, 0)
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
                ResourceUtils.setSkinHintTextColor(this, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ResourceUtils.setTextColorByName(this, "points_mall_primary_text_color")
                ResourceUtils.setSkinHintTextColor(this, "points_mall_hint_text_lv_4")
            }
            // Each input gets a rounded rectangle with a 1dp stroke; when a color name does not
            // resolve, the elvis falls back to 0, which is fully transparent.
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // 创建一个 1dp 宽的描边
                setStroke(1.dp<Int>(), if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addAppearanceSuffix("ph_all_divider"))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_side_1_color")?:0
                })
                cornerRadius = 8.dp<Float>() // 圆角半径
                // background color
                setColor(if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_card_white_lv_1")?:0
                })
            }
            background = drawable
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.tvPhoneLabel.run {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
            } else {
                setTextColor(Color.parseColor("#CC000000"))
            }
            ViewUtils.setMargins(this, top = 16.dp<Int>())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.etPhoneNumber.run {
            ViewUtils.setSize(this, height = 44.dp<Int>())
            ViewUtils.setMargins(this, left = 24.dp<Int>(), top = 8.dp<Int>(), right = 24.dp<Int>())
            setPadding(12.dp<Int>(), 0, 0, 0)
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
                ResourceUtils.setSkinHintTextColor(this, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ResourceUtils.setTextColorByName(this, "points_mall_primary_text_color")
                ResourceUtils.setSkinHintTextColor(this, "points_mall_hint_text_lv_4")
            }
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // 创建一个 1dp 宽的描边
                setStroke(1.dp<Int>(), if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addAppearanceSuffix("ph_all_divider"))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_side_1_color")?:0
                })
                cornerRadius = 8.dp<Float>() // 圆角半径
                // background color
                setColor(if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_card_white_lv_1")?:0
                })
            }
            background = drawable
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.tvAddressLabel.run {
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
            } else {
                setTextColor(Color.parseColor("#CC000000"))
            }
            ViewUtils.setMargins(this, top = 16.dp<Int>())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.etReceiveAddress.run {
            // The address box is taller than the other two inputs, at 113dp against 44dp, and adds
            // top and right padding for multi-line text.
            ViewUtils.setSize(this, height = 113.dp<Int>())
            ViewUtils.setMargins(this, left = 24.dp<Int>(), top = 7.dp<Int>(), right = 24.dp<Int>())
            setPadding(12.dp<Int>(), 8.dp<Int>(), 12.dp<Int>(), 0)
            if (ThemeManager.currentTheme() == "ph") {
                ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_primary_text"))
                ResourceUtils.setSkinHintTextColor(this, addAppearanceSuffix("ph_secondary_text"))
            } else {
                ResourceUtils.setTextColorByName(this, "points_mall_primary_text_color")
                ResourceUtils.setSkinHintTextColor(this, "points_mall_hint_text_lv_4")
            }
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // 创建一个 1dp 宽的描边
                setStroke(1.dp<Int>(), if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addAppearanceSuffix("ph_all_divider"))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_side_1_color")?:0
                })
                cornerRadius = 8.dp<Float>() // 圆角半径
                // background color
                setColor(if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg")))?:0
                } else {
                    ResourceUtils.getColorByName(context, "points_mall_card_white_lv_1")?:0
                })
            }
            background = drawable
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }
        binding.viewTopBackground.run {
            ViewUtils.setSize(this, height = 101.dp<Int>())
            // The rounded top background exists only for the "ph" theme; in other themes it is
            // GONE and takes no space.
            visibility = if (ThemeManager.currentTheme() == "ph") View.VISIBLE else View.GONE
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                val radius = 12.dp<Float>()
                // 八个值依次为左上、右上、右下、左下四个角的 x、y 半径
                cornerRadii = floatArrayOf(
                    radius, radius, radius, radius, 0f, 0f, 0f, 0f
                )
                // Only the top two corners are rounded; the fill is a skin color at night and
                // white otherwise.
                setColor(if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    ResourceUtils.getColorByName(context, addSkinColorSuffix("ph_blue_tab_bg_night"))?:0
                } else {
                    Color.WHITE
                })
            }
            background = drawable

        }
        // isEnabled is still false from the start of this method, so this always takes a disabled
        // color here; styleConfirmButton repeats the same choice once the real state is known.
        binding.tvConfirm.run {
            if (isEnabled) {
                setTextColor(Color.WHITE)
            } else {
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_tertiary_text"))
                } else {
                    ResourceUtils.setTextColorByName(this, "points_mall_can_not_buy_text")
                }
            }
        }
    }

    /**
     * A saved value is written only when it is non-blank, so an empty stored value leaves the
     * field's hint visible.
     */
    fun loadSavedInfo(binding: ActivityMelnoVikReceiveInformationBinding) {
        // A new PointMallInfoSP is created for each read or write, both here and in the confirm
        // handler.
        val sharedPref = PointMallInfoSP()
        if (sharedPref.getReceiveName().isNotBlank()) {
            binding.etReceiveName.setText(sharedPref.getReceiveName())
        }
        if (sharedPref.getReceivePhone().isNotBlank()) {
            binding.etPhoneNumber.setText(sharedPref.getReceivePhone())
        }
        if (sharedPref.getReceiveAddress().isNotBlank()) {
            binding.etReceiveAddress.setText(sharedPref.getReceiveAddress())
        }
        // Called explicitly because the text listeners are not attached yet, so the setText calls
        // above do not trigger a refresh.
        refreshEnabledState(binding)
    }

    /**
     * Each of the three fields re-evaluates the whole form after every edit, so changing any
     * single field can enable or disable the button.
     */
    fun bindListeners(binding: ActivityMelnoVikReceiveInformationBinding) {
        binding.etReceiveName.addTextChangedListener(afterTextChanged = {
            refreshEnabledState(binding)
        })
        binding.etPhoneNumber.addTextChangedListener(afterTextChanged = {
            refreshEnabledState(binding)
        })
        binding.etReceiveAddress.addTextChangedListener(afterTextChanged = {
            refreshEnabledState(binding)
        })

        // Saves the raw text of each field, untrimmed, in the order name, phone, address before
        // returning RESULT_OK to the caller.
        binding.confirmButton.setOnClickListener {
            val sharedPref = PointMallInfoSP()
            sharedPref.saveReceiveName(binding.etReceiveName.text.toString())
            sharedPref.saveReceivePhone(binding.etPhoneNumber.text.toString())
            sharedPref.saveReceiveAddress(binding.etReceiveAddress.text.toString())
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Rebuilds the button background from scratch on every call, so the drawable always matches
     * the current enabled state and theme.
     */
    fun styleConfirmButton(binding: ActivityMelnoVikReceiveInformationBinding) {
        binding.confirmButton.run {
            ViewUtils.setSize(this, height = 44.dp<Int>())
            if (ThemeManager.currentTheme() == "ph") {
                // The "ph" theme leaves a larger bottom gap of 46dp instead of 24dp.
                ViewUtils.setMargins(this, left = 24.dp<Int>(), right = 24.dp<Int>(), bottom = 46.dp<Int>())
            } else {
                ViewUtils.setMargins(this, left = 24.dp<Int>(), right = 24.dp<Int>(), bottom = 24.dp<Int>())
            }
            // 创建 GradientDrawable
            val gradientDrawable = GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT // 设置渐变的方向
                shape = GradientDrawable.RECTANGLE
                // A 60dp radius on a 44dp tall button is more than half its height of 22dp, so the
                // ends render as full semicircles.
                cornerRadius = 60.dp<Float>() // 设置圆角半径
            }

            // Both branches use the same enabled gradient and differ only in the disabled fill: a
            // named "ph" color or a fixed light gray.
            if (ThemeManager.currentTheme() == "ph") {
                // 设置渐变颜色（从左到右）
                if (binding.confirmButton.isEnabled) {
                    gradientDrawable.colors = intArrayOf(
                        ResourceUtils.getColorByName(context, addSkinColorSuffix("points_mall_btn_gradient_left"))?:0,
                        ResourceUtils.getColorByName(context, addSkinColorSuffix("points_mall_btn_gradient_right"))?:0,
                    )
                } else {
                    // setColor gives a solid fill, so the disabled button shows no gradient.
                    gradientDrawable.setColor(ResourceUtils.getColorByName(context, addAppearanceSuffix("ph_all_service_selected_bg"))?:0)
                }

            } else {
                // 设置渐变颜色（从左到右）
                if (binding.confirmButton.isEnabled) {
                    gradientDrawable.colors = intArrayOf(
                        ResourceUtils.getColorByName(context, addSkinColorSuffix("points_mall_btn_gradient_left"))?:0,
                        ResourceUtils.getColorByName(context, addSkinColorSuffix("points_mall_btn_gradient_right"))?:0,
                    )
                } else {
                    gradientDrawable.setColor(Color.parseColor("#F3F5FA"))
                }
            }
            // 应用到 confirmButton
            background = gradientDrawable

        }
        // When enabled, the label is white over the gradient; when disabled, it takes the theme's
        // muted text color.
        binding.tvConfirm.run {
            if (isEnabled) {
                setTextColor(Color.WHITE)
            } else {
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.setTextColorByName(this, addAppearanceSuffix("ph_tertiary_text"))
                } else {
                    ResourceUtils.setTextColorByName(this, "points_mall_can_not_buy_text")
                }
            }
        }
    }
}

/**
 * Converts a dp value to pixels in the requested number type.
 * Whole-number results treat positive values below one pixel as one pixel.
 */
private inline fun <reified T : Number> Number.dp(): T {
    // Multiplies by the screen density. For example, at a density of 2.625, 14dp gives 36.75px as
    // a Float, and 37 as an Int through roundToInt.
    val px = DensityUtils.density() * toFloat()
    // Only the whole-number results use this clamp. At a density of 0.75, 1dp is 0.75px: the Int
    // and Long results become 1, while the Float result stays 0.75. Zero and negative values are
    // left unchanged.
    val atLeastOnePx = if (px > 0f && px < 1f) 1f else px
    // T is reified, so the requested type is known at runtime. Any type other than Float, Double,
    // Int or Long, such as Short, reaches the else branch and throws.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> atLeastOnePx.roundToInt() as T
        Long::class -> atLeastOnePx.roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
