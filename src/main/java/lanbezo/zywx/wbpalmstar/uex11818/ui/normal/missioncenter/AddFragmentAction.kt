package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentAction(private val fragment: Fragment) : Function1<FragmentTransaction, Unit>{

    /**
     * The fragment is fixed at construction; each call applies it to the given transaction.
     */
    override fun invoke(transaction: FragmentTransaction) {
        transaction.show(fragment)
    }
}
