package tx

import android.view.animation.Interpolator

/**
 * The category icon's pulse over its 800 ms cycle: the first half of the motion takes [peakMs]
 * milliseconds and the second half the rest, so a peak at 400 ms gives an even pulse.
 */
class PulseInterpolator(private val peakMs: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val peak = (peakMs / CYCLE_MS).coerceIn(0.01f, 0.99f)
        return if (input < peak) input / peak * 0.5f else 0.5f + (input - peak) / (1f - peak) * 0.5f
    }

    private companion object {
        const val CYCLE_MS = 800f
    }
}
