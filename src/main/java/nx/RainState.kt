/*
 * States of a red-packet rain; the only one carrying data is Playing.
 */
package nx

sealed class RainState {
    object Idle : RainState()
    object Ready : RainState()
    object Loading : RainState()
    /**
     * This holds the frame index reached.
     */
    data class Playing(val currentFrameIndex: Int) : RainState()

    object Paused : RainState()

    object Stop : RainState()
    object Failed : RainState()

    object End : RainState()
}
