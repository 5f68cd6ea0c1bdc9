/*
 * Keeps its own play, mute and speed state, flips it on each tap, relabels the tapped control and
 * then reports the new value to listener. Seek bar drags are reported as a volume fraction plus a
 * preview of their direction. Nothing here touches playback itself, and with no listener set a tap
 * only relabels.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * The controls of the live draw video: play/pause, mute, speed and volume. It only reports what
 * the user changes; the page applies it to its player.
 */
class ControlPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface Listener {
        fun onVolumeChanged(value: Float)
        fun onPreview(width: Float, max: Float, forward: Boolean, reverse: Boolean)
        fun onMuteChanged(isMuted: Boolean)
        fun onPlayingChanged(isPlaying: Boolean)
        fun onSpeedChanged(speed: Float)
    }

    var listener: Listener? = null
    /**
     * Starts as playing, so the button first offers Pause; each label names what the next tap will
     * do.
     */
    private var playing = true
    private var muted = false
    private var speed = 1f

    private val playButton = TextView(context).apply { text = "Pause" }
    private val muteButton = TextView(context).apply { text = "Mute" }
    private val speedButton = TextView(context).apply { text = "1x" }
    private val volume = SeekBar(context).apply { max = 100; progress = 100 }

    init {
        orientation = HORIZONTAL
        addView(playButton)
        addView(muteButton)
        addView(speedButton)
        addView(volume, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        playButton.setOnClickListener {
            playing = !playing
            playButton.text = if (playing) "Pause" else "Play"
            listener?.onPlayingChanged(playing)
        }
        muteButton.setOnClickListener {
            muted = !muted
            muteButton.text = if (muted) "Sound" else "Mute"
            listener?.onMuteChanged(muted)
        }
        speedButton.setOnClickListener {
            // Toggles between 1x and 2x: 1 doubles to 2, and 2 meets the limit and drops back to
            // 1.
            speed = if (speed >= 2f) 1f else speed * 2
            speedButton.text = "${speed.toInt()}x"
            listener?.onSpeedChanged(speed)
        }
        volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set from code is not reported; only user drags are.
                if (!fromUser) return
                listener?.onVolumeChanged(progress / 100f)
                // forward and reverse compare with the last reported progress. Repeating the same
                // value sends both as false.
                listener?.onPreview(progress.toFloat(), seekBar.max.toFloat(), progress > lastProgress, progress < lastProgress)
                lastProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Starts at 100 to match the seek bar's initial progress.
     */
    private var lastProgress = 100
}
