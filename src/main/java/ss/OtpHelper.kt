package ss

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.common.ToastUtils
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import res.StringResources

/** Sends a verification code by SMS to a phone number. */
object OtpHelper {

    /** Sends the code; onSent runs once the server has sent it, a failure shows its message. */
    fun sendOtp(activity: ComponentActivity, phone: String, onSent: () -> Unit) {
        activity.lifecycleScope.launch {
            val error: String? = try {
                val response = AppViewModelFactory.getInstance().accountRepository.sendSms(phone)
                if (response.isSuccessful && response.body()?.success == true) null else response.toErrorOutput().msg.orEmpty()
            } catch (e: Exception) {
                e.toErrorOutput().msg.orEmpty()
            }
            if (error == null) onSent()
            else ToastUtils.show(activity, error.ifBlank { activity.getString(StringResources.operation_failed) })
        }
    }
}
