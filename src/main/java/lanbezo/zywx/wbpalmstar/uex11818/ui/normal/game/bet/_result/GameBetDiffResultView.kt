/*
 * Shows a draw result as a title made from the game name and turn number, plus six numbers that
 * fade in one after another. showResult only fills in and animates the ball views, and the caller
 * shows the view through setVisibility. The setVisibility override cancels any pending hide and,
 * whenever the view becomes visible, schedules it to go GONE again on the main thread.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fuzh.vnsx3.vnsxv3.databinding.GameBetDiffResultBinding
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData

class GameBetDiffResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Bound to the main looper so the delayed hide runs on the UI thread whichever thread calls
     * setVisibility.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * LinearLayout.
     */
    private val binding=GameBetDiffResultBinding.inflate(LayoutInflater.from(context),this,true)

    /**
     * Used both as each fade's length and as the gap between fade starts: ball n starts at (n - 1)
     * × 500 ms, so the sixth ball is fully shown at 3000 ms.
     */
    private val delayMillis = 500L // 每个球动画的延迟时间

    /**
     * Kept as a single instance so removeCallbacks can match and cancel the one posted earlier.
     */
    private val hideRunnable = Runnable { hideView(this) }

    private fun hideView(view: GameBetDiffResultView) {
        view.visibility = View.GONE
    }

    fun showResult(gameName:String, lastLotteryOutput: LastLotteryOutputData?) {
        try {
            binding.tvTitle.text = "$gameName  " + (lastLotteryOutput?.turnNum ?: "")
            // A null result or null openNum gives an empty list, so the first index below throws
            // and the catch skips the rest; "3,15,27,8,41,9" shows as 03 15 27 08 41 09.
            val openInfoNum = lastLotteryOutput?.openNum?.split(",") ?: ArrayList()
            //开奖结果号码
            binding.tvBall1.text = String.format("%02d", openInfoNum[0].toInt())
            binding.tvBall2.text = String.format("%02d", openInfoNum[1].toInt())
            binding.tvBall3.text = String.format("%02d", openInfoNum[2].toInt())
            binding.tvBall4.text = String.format("%02d", openInfoNum[3].toInt())
            binding.tvBall5.text = String.format("%02d", openInfoNum[4].toInt())
            binding.tvBall6.text = String.format("%02d", openInfoNum[5].toInt())
            // Alpha is reset first so every call replays the fade from invisible.
            binding.tvBall1.alpha = 0f
            binding.tvBall2.alpha = 0f
            binding.tvBall3.alpha = 0f
            binding.tvBall4.alpha = 0f
            binding.tvBall5.alpha = 0f
            binding.tvBall6.alpha = 0f
            //球的动画处理
            binding.tvBall1.animate().alpha(1f).setDuration(delayMillis).start()
            // A ViewPropertyAnimator starts by itself on the next frame, so these lines work
            // without start().
            binding.tvBall2.animate().alpha(1f).setDuration(delayMillis).setStartDelay(delayMillis)
            binding.tvBall3.animate().alpha(1f).setDuration(delayMillis).setStartDelay(delayMillis * 2)
            binding.tvBall4.animate().alpha(1f).setDuration(delayMillis).setStartDelay(delayMillis * 3)
            binding.tvBall5.animate().alpha(1f).setDuration(delayMillis).setStartDelay(delayMillis * 4)
            binding.tvBall6.animate().alpha(1f).setDuration(delayMillis).setStartDelay(delayMillis * 5)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Cancelling before rescheduling keeps at most one hide pending, so each new show restarts
        // the countdown and any other visibility drops it.
        handler.removeCallbacks(hideRunnable)
        // 显示后6秒自动隐藏
        if (visibility == VISIBLE) {
            handler.postDelayed(hideRunnable, 3000 * 2)
        }
    }
}
