/*
 * Function object that passes one stored fragment to the y method of each FragmentTransaction it
 * is invoked with.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

private class AddFragmentBlock(val fragment: Fragment) : ((FragmentTransaction) -> Unit) {

    override fun invoke(p: FragmentTransaction) {
        p.y(fragment)
    }
}
