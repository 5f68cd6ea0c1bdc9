/*
 * Picks the prompt, button label and click action from the mode. In DO_BIND the button starts
 * AddBankActivity through the registered result launcher. In UNBIND the button calls onSuccess at
 * once. The host sets the mode and the listener. Without a listener, clicks and returns from the
 * add screen do nothing.
 */
package rm

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentBankCardBinding
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity

/**
 * The bank screen's inner page for binding: DO_BIND opens the add-account screen and reports
 * success when the user comes back from it; UNBIND sends the user back to the account list, where
 * each account has its delete button.
 */
class BankCardFragment : Fragment() {

    enum class Mode { UNBIND, DO_BIND }

    interface Listener {
        fun onShowLoading()
        fun onHideLoading()
        fun onSuccess()
    }

    /**
     * Read only in onViewCreated, so setMode must be called before the view is created to take
     * effect.
     */
    private var mode = Mode.DO_BIND
    private var listener: Listener? = null
    private var binding: FragmentBankCardBinding? = null

    /**
     * Registered as a field initializer, so it exists before the fragment reaches CREATED, which
     * registerForActivityResult requires.
     */
    private val addAccount = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        listener?.onSuccess()
    }

    fun setMode(mode: Mode): BankCardFragment = apply { this.mode = mode }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBankCardBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        if (mode == Mode.DO_BIND) {
            binding.tvMessage.setText(R.string.bank_card_bind_hint)
            binding.btnAction.setText(R.string.bank_card_add)
            binding.btnAction.setOnClickListener { addAccount.launch(Intent(requireContext(), AddBankActivity::class.java)) }
        } else {
            binding.tvMessage.setText(R.string.bank_card_unbind_hint)
            binding.btnAction.setText(R.string.bank_card_manage)
            binding.btnAction.setOnClickListener { listener?.onSuccess() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not outlive the view while the fragment stays on the back
        // stack.
        binding = null
    }
}
