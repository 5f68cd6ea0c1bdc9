package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.databinding.DialogPasswordBinding

/**
 * Asks for the fund password: Confirm hands the entered text to the listener (the caller checks
 * it and dismisses the dialog when it is accepted); Cancel closes the dialog.
 */
class PasswordDialog : DialogFragment() {

    private var onEntered: (String) -> Unit = {}

    fun setOnPasswordEntered(onEntered: (String) -> Unit) {
        this.onEntered = onEntered
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPasswordBinding.inflate(inflater, container, false)
        binding.btnConfirm.setOnClickListener { onEntered(binding.etPassword.text.toString()) }
        binding.btnCancel.setOnClickListener { dismiss() }
        return binding.root
    }
}
