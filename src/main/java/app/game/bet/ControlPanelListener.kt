/*
 * Sends volume, mute, play and speed changes from the control panel to the fragment's play
 * control, and sends preview changes to PlayerUtils.
 */
package app.game.bet

import player.PlayerUtils
import widget.ControlPanel

internal class ControlPanelListener(private val fragment: GameBetFragment) : ControlPanel.Listener {
    override fun onVolumeChanged(value: kotlin.Float) {
        // While playControl() returns null, each of these changes is dropped.
        fragment.playControl()?.setVolume(value)
    }

    override fun onPreview(width: kotlin.Float, max: kotlin.Float, forward: kotlin.Boolean, reverse: kotlin.Boolean) {
        PlayerUtils.applyPreview(width, max, forward, reverse)
    }

    override fun onMuteChanged(isMuted: kotlin.Boolean) {
        fragment.playControl()?.setMute(isMuted)
    }

    override fun onPlayingChanged(isPlaying: kotlin.Boolean) {
        fragment.playControl()?.setPlaying(isPlaying)
    }

    override fun onSpeedChanged(speed: kotlin.Float) {
        fragment.playControl()?.setSpeed(speed)
    }
}
