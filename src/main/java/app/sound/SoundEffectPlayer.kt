/*
 * Plays one short sound through a single-stream SoundPool, gated by a boolean kept in private
 * shared preferences. loadSound must run before playSound, because soundId stays 0 until then.
 * release frees the pool, which is not to be used afterwards.
 */
package app.sound

import android.content.Context
import android.media.SoundPool
import androidx.core.content.edit
import ro.SoundResources

class SoundEffectPlayer {

    private val soundPool = SoundPool.Builder().setMaxStreams(1).build()
    private var soundId: Int = 0

    fun loadSound(context: Context?) {
        // A null context returns before load, so any earlier soundId is kept.
        soundId = soundPool.load(context ?: return, SoundResources.LOTTERY_SOUND, 1)
    }

    fun playSound(context: Context?) {
        // Plays only on an explicit true. A null context yields null and the stored default is
        // false, so sound stays off until setSoundEnabled(true).
        if (isSoundEnabled(context) == true) {
            soundPool.play(soundId, 50f, 50f, 0, 0, 1f)
        }
    }

    fun setSoundEnabled(context: Context?, enabled: Boolean) {
        context?.getSharedPreferences(SHARE_SAVE_OPEN_LOTTERY_SOUND_SWITCH, Context.MODE_PRIVATE)
            ?.edit {
                putBoolean(OPEN_LOTTERY_SWITCH, enabled)
            }
    }

    fun isSoundEnabled(context: Context?): Boolean? {
        return context?.getSharedPreferences(
            SHARE_SAVE_OPEN_LOTTERY_SOUND_SWITCH,
            Context.MODE_PRIVATE
        )
            ?.getBoolean(OPEN_LOTTERY_SWITCH, false)
    }

    fun release() {
        soundPool.release()
    }

    companion object {
        private const val SHARE_SAVE_OPEN_LOTTERY_SOUND_SWITCH = "lottery_sound_setting"
        private const val OPEN_LOTTERY_SWITCH = "open_lottery_switch"
    }
}
