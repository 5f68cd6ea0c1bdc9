/*
 * Downloads a sprite sheet with Glide at its original size, cuts it into frame bitmaps and plays
 * them by posting a runnable every frameInterval milliseconds. state moves from Loading to Ready,
 * then to Playing(index) for each frame shown, and ends at End when a one-shot run finishes,
 * Failed on a failed load, or Stop on detach. A Stop view restarts from frame 0 when it is
 * attached again. The url field makes callbacks from superseded loads do nothing.
 */
package app.redpacket

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.fuzh.vnsx3.vnsxv3.R
import nx.RainState

/**
 * The floating red-envelope buttons' frame animation: a sprite sheet (an online resource) cut into
 * frames that are shown one after another. Until the sheet has loaded, and when it can't be
 * loaded, the view shows a plain red envelope. [state] follows [RainState].
 */
class SpriteAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var state: RainState = RainState.Idle
        private set

    /**
     * false plays the frames once and stops on the last frame.
     */
    private var looping = false
    /**
     * 33 ms between frames is about 30 frames a second; each tick reads the current value.
     */
    private var frameInterval = 33L
    private var frames: List<Bitmap> = emptyList()
    /**
     * The latest requested sheet; a load callback is acted on only if its url still matches.
     */
    private var url: String? = null

    private val nextFrame = object : Runnable {
        override fun run() {
            // Any state other than Playing (End, Stop, or a new Loading) ends the chain of posted
            // ticks.
            val playing = state as? RainState.Playing ?: return
            var index = playing.currentFrameIndex + 1
            // With 4 frames, the tick after index 3 gives 4, which either wraps to 0 or ends on
            // frame 3.
            if (index >= frames.size) {
                if (!looping) {
                    state = RainState.End
                    return
                }
                index = 0
            }
            show(index)
            postDelayed(this, frameInterval)
        }
    }

    init {
        setImageResource(R.drawable.red_packet_placeholder)
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setFrameInterval(interval: Long) {
        frameInterval = interval
    }

    /**
     * Loads the sheet at [url]: its frames are cells of [frameWidth] x [frameHeight] times [scale]
     * pixels, read row by row; a sheet smaller than one cell is a single frame.
     */
    fun loadSprite(url: String, frameWidth: Int, frameHeight: Int, scale: Float) {
        this.url = url
        state = RainState.Loading
        // SIZE_ORIGINAL stops Glide from scaling the sheet, which would throw off the cell
        // arithmetic.
        Glide.with(this).asBitmap().load(url).override(Target.SIZE_ORIGINAL).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (this@SpriteAnimationView.url != url) return
                // Cells are in pixels: a frameWidth of 100 at scale 1.5 gives 150.
                frames = cut(resource, (frameWidth * scale).toInt(), (frameHeight * scale).toInt())
                state = RainState.Ready
                play()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // The view keeps the placeholder envelope.
                if (this@SpriteAnimationView.url == url) state = RainState.Failed
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private fun cut(sheet: Bitmap, cellWidth: Int, cellHeight: Int): List<Bitmap> {
        // A 600 × 300 sheet in 150 × 150 cells gives 4 columns and 2 rows, so 8 frames; leftover
        // pixels at the right or bottom are dropped.
        val columns = if (cellWidth > 0) sheet.width / cellWidth else 0
        val rows = if (cellHeight > 0) sheet.height / cellHeight else 0
        // A zero cell size, or a cell larger than the sheet, shows the whole sheet as one frame.
        if (columns == 0 || rows == 0) return listOf(sheet)
        return (0 until rows).flatMap { row ->
            (0 until columns).map { column -> Bitmap.createBitmap(sheet, column * cellWidth, row * cellHeight, cellWidth, cellHeight) }
        }
    }

    private fun play() {
        if (frames.isEmpty()) return
        // Removes any pending tick first, so a second load cannot leave two chains running.
        removeCallbacks(nextFrame)
        show(0)
        // A single frame is shown without scheduling any ticks.
        if (frames.size > 1) postDelayed(nextFrame, frameInterval)
    }

    private fun show(index: Int) {
        state = RainState.Playing(index)
        setImageBitmap(frames[index])
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (state == RainState.Stop) play()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(nextFrame)
        // Only a playing view becomes Stop, so End and Failed views do not restart when
        // reattached.
        if (state is RainState.Playing) state = RainState.Stop
        super.onDetachedFromWindow()
    }
}
