/*
 * A titled text input built from a view binding, exposing its EditText and setters for the title,
 * text and hint. When the current appearance theme is "ph", init replaces the background and the
 * title, text and hint colors with themed resources looked up by name.
 */
package lanbezo.zywx.wbpalmstar.uex11818.view.custom

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fuzh.vnsx3.vnsxv3.databinding.LayoutPaymentInputBinding

import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix

import app.appearance.ThemeManager as AppearanceManager

import extensions.getResourceId
import ext.setSkinBackground
import extensions.setTextColorByName

class PaymentInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0,
) : ConstraintLayout(context, attrs, defaultStyle) {
    private val binding = LayoutPaymentInputBinding.inflate(LayoutInflater.from(context), this, true)

    val editText: EditText
        get() = binding.edtValue

    init {
        if (AppearanceManager.currentTheme() == "ph") {
            binding.root.setSkinBackground(addAppearanceSuffix("selector_ph_transfer_pay_amout_edit"))
            binding.tvTitle.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            binding.edtValue.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            // The hint color is found by resolving a color resource id from its name and then
            // reading the color through ContextCompat.
            binding.edtValue.setHintTextColor(
                ContextCompat.getColor(context, context.getResourceId("color", addAppearanceSuffix("ph_secondary_text")))
            )
        }
    }

    fun setTitle(title: String?) {
        // A null title clears the label by showing an empty string.
        binding.tvTitle.text = title ?: ""
    }

    fun setText(value: String?) {
        binding.edtValue.setText(value ?: "")
    }

    fun setHint(hint: SpannableString) {
        binding.edtValue.hint = hint
    }
}
