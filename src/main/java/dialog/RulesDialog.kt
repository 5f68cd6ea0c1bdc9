package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.R
import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent.ReturnEventViewModel

/** The return event's rules (HTML text sent with the event), shown from the page's info button. */
class RulesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ViewModelProvider(requireActivity(), AppViewModelFactory.getInstance())[ReturnEventViewModel::class.java]
        val rules = viewModel.eventFlow.value?.rules.orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.return_event_rules)
            .setMessage(HtmlCompat.fromHtml(rules, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.return_event_ok, null)
            .create()
    }
}
