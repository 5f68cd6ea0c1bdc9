/*
 * Function object that hands a stored container view id, fragment and tag, in that order, to the c
 * method of the FragmentTransaction it receives.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

private class ReplaceFragmentBlock(val containerViewId: Int, val fragment: Fragment, val tag: String) : ((FragmentTransaction) -> Unit) {

    override fun invoke(p: FragmentTransaction) {
        p.c(containerViewId, fragment, tag)
    }
}
