/*
 * Builds a full-screen dialog in which a fixed number of envelope views fall in endless loops,
 * started only once the field has been laid out. The first tap on any envelope sends a single
 * snatch request on the IO dispatcher; success reports the amount through onGrabbed, failure shows
 * a message, and the dialog dismisses in either case. The rain id lives in the arguments, so it
 * survives recreation. onGrabbed is a plain property, not saved state, and falls back to an empty
 * lambda.
 */
package app.redpacket

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.api.RedEnvelopeRainApi
import app.common.ClickTracker
import app.network.ServiceCreator
import base.BaseDialogFragment
import com.fuzh.vnsx3.vnsxv3.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fuzh.vnsx3.vnsxv3.databinding.DialogRedEnpRainBinding
import kotlin.random.Random

/**
 * The red-envelope rain: envelopes fall over the screen while the rain lasts; tapping one grabs
 * through [RedEnvelopeRainApi.snatchRedEnvelope]. The amount won goes to [onGrabbed]; a refusal
 * (rain over, grabbed already) shows the backend's message. One grab per rain.
 */
class RedEnpRainDialog : BaseDialogFragment() {

    /** Told the amount won; the rain then closes. */
    var onGrabbed: (Double) -> Unit = {}

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: DialogRedEnpRainBinding? = null
    /**
     * Set on the first tap and never reset, so later taps send no further request while the reply
     * is pending.
     */
    private var grabbing = false
    private val animators = mutableListOf<ValueAnimator>()

    /**
     * A missing key reads as 0, since Bundle.getLong falls back to 0.
     */
    private val redEnpId: String get() = requireArguments().getLong(KEY_RED_ENP_ID).toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        return DialogRedEnpRainBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because only then does the dialog's window have its final layout to
        // override.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.tvClose.setOnClickListener { ClickTracker.track(it); dismissAllowingStateLoss() }
        // Posted so the field has measured its width and height; before layout both read 0.
        binding.rainField.post { startRain(binding.rainField) }
    }

    /** Lays [ENVELOPES] envelopes over the field, each falling from a random height and column. */
    private fun startRain(field: FrameLayout) {
        // 48 dp in pixels; at density 3 this gives 144, which makes each envelope 144 × 192.
        val size = (48 * resources.displayMetrics.density).toInt()
        // The height is kept to at least one envelope, so the fall never has a zero or negative
        // span.
        val height = field.height.coerceAtLeast(size)
        repeat(ENVELOPES) {
            val envelope = TextView(requireContext()).apply {
                setBackgroundResource(R.drawable.red_packet_placeholder)
                setText(R.string.red_enp_rain_grab)
                setTextColor(0xFFFFC107.toInt())
                gravity = Gravity.CENTER
                // Random column from 0 up to width minus size; with width 1080 and size 144 that
                // is 0–935. The floor of 1 keeps nextInt valid when the field is narrower than an
                // envelope.
                x = Random.nextInt((field.width - size).coerceAtLeast(1)).toFloat()
                setOnClickListener { ClickTracker.track(it); grab() }
            }
            field.addView(envelope, FrameLayout.LayoutParams(size, size * 4 / 3))
            // Each envelope falls from just above the top to the bottom edge, then restarts.
            animators += ObjectAnimator.ofFloat(envelope, View.TRANSLATION_Y, -size.toFloat(), height.toFloat()).apply {
                duration = FALL_MILLIS
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                // A random offset into the fall, so the envelopes are spread over the screen
                // instead of falling in step.
                currentPlayTime = Random.nextLong(FALL_MILLIS)
                start()
            }
        }
    }

    private fun grab() {
        if (grabbing) return
        grabbing = true
        lifecycleScope.launch {
            // Network and parsing failures become a failed Result, so they reach the message
            // branch instead of crashing the coroutine.
            val output = runCatching {
                withContext(Dispatchers.IO) {
                    ServiceCreator.create<RedEnvelopeRainApi>().snatchRedEnvelope(redEnpId, LOGIN_SRC)
                }
            }
            val reply = output.getOrNull()
            if (reply?.success == true) {
                // A success with no amount is reported as 0.0.
                onGrabbed(reply.t ?: 0.0)
            } else {
                // The backend's message is used first; if there is no reply, the exception's
                // message is shown.
                showErrorMessage(reply?.msg ?: output.exceptionOrNull()?.message)
            }
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // The animators repeat forever, so they must be cancelled here or they keep running after
        // the view is gone.
        animators.forEach { it.cancel() }
        animators.clear()
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_RED_ENP_ID = "redEnpId"
        private const val ENVELOPES = 8
        private const val FALL_MILLIS = 3000L

        /** The source the app's login names itself with. */
        private const val LOGIN_SRC = 2

        /**
         * The id goes into the arguments rather than a field, so a dialog restored by the fragment
         * manager still knows its rain.
         */
        fun newInstance(redEnpId: Long): RedEnpRainDialog = RedEnpRainDialog().apply {
            arguments = Bundle().apply { putLong(KEY_RED_ENP_ID, redEnpId) }
        }
    }
}
