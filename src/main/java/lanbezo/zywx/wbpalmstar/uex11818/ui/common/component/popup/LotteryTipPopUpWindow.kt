/*
 * Builds a transparent, wrap-content popup holding a message bubble, a thin stick and a small
 * round point, all sized in density-scaled pixels and colored by the current skin style. The
 * constructor lays out these views and then starts a chain of entrance animations: the whole
 * content grows horizontally, the text fades in partway through, the stick grows upward, and then
 * the point scales in. When the last step ends, onShown fires and a 3000 ms timer calls onDismiss,
 * then closes the popup if autoDismiss is still true. Direction picks the stick's anchoring and
 * the edge the horizontal growth starts from.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.popup

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.ScaleAnimation
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintSet

import com.fuzh.vnsx3.vnsxv3.databinding.LotteryTipBinding

import display.density

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

import ext.setSize
import ext.setMargins
import ext.setSize as updateLayoutSize

/**
 * The margin is in unscaled units and is multiplied by density before use. autoDismiss is read
 * only when the 3000 ms timer fires, so changing it after construction still takes effect.
 */
class LotteryTipPopUpWindow(
    private val context: Context,
    message: String,
    var autoDismiss: Boolean = true,
    private val direction: Direction,
    private val margin: Int
) :
    PopupWindow(context) {

    enum class Direction {
        LEFT,

        RIGHT,
    }

    private val binding = LotteryTipBinding.inflate(LayoutInflater.from(context), null, false)
    /**
     * A main-thread handler, used only to delay the text fade by 250 ms after the first animation
     * starts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Called once the point animation finishes; by default it does nothing.
     */
    var onShown: () -> Unit = {}
    /**
     * Called by the post-display timer before the autoDismiss check and regardless of its result,
     * not by dismiss() itself.
     */
    var onDismiss: () -> Unit = {}


    // Converts a pixel value to the requested number type; values between 0 and 1 round up to 1
    private inline fun <reified T : Number> Float.toDimen(): T {
        // Negative values and values of 1 or more round normally, so 0.3 becomes 1, 1.5 becomes 2
        // and 0 stays 0; Float and Double pass through unrounded, and any other type throws.
        return (when (T::class) {
            Int::class -> (if (this > 0 && this < 1)
                1F
            else this).roundToInt()

            Long::class -> (if (this > 0 && this < 1)
                1F
            else this).roundToLong()

            Double::class -> this.toDouble()
            Float::class -> this
            else -> throw IllegalStateException("Type not supported")
        }) as T
    }

    init {
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.viewBubble.apply {
            updateLayoutSize(height = (28 * density()).toDimen<Int>())
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = (4 * density()).toDimen<Float>()
                // Colored by comparing the skin style to "Orange"; the stick and point repeat the
                // same test, so all three share one color.
                setColor(
                    if (SystemSettingsManager.getSkinStyle() == "Orange") Color.parseColor("#9176FF") else Color.parseColor(
                        "#FFB43C"
                    )
                )
            }
        }
        binding.tvTip.apply {
            this.text = message
            // The size is given in raw pixels, matching the 12-unit scaled size that
            // measureLeftOffset uses for its measurement.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (12 * density()).toDimen<Float>())
            setPadding(
                (12 * density()).toDimen<Int>(),
                (6 * density()).toDimen<Int>(),
                (12 * density()).toDimen<Int>(),
                (6 * density()).toDimen<Int>()
            )
        }
        binding.viewStick.apply {
            // For LEFT, the stick's end constraint is removed and its start is pinned to the
            // bubble's start with the scaled margin, e.g. margin 10 at density 2 gives 20 px; any
            // other direction keeps the layout's constraints and only sets a right margin.
            if (direction == Direction.LEFT) {
                val constraintSet = ConstraintSet()
                // Cloning the root copies its current constraints, so applyTo changes only the
                // stick's horizontal anchoring.
                constraintSet.clone(binding.root)
                constraintSet.clear(binding.viewStick.id, ConstraintSet.END)
                // 设置START到START的偏移
                constraintSet.connect(
                    binding.viewStick.id, ConstraintSet.START,
                    binding.viewBubble.id, ConstraintSet.START,
                    ((margin * density()).toDimen<Int>())
                )
                constraintSet.applyTo(binding.root)
            } else {
                setMargins(
                    right = (margin * density()).toDimen<Int>()
                )
            }
            setSize(
                (1 * density()).toDimen<Int>(),
                (20 * density()).toDimen<Int>()
            )
            this.setBackgroundColor(if (SystemSettingsManager.getSkinStyle() == "Orange") Color.parseColor(
                "#9176FF"
            ) else Color.parseColor("#FFB43C"))
        }
        binding.viewPoint.apply {
            setSize(
                (4 * density()).toDimen<Int>(),
                (4 * density()).toDimen<Int>()
            )
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(
                    if (SystemSettingsManager.getSkinStyle() == "Orange") Color.parseColor(
                        "#9176FF"
                    ) else Color.parseColor(
                        "#FFB43C"
                    )
                )
            }
        }
        // Must be set before playEntranceAnimation, which starts the first animation on
        // contentView.
        contentView = binding.root
        playEntranceAnimation()
    }

    fun measureLeftOffset(message: String): Int {
        val paint = Paint()
        paint.textSize =
            (12 * density()).toDimen<Float>()
        paint.measureText(message)
        // Returns the negated width of the text at the tip's text size plus 24 scaled units for
        // the 12-unit padding on each side; e.g. a 100 px message at density 2 gives -(100 + 48) =
        // -148, usable as a leftward offset.
        return -(paint.measureText(message) + (24 * density()).toDimen<Int>()).toInt()
    }

    /**
     * animation
     */
    private fun playEntranceAnimation() {
        // scale to visible
        val pointAnimation = ScaleAnimation(
            0F, 1F, 1F, 1F,
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F
        )
        // Pivots on the left edge, so the content widens rightward from zero over 650 ms.
        pointAnimation.duration = 650
        val pointAnimationRight = ScaleAnimation(
            0F, 1F, 1F, 1F,
            Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 1F
        )
        // Pivots on the right edge, so the growth runs leftward; this one is used for LEFT.
        pointAnimationRight.duration = 650
        val tvTipAnimation = ObjectAnimator.ofFloat(binding.tvTip, "alpha", 0f, 1f)
        tvTipAnimation.duration = 600
        // Scales only vertically, pivoting on the bottom edge, so the stick rises upward.
        val stickAnimation = ScaleAnimation(
            1F, 1F, 0F, 1F,
            Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 1F
        )
        stickAnimation.duration = 650
        // Scales both axes from the center; it is started on viewPoint.
        val viewBubbleAnimation = ScaleAnimation(
            0F, 1F, 0F, 1F,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F
        )
        viewBubbleAnimation.duration = 650
        // The first animation's start schedules the text fade 250 ms later, and its end starts the
        // stick; the right-edge variant below does the same.
        pointAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                binding.viewStick.startAnimation(stickAnimation)
            }

            override fun onAnimationStart(animation: Animation) {
                handler.postDelayed({ tvTipAnimation.start() }, 250)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        pointAnimationRight.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                binding.viewStick.startAnimation(stickAnimation)
            }

            override fun onAnimationStart(animation: Animation) {
                handler.postDelayed({ tvTipAnimation.start() }, 250)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        tvTipAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The text becomes visible only when its fade actually begins.
                binding.tvTip.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        stickAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // The stick's end hands off to the point, which makes the chain strictly
                // sequential.
                binding.viewPoint.startAnimation(viewBubbleAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {
                binding.viewStick.visibility = View.VISIBLE
            }

        })
        viewBubbleAnimation.setAnimationListener(object : AnimationListener {
            // The three 650 ms steps put onShown about 1950 ms after the start, and the timer
            // below fires about 3000 ms later.
            override fun onAnimationEnd(animation: Animation) {
                onShown()
                contentView.postDelayed({
                    onDismiss()
                    if (autoDismiss)
                        dismiss()
                }, 3000)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {
                binding.viewPoint.visibility = View.VISIBLE
            }
        })
        // LEFT starts with the right-edge pivot, and every other direction starts with the
        // left-edge one.
        if (direction == Direction.LEFT) {
            contentView.startAnimation(pointAnimationRight)
        } else {
            contentView.startAnimation(pointAnimation)
        }
    }
}
