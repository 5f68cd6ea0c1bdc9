/*
 * Plays short sounds through one SoundPool that is created on first use, with alarm usage and at
 * most one stream. loadSound returns the id that playSound expects. setEnable mutes or unmutes
 * playback without unloading anything, and releaseSound frees the pool.
 */
package app.common

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

object SoundPoolUtil {
    private fun createSoundPool(): SoundPool {
        val attributes: AudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()
        return SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(attributes)
            .build()
    }

    private val soundPoolHolder = lazy {
        createSoundPool()
    }

    private val soundPool: SoundPool get() = soundPoolHolder.value

    /**
     * @return 音频id
     */
    fun loadSound(context: Context, resId: Int, priority: Int): Int {
        // The listener is replaced on every call and only logs the sample id and status.
        soundPool.setOnLoadCompleteListener(LoadCompleteListener())
        return soundPool.load(context, resId, priority)
    }

    fun playSound(id: Int) {
        Log.d("SoundPoolUtil", "play: isEnable: $isEnable")
        if (isEnable) {
            val randomLeftVolume: Float = 1f
            val randomRightVolume: Float = 1f
            // Both channels play at full volume with priority 0. Loop 0 plays the sound once, and
            // rate 1f is normal speed.
            soundPool.play(id, randomLeftVolume, randomRightVolume, 0, 0, 1f)
        }
    }

    fun releaseSound() {
        Log.d("SoundPoolUtil", "release: ")
        soundPool.release()
    }

    class LoadCompleteListener : SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            Log.d("SoundPoolUtil", "loaded: $sampleId status: $status")
        }
    }

    /**
     * Starts as true, so sounds play until setEnable(false) is called.
     */
    private var isEnable = true

    fun setEnable(isEnable: Boolean) {
        this.isEnable = isEnable
    }
}
