/*
 * Transaction step that, when invoked, adds the held fragment to containerId under tag, so
 * findFragmentByTag can locate it.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentWithTagAction(
    private val containerId: Int,
    private val fragment: Fragment,
    private val tag: String
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.add(containerId, fragment, tag)
    }
}
