/*
 * Shows a draw animation over the Wingo screen when a round's result arrives, then hides itself.
 * Two flows of the shared view model drive it. A countdown collector arms a flag when a round
 * ends. A lottery collector then acts on results for the previous turn: it reveals the parent
 * view, plays a sound and starts swapping icons from the view model's cache. After two seconds the
 * icon settles on the first drawn number, and the parent is hidden one second later.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.dialog

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.account.LotteryViewModel as TopInfoViewModel
import app.account.LotteryViewModel.CountdownState
import app.account.LotteryViewModel.LotteryState
import app.sound.SoundEffectPlayer
import math.MathUtils
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import ft.ThemeColors
import fx.CoroutineLauncher
import fx.IoDispatcher
import fx.load
import ext.setMargins
import ext.setSize
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BaseBindingFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import ro.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogFragmentWingoRandomNumberBinding

class WingoRandomNumberDialogFragment : BaseBindingFragment<DialogFragmentWingoRandomNumberBinding>() {
    /**
     * Obtained through the activity's ViewModelProvider, so this fragment shares one instance, and
     * its flows, with everything else scoped to that activity.
     */
    private val topInfoViewModel: TopInfoViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(TopInfoViewModel::class.java)
        }
    }
    override val binding: DialogFragmentWingoRandomNumberBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            DialogFragmentWingoRandomNumberBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }
    private var animationJob: Job? = null
    private var countdownJob: Job? = null
    private var betResultJob: Job? = null
    /**
     * Set when the countdown reaches Ended and cleared when a draw starts; lottery results
     * arriving while it is false are ignored, so each ended countdown shows at most one draw.
     */
    private var waitingForResult = false
    private val soundPlayer: SoundEffectPlayer? by lazy {
        SoundEffectPlayer()
    }

    private fun createBinding(): DialogFragmentWingoRandomNumberBinding {
        return binding
    }

    companion object {}

    override fun DialogFragmentWingoRandomNumberBinding.setupView() {
        soundPlayer?.loadSound(context)
        // Consume clicks without doing anything
        g.setOnClickListener { }
        b.apply {
            setSize(dpToPx(160), dpToPx(100))
            load(OnlineResourceManager.staticWingo("bg_open_lottery"))
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, dpToPxF(8))
                .build()
        }
        d.apply {
            setSize(dpToPx(72), dpToPx(72))
            setMargins(bottom = dpToPx(58))
            load(OnlineResourceManager.staticWingo("bg_open_lottery_effect"))
        }
        c.apply {
            setSize(dpToPx(44), dpToPx(44))
            // Starts on a random cache entry from indices 0 to 9 until a draw replaces it.
            setImageDrawable(
                topInfoViewModel.getIconCache()[(0..9).random()]
            )
        }
        e.apply {
            setMargins(top = dpToPx(6))
            DensityUtils.setFontWeight(this, 500)
            text = getString(R.string.tk)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12))
        }
        f.apply {
            setMargins(bottom = dpToPx(16))
            DensityUtils.setFontWeight(this, 500)
            setTextColor(ThemeColors.getTextColor())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(12))
            // Initial turn text from the fragment arguments; observeLotteryState overwrites it
            // with the drawn turn.
            text = arguments?.getString("key_turn_ num")
        }
    }

    private fun playAnimation(binding: DialogFragmentWingoRandomNumberBinding) {
        animationJob = lifecycleScope.launch(Dispatchers.Default + IoDispatcher.get()) {
            var count = 0
            CoroutineLauncher.runAfter(80) {
                var newDrawable: Drawable? = null
                // Walks indices 0 to 9 cyclically (count 10 gives index 0, 11 gives 1) until it
                // finds a cached icon that is non-null and differs from the one c currently shows,
                // so each swap visibly changes the image.
                do {
                    newDrawable = topInfoViewModel.getIconCache()[count++ % 10]
                } while (newDrawable == null || newDrawable == binding.c.drawable)
                // The selection runs off the main thread, so only the view update is posted to
                // Main.
                launch(Dispatchers.Main) {
                    binding.c.setImageDrawable(newDrawable)
                }
            }
        }
        // Ends the draw after 2000 ms: it clears refreshing (set at the draw's start), stops the
        // icon job and shows the final icon. It then waits another 1000 ms and hides the parent,
        // which lets both collectors react again.
        lifecycleScope.launch(Dispatchers.Main + IoDispatcher.get()) {
            delay(2000)
            topInfoViewModel.setRefreshing(false)
            animationJob?.cancel()
            animationJob = null
            val lotteryState = topInfoViewModel.lotteryFlow.value
            if (lotteryState is LotteryState.Lottery) {
                // With lotteryNumbers ["7", "3"] this shows cache entry 7; an empty list or a
                // non-numeric first entry passes a null index.
                binding.c.setImageDrawable(topInfoViewModel.getIconCache()[lotteryState.lotteryNumbers.getOrNull(0)?.toIntOrNull()])
            }
            delay(1000)
            (view?.parent as? View)?.visibility = View.GONE
        }
    }

    private fun observeCountdown(binding: DialogFragmentWingoRandomNumberBinding) {
        countdownJob = CoroutineLauncher.collectWithLifecycle(
            flow = topInfoViewModel.countdownFlow,
            lifecycleOwner = viewLifecycleOwner,
            dispatcher = Dispatchers.Default
        ) { state ->
            if ((view?.parent as? View)?.visibility == View.VISIBLE) {
                return@collectWithLifecycle
            }
            // Only Ended matters here, and it can only arm the flag while the overlay is hidden,
            // because the check above skips every state while the parent is visible.
            when (state) {
                CountdownState.Ended -> {
                    waitingForResult = true
                }

                else -> {
                }
            }
        }
    }

    /**
     * 观察开奖结果
     */
    private fun observeLotteryState(binding: DialogFragmentWingoRandomNumberBinding) {
        betResultJob = CoroutineLauncher.collectWithLifecycle(
            flow = topInfoViewModel.lotteryFlow,
            lifecycleOwner = viewLifecycleOwner
        ) { state ->
            if (state is LotteryState.Lottery) {
                if ((view?.parent as? View)?.visibility == View.VISIBLE) {
                    return@collectWithLifecycle
                }
                // Accepts only a result for the previous turn: with turnNum "1002" and lastTurnNum
                // "1001", a state for "1001" passes, while one for "1002" or "1000" is dropped.
                if (!waitingForResult ||
                    state.turn == topInfoViewModel.getGameTimeOutput()?.t?.turnNum ||
                    state.turn != topInfoViewModel.getGameTimeOutput()?.t?.lastTurnNum
                ) {
                    return@collectWithLifecycle
                }
                soundPlayer?.playSound(context)
                // Cleared before the animation starts, so a repeated emission of the same result
                // cannot start a second draw.
                waitingForResult = false
                topInfoViewModel.setRefreshing(true)
                (view?.parent as? View)?.visibility = View.VISIBLE
                // Replaces the argument text with the turn being drawn.
                binding.f.text = state.turn
                playAnimation(binding)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val binding = createBinding()
        // Collectors start here and are cancelled in onPause, so each resume creates one fresh
        // pair instead of stacking collectors.
        observeCountdown(binding)
        observeLotteryState(binding)
    }

    override fun onPause() {
        super.onPause()
        // Both jobs are nulled after cancelling, so the next onResume always replaces them
        // cleanly.
        countdownJob?.cancel()
        countdownJob = null
        betResultJob?.cancel()
        betResultJob = null
    }

    /** Converts [dp] to whole pixels; a positive size below one pixel becomes one pixel. */
    private fun dpToPx(dp: Int): Int {
        // At density 2.0, 160 dp gives 320 px; at density 0.75, 1 dp gives 0.75, which is raised
        // to 1 so the size does not round to zero.
        val px = dp * DensityUtils.density()
        return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
    }

    /** Converts [dp] to an unrounded pixel size. */
    private fun dpToPxF(dp: Int): Float {
        return dp * DensityUtils.density()
    }
}
