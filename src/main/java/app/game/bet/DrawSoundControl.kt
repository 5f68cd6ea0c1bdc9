package app.game.bet

import android.content.Context
import app.sound.SoundEffectPlayer

/**
 * What the control panel of a Wingo page changes on its draw show: the draw sound (on/off and its
 * volume), whether the draw animation plays, and its pace. The page reads them when a draw comes.
 */
class DrawSoundControl(private val context: Context, val soundPlayer: SoundEffectPlayer) {
    var volume: Float = 1f
        private set
    var playing: Boolean = true
        private set
    var speed: Float = 1f
        private set

    init {
        soundPlayer.loadSound(context)
    }

    fun setVolume(value: Float) {
        volume = value
    }

    fun setMute(isMuted: Boolean) = soundPlayer.setSoundEnabled(context, !isMuted)

    /** The page shows or hides its draw show with it. */
    var onPlayingChanged: ((Boolean) -> Unit)? = null

    fun setPlaying(isPlaying: Boolean) {
        playing = isPlaying
        onPlayingChanged?.invoke(isPlaying)
    }

    fun setSpeed(value: Float) {
        speed = value
    }
}
