/*
 * Shows a floating, draggable countdown badge whose position survives in shared preferences
 * between attachments. On attach it makes the subclass's redEnpRainTimer draggable, saves its
 * position on each finger lift, forwards single taps to onRainTimerClicked and then posts a
 * position restore. setTimer runs a one-second countdown that writes the remaining seconds into
 * timerTextView and calls onCountDownEnd when it ends; detaching cancels it. Subclasses supply
 * both views and may override the position and timer methods.
 */
package app.base

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.ClickTracker
import app.common.DragMoveHelper
import org.sytavik.wbpalmstar.uex11818.base.data.manager.RedEnpRainManager
import androidx.core.view.OneShotPreDrawListener

abstract class FloatingRainTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * One preferences file for every instance, so all such views share a single stored position.
     */
    private val prefs = context.getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE)
    /**
     * One editor kept for the view's lifetime; savePosition writes through it.
     */
    private val prefsEditor = prefs.edit()

    /**
     * False only until the first restore of this instance, which saves the current position
     * instead of loading one when none is stored yet.
     */
    private var initialized = false
    /**
     * Holds at most one running countdown, since setTimer cancels the old one before starting
     * another.
     */
    private var countDownTimer: CountDownTimer? = null

    // 抽象成员，由子类实现
    abstract val redEnpRainTimer: View
    abstract val timerTextView: TextView

    // 外部回调
    var onCountDownEnd: () -> Unit = {}
    var onRainTimerClicked: () -> Unit = {}
    var onClose: () -> Unit = {}

    // region lifecycle
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onDown returns true so the detector keeps tracking the gesture and can report
        // onSingleTapUp.
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                ClickTracker.track(redEnpRainTimer)
                onRainTimerClicked()
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })
        // Drag handling and the detector both see every event, so a tap also saves the position;
        // returning true consumes all touches.
        redEnpRainTimer.setOnTouchListener { view, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> savePosition()

                MotionEvent.ACTION_DOWN -> DragMoveHelper.startDrag(view, event)

                MotionEvent.ACTION_MOVE -> DragMoveHelper.drag(view, event)
            }
            gestureDetector.onTouchEvent(event)
            true
        }
        // Posted so the restore runs after the current attach pass has finished.
        post() {
            restorePosition()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }
    // endregion

    // region restore floating position

    private fun restorePosition() {
        Log.e("RedEnpRainTimer", "onAttachedToWindow , inited = $initialized")
        if (!initialized) {
            // Turns true here and stays true, so every later restore loads the stored position.
            initialized = !initialized
            // On the first restore with nothing stored, the current spot becomes the stored
            // position.
            if (prefs.contains("KEY_FLOATING_X")) loadSavedPosition() else savePosition()
        } else {
            loadSavedPosition()
        }
        Log.e("RedEnpRainTimer", "onAttachedToWindow , restorePosition")
        Log.e("RedEnpRainTimer", "onAttachedToWindow , inited = $initialized")
    }

    open fun loadSavedPosition() {
        redEnpRainTimer ?: return
        // -1 marks a missing coordinate.
        val savedX = prefs.getFloat("KEY_FLOATING_X", -1f)
        val savedY = prefs.getFloat("KEY_FLOATING_Y", -1f)

        // Waits for the next pre-draw of the root view so that its size is known
        OneShotPreDrawListener.add(rootView) {
            post(object : Runnable {
                override fun run() {
                    // With both coordinates missing the badge defaults to 150 px left of the
                    // root's right edge and 450 px above its bottom: a 1080x1920 root gives x 930
                    // and y 1470.
                    if (savedX == -1f && savedY == -1f) {
                        redEnpRainTimer.x = (rootView.width - 150).toFloat()
                        redEnpRainTimer.y = (rootView.height - 450).toFloat()
                    } else {
                        redEnpRainTimer.x = savedX
                        redEnpRainTimer.y = savedY
                    }
                    Log.e("RedEnpRainTimer", "x = $savedX , y = $savedY")
                }
            })
        }
    }

    open fun savePosition() {
        val timerX = redEnpRainTimer.x
        val timerY = redEnpRainTimer.y
        prefsEditor.putFloat("KEY_FLOATING_X", timerX)
        prefsEditor.putFloat("KEY_FLOATING_Y", timerY)
        // commit writes synchronously, so the position is on disk before the touch handler
        // returns.
        prefsEditor.commit()
    }

    // endregion

    // region timer

    open fun setTimer(timeMillis: Long) {
        // A zero or negative time starts no countdown and leaves any running one untouched.
        if (timeMillis > 0) {
            cancelTimer()
            countDownTimer = RainCountDownTimer(timeMillis).apply {
                start()
            }
        } else {
            RedEnpRainManager.updateRedEnpRainVO()
        }
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Ticks once per second for millisInFuture milliseconds.
     */
    private inner class RainCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // Updates to the text view are posted to the main thread.
            Handler(Looper.getMainLooper()).post {
                if (timerTextView.visibility != View.VISIBLE) {
                    timerTextView.visibility = View.VISIBLE
                }
                // Integer division floors the value: 4999 ms left shows "4".
                timerTextView.text = (millisUntilFinished / 1000).toString()
            }
        }

        override fun onFinish() {
            // The callback runs before the finished timer is released.
            onCountDownEnd.invoke()
            cancelTimer()
        }
    }
    // endregion

    companion object
}
