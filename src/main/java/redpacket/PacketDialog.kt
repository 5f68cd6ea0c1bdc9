/*
 * setPacket fills three strings and onSaveInstanceState keeps them, so a recreated dialog can show
 * them again. The listener cannot be saved. After recreation it is found again from the parent
 * fragment or the activity.
 */
package redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogPacketConfirmBinding
import res.R

/** Confirms a red packet before it is sent: its total, number and largest share; confirm runs [OnConfirm]. */
class PacketDialog : DialogFragment() {

    interface OnConfirm {
        fun onConfirm()
    }

    /**
     * Readable from outside but set only by setPacket or by restoring saved state.
     */
    var totalMoney = ""
        private set
    var maxMoney = ""
        private set
    var totalNum = ""
        private set
    private var onConfirm: OnConfirm? = null

    fun setPacket(totalMoney: String, maxMoney: String, totalNum: String): PacketDialog = apply {
        this.totalMoney = totalMoney
        this.maxMoney = maxMoney
        this.totalNum = totalNum
    }

    fun setOnConfirmListener(listener: OnConfirm): PacketDialog = apply { onConfirm = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated dialog is built without setPacket, so the values come back from the bundle,
        // each defaulting to an empty string.
        savedInstanceState?.let {
            totalMoney = it.getString("totalMoney", "")
            maxMoney = it.getString("maxMoney", "")
            totalNum = it.getString("totalNum", "")
        }
        // A listener given by setOnConfirmListener is lost on recreation, so it falls back to the
        // parent fragment, then the activity, when one implements OnConfirm; otherwise confirm
        // only dismisses.
        if (onConfirm == null) onConfirm = parentFragment as? OnConfirm ?: activity as? OnConfirm
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("totalMoney", totalMoney)
        outState.putString("maxMoney", maxMoney)
        outState.putString("totalNum", totalNum)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPacketConfirmBinding.inflate(inflater, container, false)
        binding.tvTotalMoney.text = getString(R.string.red_packet_total_money, totalMoney)
        binding.tvTotalNum.text = getString(R.string.red_packet_total_num, totalNum)
        // An empty largest share is shown as "-"; the total and the number are shown as given,
        // even when empty.
        binding.tvMaxMoney.text = getString(R.string.red_packet_max_money, maxMoney.ifEmpty { "-" })
        binding.btnCancel.setOnClickListener { dismissAllowingStateLoss() }
        binding.btnConfirm.setOnClickListener {
            // The dialog is dismissed before the callback runs, and state loss is allowed so a
            // dismissal after state saving does not throw.
            dismissAllowingStateLoss()
            onConfirm?.onConfirm()
        }
        return binding.root
    }

    companion object {
        fun newInstance() = PacketDialog()
    }
}
