/*
 * Transaction step that, when invoked, shows the held fragment in the transaction it receives.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentAction(
    private val fragment: Fragment
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.show(fragment)
    }
}
