/*
 * Packages one fragment add as a callable over a FragmentTransaction; invoke forwards to
 * addFragmentWithTag.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentWithTagAction(
    private val containerId: Int,
    private val fragment: Fragment,
    private val tag: String,
) : Function1<FragmentTransaction, Unit> {
    fun addFragmentWithTag(transaction: FragmentTransaction) {
        // Only stages the add under the tag; the fragment appears once the caller commits the
        // transaction.
        transaction.add(containerId, fragment, tag)
    }

    override fun invoke(transaction: FragmentTransaction) {
        addFragmentWithTag(transaction)
    }
}
