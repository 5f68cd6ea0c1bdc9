/*
 * Inflates the shared loading layout into itself. It swaps in the "anim_loading" drawable when the
 * resources have one, and it hides the icon and both backgrounds so only the indicator and its
 * text remain. Bias moves the indicator vertically, and messages replace the description text.
 */
package app.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.databinding.LoadingViewBinding

/**
 * The "ph" theme's loading placeholder: the same indicator as LoadingView, its text in a plain line
 * without the icon and text backgrounds.
 */
class AlternateLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlaceholderBaseView(context, attrs, defStyleAttr) {

    private val binding = LoadingViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Without that drawable the layout's own image stays in place.
        ResourceUtils.getDrawable(context, "anim_loading")?.let { binding.ivProgress.setImageDrawable(it) }
        binding.ivIcon.isVisible = false
        binding.ivIconBg.isVisible = false
        binding.ivDescBg.isVisible = false
    }

    override fun setVerticalBias(bias: Float) {
        (binding.ivProgress.layoutParams as ConstraintLayout.LayoutParams).verticalBias = bias
    }

    /**
     * Loading text arrives here too, through the base class's setLoadingText.
     */
    override fun showMessage(message: String) {
        binding.tvDesc.text = message
    }
}
