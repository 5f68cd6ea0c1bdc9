package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.common.ToastUtils
import com.fuzh.vnsx3.vnsxv3.databinding.DialogOtpBinding
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput

/**
 * Sends a verification code by SMS to the phone given in the "phone" argument: the listener is
 * told once the code has been sent, or when the dialog is closed.
 */
class OtpDialog : DialogFragment() {

    interface Listener {
        fun onClose()
        fun onOtpSent()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogOtpBinding.inflate(inflater, container, false)
        val phone = arguments?.getString("phone").orEmpty()
        binding.tvPhone.text = phone
        binding.ivClose.setOnClickListener { listener?.onClose() ?: dismiss() }
        binding.btnSend.setOnClickListener {
            binding.btnSend.isEnabled = false
            lifecycleScope.launch {
                val error: String? = try {
                    val response = AppViewModelFactory.getInstance().accountRepository.sendSms(phone)
                    if (response.isSuccessful && response.body()?.success == true) null else response.toErrorOutput().msg.orEmpty()
                } catch (e: Exception) {
                    e.toErrorOutput().msg.orEmpty()
                }
                binding.btnSend.isEnabled = true
                if (error == null) listener?.onOtpSent() else ToastUtils.show(requireContext(), error)
            }
        }
        return binding.root
    }
}
