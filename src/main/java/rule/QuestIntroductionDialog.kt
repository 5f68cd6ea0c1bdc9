/*
 * Shows a plain alert with the quest name as title and the introduction as message, both read from
 * the arguments set by newInstance. OK only closes it.
 */
package rule

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** A quest's introduction under its name (the card's info button). */
class QuestIntroductionDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString(KEY_NAME))
            .setMessage(arguments?.getString(KEY_INTRODUCTION))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val KEY_INTRODUCTION = "introduction"
        private const val KEY_NAME = "quest_name"

        // Keeping the texts in arguments lets them survive recreation, because the framework
        // rebuilds the fragment with its saved arguments.
        fun newInstance(introduction: String, questName: String) = QuestIntroductionDialog().apply {
            arguments = bundleOf(KEY_INTRODUCTION to introduction, KEY_NAME to questName)
        }
    }
}
