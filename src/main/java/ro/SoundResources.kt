package ro

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Raw sound resource ids.
 */
object SoundResources {
    const val LOTTERY_SOUND = R.raw.lottery_sound
}
