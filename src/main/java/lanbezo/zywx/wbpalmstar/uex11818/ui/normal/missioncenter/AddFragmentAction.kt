/*
 * Marks the held fragment as shown within a transaction supplied by the caller; invoke simply
 * delegates to addFragment, so both entry points do the same thing.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentAction(private val fragment: Fragment) : Function1<FragmentTransaction, Unit>{
    fun addFragment(transaction: FragmentTransaction) {
        transaction.show(fragment)
    }

    override fun invoke(transaction: FragmentTransaction) {
        addFragment(transaction)
    }
}
