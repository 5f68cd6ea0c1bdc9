/*
 * Drives the collapsing header of the third-game router screen from AppBarLayout offset changes.
 * Each offset becomes a visible ratio. That ratio sets the activity's fold progress and swaps the
 * deposit and withdraw icons between expanded and folded drawables. It also scales a top margin, a
 * night-only background height and the translations of six views. The last handled offset is kept
 * in a Ref.IntRef supplied from outside, so the caller shares that state and repeated offsets are
 * skipped.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router

import com.fuzh.vnsx3.vnsxv3.databinding.ThirdGameRouterBinding

import com.google.android.material.appbar.AppBarLayout

import display.DensityUtils

import math.NumberRounding
import kotlin.jvm.internal.Ref

import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.appearance.ThemeManager as AppearanceManager

import extensions.getResourceId as resolveId
import ext.setMargins
import ext.setSize

/**
 * Each X/Y pair is the full translation its view reaches when the bar is fully collapsed.
 */
internal class ThirdGameRouterCollapsableActivityOffsetListener(
    private val lastOffset: Ref.IntRef,
    private val activity: ThirdGameRouterCollapsableActivity,
    private val binding: ThirdGameRouterBinding,
    private val firstOffsetX: Int,
    private val firstOffsetY: Int,
    private val secondOffsetX: Int,
    private val secondOffsetY: Int,
    private val thirdOffsetX: Int,
    private val thirdOffsetY: Int,
    private val fourthOffsetX: Int,
    private val fourthOffsetY: Int,
    private val depositOffsetX: Float,
    private val depositOffsetY: Int,
    private val withdrawOffsetX: Float,
    private val withdrawOffsetY: Int,
) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Repeated offsets are skipped so icons and layout are not reapplied for the same
        // position.
        if (verticalOffset == lastOffset.element) {
            return
        }
        lastOffset.element = verticalOffset

        // verticalOffset runs from 0 when expanded to minus the height when collapsed, so with
        // height 500 an offset of -100 gives ratio 0.8 and -500 gives 0.
        val ratio = (appBarLayout.height + verticalOffset.toFloat()) / appBarLayout.height
        if (ratio > 0.8f) {
            // Maps ratio 0.8 to 1 onto progress 0 to 1, so ratio 0.9 gives about 0.5; at or below
            // 0.8 progress is 0 and the fold icons are used.
            activity.setFoldProgress(binding, (ratio - 0.8f) / 0.19999999f)
            binding.ivDeposit.setImageResource(
                activity.baseContext.resolveId(
                    "drawable",
                    "ic_third_game_router_deposit_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
            binding.ivWithdraw.setImageResource(
                activity.baseContext.resolveId(
                    "drawable",
                    "ic_third_game_router_withdraw_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
        } else {
            activity.setFoldProgress(binding, 0f)
            binding.ivDeposit.setImageResource(
                activity.baseContext.resolveId(
                    "drawable",
                    "ic_third_game_router_deposit_fold_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
            binding.ivWithdraw.setImageResource(
                activity.baseContext.resolveId(
                    "drawable",
                    "ic_third_game_router_withdraw_fold_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
        }
        // This is 0 when fully expanded and 1 when fully collapsed, and every size and translation
        // below scales with it.
        val complementaryRatio = 1f - ratio
        // The top margin grows from 4 dp when expanded to 13 dp when collapsed.
        binding.containerMain.setMargins(top = dpToPx(4 + 9 * complementaryRatio))
        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
            // The background shrinks from 157 dp to 104 dp, only under the night style.
            binding.ivTopInfoBg.setSize(height = dpToPx(157 - 53 * complementaryRatio))
        }
        binding.firstMovingView.setTranslationX(firstOffsetX * complementaryRatio)
        binding.firstMovingView.setTranslationY(firstOffsetY * complementaryRatio)
        binding.secondMovingView.setTranslationX(secondOffsetX * complementaryRatio)
        binding.secondMovingView.setTranslationY(secondOffsetY * complementaryRatio)
        binding.thirdMovingView.setTranslationX(thirdOffsetX * complementaryRatio)
        binding.thirdMovingView.setTranslationY(thirdOffsetY * complementaryRatio)
        binding.fourthMovingView.setTranslationX(fourthOffsetX * complementaryRatio)
        binding.fourthMovingView.setTranslationY(fourthOffsetY * complementaryRatio)
        binding.ivDeposit.setTranslationX(depositOffsetX * complementaryRatio)
        binding.ivDeposit.setTranslationY(depositOffsetY * complementaryRatio)
        binding.ivWithdraw.setTranslationX(withdrawOffsetX * complementaryRatio)
        binding.ivWithdraw.setTranslationY(withdrawOffsetY * complementaryRatio)
    }
}

// Converts dp to whole pixels; positive values below one pixel become one pixel.
private fun dpToPx(dp: Float): Int {
    val px = dp * DensityUtils.density()
    // For example 0.3 dp at density 2 is 0.6 px and returns 1; zero and negative results are
    // rounded unchanged.
    return NumberRounding.roundToInt(if (px > 0f && px < 1f) 1f else px)
}
