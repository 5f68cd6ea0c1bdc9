/*
 * Shows a draggable floating roulette button with a close button, sized from the screen density
 * and loaded with a language-specific image in its constructor. A tap on the button body goes to
 * openListener and a tap on the close button goes to closeListener, each after animateClick.
 * Visibility is decided only in setFABShow, which combines the caller's request with a private
 * flag, the global feature-hiding setting, the presence of a roulette promotion and the roulette
 * float switch. Closing clears that flag, so later setFABShow(true) calls keep the button hidden
 * until showFab sets the flag again.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Px
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.databinding.RouletteFabBinding
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import ss.animateClick
import ss.getStatusBarHeight
import wm.BetResultResources
import ext.loadImage
import ext.setMargins
import ext.setSize

/**
 * 大轉之輪，遊戲入口
 * 具備記憶功能,當開關關閉時，需要重開才能顯示。
 */
class RouletteFAB @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the binding's views become children of this
     * MotionLayout itself.
     */
    private val binding = RouletteFabBinding.inflate(LayoutInflater.from(context), this, true)

    var openListener: OnClickListener? = null
    var closeListener: OnClickListener? = null

    /**
     * 在用戶手動關閉之後,不再自動顯示,
     * 除非呼叫 showFab()
     */
    private var fabEnabled: Boolean = true

    init {
        // In the layout editor nothing below runs, so the views keep their XML sizes and get no
        // click handlers.
        if (!isInEditMode) {
            // dp 轉 px，介於 0 與 1 之間時取 1
            binding.ivRoulette.apply {
                // At density 3 the image gets 84 × 3 = 252 px on each side; the close button below
                // gets 72 px with 12 px padding.
                val fabWidth = (DensityUtils.getDensity() * 84)
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                val fabHeight = (84 * DensityUtils.getDensity())
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                setSize(fabWidth, fabHeight)
                // The file name ends in vi only when AppConfigManager.xLang is exactly "vi"; every
                // other language value uses en.
                loadImage(
                    OnlineResourceManager.staticSvgaUrl(
                        "svga_roulette_${if (AppConfigManager.xLang == "vi") "vi" else "en"}"
                    ),
                    BetResultResources.roulettePlaceholder,
                )
            }
            binding.btnClose.apply {
                val closeWidth = (DensityUtils.getDensity() * 24)
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                val closeHeight = (24 * DensityUtils.getDensity())
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                setSize(closeWidth, closeHeight)
                val closePadding = (4 * DensityUtils.getDensity())
                    .let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                setPadding(closePadding, closePadding, closePadding, closePadding)
                setOnClickListener {
                    onCloseClick(it)
                }
            }
            binding.mllDraggableFab.apply {
                // The status bar height is passed as the top bound of the draggable container.
                setTopBounds(getStatusBarHeight(binding.root.context))
                setOnClickListener {
                    onOpenClick(it)
                }
            }
        }
    }

    private fun onCloseClick(view: View) {
        view.animateClick()
        // Only the flag changes here; the button stays visible until the next setFABShow call
        // recomputes visibility.
        fabEnabled = false
        closeListener?.onClick(view)
    }

    private fun onOpenClick(view: View) {
        view.animateClick()
        openListener?.onClick(view)
    }

    /**
     * This is the only place that sets fabEnabled back to true after a close.
     */
    fun showFab() {
        fabEnabled = true
        setFABShow(true)
    }

    fun setFABMarginTop(@Px top: Int){
        binding.mllDraggableFab.setMargins(top = top)
    }

    fun setFABShow(isShow: Boolean) {
        // Example: setFABShow(true) after the user tapped close still hides the button, because
        // fabEnabled is false; a null roulette promotion or a closed float switch hides it too.
        binding.mllDraggableFab.isVisible = isShow
                // 全域隱藏所有功能
                && AppConfigManager.isFeaturesHiding().not()
                // 未被使用者手動關閉
                && fabEnabled
                // 輪盤優惠是否存在
                && PromotionManager.getPromotionRoulette() != null
                && AppConfigManager.isRouletteFloatOpen()

    }


}
