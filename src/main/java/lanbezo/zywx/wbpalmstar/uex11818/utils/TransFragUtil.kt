package lanbezo.zywx.wbpalmstar.uex11818.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Puts a screen's inner page (a fragment) into its container, and takes it off again. */
object TransFragUtil {

    /** Shows [fragment] in [containerId] in place of what is there; with [addToBackStack] back returns. */
    fun transFragment(containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean, fm: FragmentManager) {
        val transaction = fm.beginTransaction().replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Same as [transFragment]. */
    fun a(containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean, fm: FragmentManager) =
        transFragment(containerId, fragment, tag, addToBackStack, fm)

    /** Leaves the inner page shown last. */
    fun c(fm: FragmentManager) {
        fm.popBackStack()
    }

    /** Takes the fragment with [tag] off its screen (nothing when none). */
    fun removeFragment(tag: String, fm: FragmentManager) {
        fm.findFragmentByTag(tag)?.let { fm.beginTransaction().remove(it).commitAllowingStateLoss() }
    }
}
