package redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogSendRedPacketBinding

/**
 * The group's send-a-red-packet form: total amount, number of packets and the most one packet
 * may hold. Send hands the three texts to [OnSend]; the room confirms, then closes this form
 * ([dismissDialog]).
 */
class RedPacketDialog : DialogFragment() {

    interface OnSend {
        fun onSend(totalMoney: String, maxMoney: String, totalNum: String)
    }

    private var onSend: OnSend? = null

    fun setOnSendListener(listener: OnSend): RedPacketDialog = apply { onSend = listener }

    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after a recreation, the form sends through its host.
        if (onSend == null) onSend = parentFragment as? OnSend ?: activity as? OnSend
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogSendRedPacketBinding.inflate(inflater, container, false)
        binding.btnCancel.setOnClickListener { dismissDialog() }
        binding.btnSend.setOnClickListener {
            onSend?.onSend(
                binding.etTotalMoney.text.toString().trim(),
                binding.etMaxMoney.text.toString().trim(),
                binding.etTotalNum.text.toString().trim()
            )
        }
        return binding.root
    }

    companion object {
        fun newInstance() = RedPacketDialog()
    }
}
