package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The result of placing a points-mall order: success (OK closes the order screen) or the failure's
 * message (OK leaves the form as it is).
 */
class ResultDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val success = requireArguments().getBoolean(KEY_SUCCESS)
        val message = if (success) getString(R.string.melnovik_order_success) else arguments?.getString(KEY_MESSAGE) ?: getString(R.string.points_mall_order_failed)
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> if (success) activity?.finish() }
            .create()
    }

    companion object {
        private const val KEY_SUCCESS = "success"
        private const val KEY_MESSAGE = "message"

        fun newInstance(success: Boolean, message: String? = null) = ResultDialog().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_SUCCESS, success)
                putString(KEY_MESSAGE, message)
            }
        }
    }
}
