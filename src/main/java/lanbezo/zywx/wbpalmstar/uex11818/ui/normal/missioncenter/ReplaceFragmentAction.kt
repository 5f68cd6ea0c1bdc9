/*
 * Replaces whatever is in the container with the held fragment under the given tag, as one step of
 * the caller's transaction; committing it is left to that caller.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class ReplaceFragmentAction(
    private val containerId: Int,
    private val fragment: Fragment,
    private val tag: String
) : Function1<FragmentTransaction, Unit>{

    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(containerId, fragment, tag)
    }
}
