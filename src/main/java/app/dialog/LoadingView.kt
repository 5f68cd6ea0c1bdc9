/*
 * Shows a loading placeholder made of an animated progress image, an icon and an optional text
 * line, inflated once into this view. The animation and icon drawables are looked up by name at
 * construction and replace the layout's images only when the lookup finds them. The progress
 * animation runs only while the view is attached, starting in onAttachedToWindow and stopping in
 * onDetachedFromWindow.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.databinding.LoadingViewBinding

/**
 * 自定义Loading加载布局。
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlaceholderBaseView(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this view during
     * construction.
     */
    private val binding = LoadingViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // 加载动画
        val animDrawable = ResourceUtils.getDrawable(context, "anim_loading")
        // A null lookup leaves the image from the layout in place.
        if (animDrawable != null) binding.ivProgress.setImageDrawable(animDrawable)
        // 加载图标
        val loadDrawable = ResourceUtils.getDrawable(context, "ic_loading")
        if (loadDrawable != null) binding.ivIcon.setImageDrawable(loadDrawable)
    }

    /**
     * The params are changed in place, so the new bias shows on the next layout pass.
     */
    override fun setVerticalBias(bias: Float) {
        (binding.ivProgress.layoutParams as ConstraintLayout.LayoutParams).verticalBias = bias
    }

    override fun setLoadingText(text: String) {
        binding.tvDesc.text = text
        binding.tvDesc.isVisible = true
    }

    /**
     * Unlike setLoadingText, this also hides both background images, leaving the text without its
     * backdrop.
     */
    override fun showMessage(message: String) {
        binding.run {
            binding.ivIconBg.isVisible = false
            binding.ivDescBg.isVisible = false
            binding.tvDesc.isVisible = true

            tvDesc.text = message
        }
    }

    /**
     * Starting after super and stopping before it keeps the animation within the attached period;
     * the safe cast skips any drawable that is not an AnimationDrawable.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (binding.ivProgress.drawable as? AnimationDrawable)?.start()
    }

    override fun onDetachedFromWindow() {
        (binding.ivProgress.drawable as? AnimationDrawable)?.stop()
        super.onDetachedFromWindow()
    }
}
