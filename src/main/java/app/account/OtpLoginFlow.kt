/*
 * Passes phone, country code, OTP and token to accountRepository.loginWithOtp and emits its return
 * value, as is, into the given collector.
 */
package app.account

import kotlinx.coroutines.flow.FlowCollector

/**
 * Gọi accountRepository.loginWithOtp() và emit kết quả vào collector.
 */
class OtpLoginFlow(
    private val viewModel: AccountViewModel,
    private val phone: String,
    private val countryCode: String,
    private val otp: String,
    private val token: String,
) {
    /**
     * An exception thrown by loginWithOtp propagates to the caller before anything is emitted.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        collector.emit(
            viewModel.accountRepository.loginWithOtp(
                phone,
                countryCode,
                otp,
                token,
            )
        )
    }
}
