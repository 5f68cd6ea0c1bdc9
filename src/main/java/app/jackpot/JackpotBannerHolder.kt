/*
 * Builds and binds a jackpot banner row for a MenuAdapter. createView inflates
 * JackpotBannerBinding and hands the click area and recycler to the base class. It then sets sizes
 * and padding in dp-scaled pixels and loads a background image for the current theme. bind then
 * loads an icon chosen by the jackpot's firmCode. createView must run before bind, because binding
 * is only assigned there.
 */
package app.jackpot

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope

import adapter.MenuAdapter

import app.appearance.ThemeManager

import com.fuzh.vnsx3.vnsxv3.databinding.JackpotBannerBinding

import display.dpScale

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import util.applyMinWidth
import util.applyPadding
import ext.loadImage
import ext.setSize
import util.toResourceKey

import kotlin.math.roundToInt

/**
 * ViewBinder cho banner jackpot (icon theo firmCode).
 */
class JackpotBannerHolder() : MenuAdapter() {

    /**
     * Assigned only in createView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: JackpotBannerBinding

    override fun bind(
        lifecycleScope: () -> LifecycleCoroutineScope,
        data: ThirdGameOutput.FloatingJackpot,
        isLogin: Boolean,
    ) {
        super.bind(lifecycleScope, data, isLogin)
        // The icon always uses the DAY theme, unlike the background, which follows
        // ThemeManager.currentTheme(). Its drawable name embeds firmCode after toResourceKey.
        binding.ivIcon.loadImage(
            OnlineResourceManager.onlineRes(
                theme = AppearanceStyle.DAY,
                res = OnlineResourceManager.FUNCTION.JACKPOT,
                drawableName = "ic_jackpot_tag_${data.firmCode.toResourceKey()}"
            )
        )
    }

    override fun createView(viewGroup: ViewGroup): ConstraintLayout {
        binding = JackpotBannerBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        setupClickArea(binding.vClickArea)
        setupRecycler(binding.rv)
        return binding.root.apply {
            // Every size goes through toPxInt, which raises any positive value below 1 to 1 before
            // rounding. For example, 72 with dpScale 3 gives a minimum width of 216 px, and a
            // product of 0.4 becomes 1 rather than 0.
            applyMinWidth((72 * dpScale).toPxInt())
            applyPadding(
                left = (10 * dpScale).toPxInt(),
                top = (4 * dpScale).toPxInt(),
                right = (10 * dpScale).toPxInt(),
            )
            binding.ivBg.loadImage(
                OnlineResourceManager.onlineRes(
                    source = "vn_origin_e",
                    theme = ThemeManager.currentTheme(),
                    res = OnlineResourceManager.FUNCTION.JACKPOT,
                    drawableName = "bg_jackpot_banner_v2"
                )
            )
            // The icon is 65×20 dp; with dpScale 2 this is 130×40 px.
            binding.ivIcon.setSize((65 * dpScale).toPxInt(), (20 * dpScale).toPxInt())
            binding.ivIcon.applyPadding(top = (2.5 * dpScale).toPxInt(), right = (118 * dpScale).toPxInt())
            binding.rv.applyPadding(top = (28 * dpScale).toPxInt())
        }
    }
}

/** Làm tròn kích thước px; giá trị dương nhỏ hơn 1 được nâng lên 1. */
private fun Float.toPxInt(): Int = (if (this > 0f && this < 1f) 1f else this).roundToInt()

/** Làm tròn kích thước px; giá trị dương nhỏ hơn 1 được nâng lên 1. */
private fun Double.toPxInt(): Int = (if (this > 0.0 && this < 1.0) 1.0 else this).roundToInt()
