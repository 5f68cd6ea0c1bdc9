/*
 * A dialog fragment that shows a caller-supplied message above a single confirm button, styling
 * every view in code with dp-scaled sizes and with colors picked by the current theme. The binding
 * is inflated lazily through a property delegate. bindView runs as an extension on that binding:
 * it sizes and colors the container, message and button, and then sets the message text. Tapping
 * the button dismisses the dialog and then runs the replaceable onDismiss callback.
 */
package app.googleauth

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.fragment.app.Fragment
import ext.getColorByName as getColor
import ext.setMargins as setLlMargin
import ext.setSize as setLlSize
import extensions.setTextColorByName as setTextColor
import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import app.appearance.ThemeManager
import com.fuzh.vnsx3.vnsxv3.databinding.DialogGoogleAuthLinkSuccessBinding

class GoogleAuthLinkSuccessDialog(
    private val msg: String,
) : BaseBindingDialogFragment<DialogGoogleAuthLinkSuccessBinding>() {

    override val binding: DialogGoogleAuthLinkSuccessBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogGoogleAuthLinkSuccessBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Runs after dismiss() when the confirm button is tapped; the default no-op means confirming
     * without a callback just closes the dialog.
     */
    var onDismiss: () -> Unit = {}

    // The property's own setter already has this JVM name.
    @JvmName("bindOnDismiss")
    fun setOnDismiss(block: () -> Unit) {
        onDismiss = block
    }

    override fun DialogGoogleAuthLinkSuccessBinding.bindView() {

        container.apply {
            setLlSize(310.dp<Int>())
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 10.dp<Float>()
                setColor(if (ThemeManager.currentTheme() == "ph") {
                    // If the color lookup returns null, the fallback 0 is a fully transparent
                    // color.
                    getColor(ThemeManager.context, "ph_blue_tab_bg".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
                } else {
                    Color.WHITE
                })
            }
        }

        tvContent.apply {
            setLlMargin(44.dp<Int>(), 32.dp<Int>(), 43.dp<Int>())
            if (ThemeManager.currentTheme() == "ph") {
                setTextColor("ph_primary_text".addAppearanceSuffix())
            } else {
                setTextColor(Color.parseColor("#0D2245"))
            }
            // The size is already converted to pixels, so the PX unit stops it from being scaled a
            // second time; at density 2, 16 dp gives 32 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        }

        btnConfirm.apply {
            setLlSize(139.dp<Int>(), 40.dp<Int>())
            setLlMargin(top = 20.dp<Int>(), bottom = 20.dp<Int>())
            setOnClickListener { onConfirmClick() }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 4.dp<Float>()
                setColor(if (ThemeManager.currentTheme() == "ph") {
                    // A null context or a failed lookup both fall back to 0, which leaves the
                    // button background transparent.
                    btnConfirm.context?.let { getColor(it, "ph_theme_skin_design_3".addAppearanceSuffix()) } ?: 0
                } else {
                    Color.parseColor("#5C94EE")
                })
            }
        }

        tvConfirm.apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        }

        tvContent.text = msg

    }

    private fun onConfirmClick() {
        // The dialog is dismissed before the callback runs.
        dismiss()
        onDismiss()
    }

}

// Converts a dp value to pixels as T; Int and Long results are never below one pixel for positive values.
private inline fun <reified T : Number> Number.dp(): T {
    val pixels = toFloat() * DensityUtils.getDensity()
    // For integer results, a positive value under one pixel becomes 1; for example, 0.3 dp at
    // density 2 gives 0.6, which becomes 1. Float and Double results keep the unrounded value.
    val rounded = if (pixels > 0f && pixels < 1f) 1f else pixels
    return when (T::class) {
        Float::class -> pixels as T
        Double::class -> pixels.toDouble() as T
        Int::class -> rounded.roundToInt() as T
        Long::class -> rounded.roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
