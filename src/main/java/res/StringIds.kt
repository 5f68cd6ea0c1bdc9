package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * String resource ids, under the names the screens call them.
 */
object StringIds {
    const val otpSentMessage = R.string.otp_sent
}
