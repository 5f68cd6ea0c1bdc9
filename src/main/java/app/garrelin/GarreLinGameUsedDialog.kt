/*
 * Shows one third-party game as a card dialog with a title, divider, icon, name and close button,
 * reading the game from a parcelable argument. bindView sizes and styles every view in code from
 * density-scaled values and picks colors by theme: the "ph" theme looks up named skin colors, and
 * any other theme uses fixed colors. Tapping the icon or the name records the click and opens the
 * game page from its firm type, firm code and game code, while the close button dismisses. onStart
 * then makes the window full-screen and transparent, so the card alone forms the visible dialog.
 */
package app.garrelin

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.appearance.ThemeManager
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.ClickTracker
import app.common.NavigationHelper
import delegate.ViewBindingProperty2
import delegate.getValue
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogFragmentGarreLinGameUsedBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import res.AppDrawables
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils

class GarreLinGameUsedDialog : BaseBindingDialogFragment<DialogFragmentGarreLinGameUsedBinding>() {

    companion object

    /**
     * Read once, on first access, from the fragment arguments under "key_third_dict". The result
     * is null when there are no arguments or no such key. API 33 and later use the typed
     * getParcelable, and older versions use the deprecated one. Every use reads it through ?., so
     * a missing dict leaves the name empty and passes null fields to the icon URL and navigation.
     */
    private val thirdDict: ThirdGameOutput.ThirdDict? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_third_dict", ThirdGameOutput.ThirdDict::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_third_dict")
        }
    }

    override val binding: DialogFragmentGarreLinGameUsedBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            DialogFragmentGarreLinGameUsedBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    override fun DialogFragmentGarreLinGameUsedBinding.bindView() {
        content.apply {
            // Applies 40dp margins on the left and right, scaled by hand. For example, at density
            // 2.75 each side gets 110px.
            ViewUtils.setMargins(
                this,
                left = (DensityUtils.density() * 40f).toPxInt(),
                right = (DensityUtils.density() * 40f).toPxInt()
            )
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = (DensityUtils.density() * 12f)
                // If the named skin color is not found, the ?: 0 fallback gives color int 0. That
                // is fully transparent, so the card background would not show.
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        ResourceUtils.getColorByName(
                            context,
                            "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()
                        ) ?: 0
                    } else {
                        Color.WHITE
                    }
                )
            }
        }
        tvTitle.apply {
            ViewUtils.setSize(this, height = (DensityUtils.density() * 44f).toPxInt())
            DensityUtils.setFontWeight(this, 600)
            // The size is passed in pixels as density × 14 instead of SP, so the system font-scale
            // setting does not change it.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (DensityUtils.density() * 14f))
            setTextColor(
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix()) ?: 0
                } else {
                    Color.parseColor("#333333")
                }
            )
        }

        divider.apply {
            // At 1dp the divider could round to 0px on a very low density. toPxInt keeps any
            // positive value below one pixel at 1, so the line stays visible.
            ViewUtils.setSize(this, height = (DensityUtils.density() * 1f).toPxInt())
            setBackgroundColor(
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, "ph_all_item_divider".addAppearanceSuffix()) ?: 0
                } else {
                    Color.parseColor("#E7F0FC")
                }
            )
        }

        ivGameIcon.apply {
            ViewUtils.setSize(this, (DensityUtils.density() * 84f).toPxInt(), (DensityUtils.density() * 84f).toPxInt())
            ViewUtils.setMargins(
                this,
                top = (DensityUtils.density() * 12f).toPxInt()
            )
            // The icon URL is built from the game's category, image name and dict code. The same
            // placeholder drawable is passed for both placeholder arguments.
            ImageLoader.loadImage(
                this,
                GameConfigManager.getThirdGameIconUrlWebp(
                    thirdDict?.gameCategory,
                    thirdDict?.imageName,
                    thirdDict?.dictCode
                ),
                AppDrawables.game_icon_placeholder,
                AppDrawables.game_icon_placeholder
            )
            // The icon and the name share the same handler. It records the click, then navigates
            // to the third-party game page with the firm type, firm code and game code, any of
            // which may be null.
            setOnClickListener { view ->
                ClickTracker.track(view)
                NavigationHelper.navigate(
                    context,
                    NavPage.Others.ThirdGame(
                        thirdDict?.firmType,
                        thirdDict?.firmCode,
                        thirdDict?.gameCode
                    )
                )
            }
        }

        tvGameName.apply {
            DensityUtils.setFontWeight(this, 400)
            ViewUtils.setMargins(this, bottom = (DensityUtils.density() * 24f).toPxInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (DensityUtils.density() * 14f))
            setTextColor(
                if (ThemeManager.currentTheme() == "ph") {
                    ResourceUtils.getColorByName(context, "ph_primary_text".addAppearanceSuffix()) ?: 0
                } else {
                    Color.parseColor("#333333")
                }
            )
            // The text is null when the dict or its name is missing. Otherwise the name is
            // uppercased unless the app language is "zh", so "Lucky Spin" shows as "LUCKY SPIN".
            text = thirdDict?.gameName?.run {
                if (AppConfigManager.xLang != "zh") {
                    this.uppercase()
                } else {
                    this
                }
            }
            setOnClickListener { view ->
                ClickTracker.track(view)
                NavigationHelper.navigate(
                    context,
                    NavPage.Others.ThirdGame(
                        thirdDict?.firmType,
                        thirdDict?.firmCode,
                        thirdDict?.gameCode
                    )
                )
            }
        }

        ivClose.apply {
            ViewUtils.setSize(this, (DensityUtils.density() * 32f).toPxInt(), (DensityUtils.density() * 32f).toPxInt())
            ViewUtils.setMargins(
                this,
                top = (DensityUtils.density() * 24f).toPxInt()
            )
            ImageLoader.loadImage(
                this,
                OnlineResourceManager.staticImgUrl("ic_close", "png")
            )
            setOnClickListener { view ->
                ClickTracker.track(view)
                // Only this button closes the dialog from inside the card. Tapping the icon or the
                // name navigates without dismissing.
                dismiss()
            }
        }
    }

    /**
     * Window settings are applied in onStart because the dialog window exists only by then. They
     * are applied again on every start.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The transparent window background removes the default dialog frame. The full-size
            // layout means the card's 40dp side margins are measured from the screen edges, with
            // no dimming behind it and no open or close animation.
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setDimAmount(0f)
            setWindowAnimations(0)
        }
    }
}

/** Rounds a pixel size to an Int, keeping positive sizes below one pixel at 1. */
private fun Float.toPxInt(): Int = (if (this > 0f && this < 1f) 1f else this).roundToInt()
