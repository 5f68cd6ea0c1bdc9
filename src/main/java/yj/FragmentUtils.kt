package yj

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Runs [block] (show, add, replace…) in one transaction of this manager and commits it. With
 * [addToBackStack] the transaction goes on the back stack under [backStackName], or under [tag]
 * when no name is given, so that popBackStack(tag, …) undoes it.
 */
fun FragmentManager.defaultCommit(
    fragment: Fragment,
    tag: String?,
    addToBackStack: Boolean = false,
    backStackName: String? = null,
    block: FragmentTransaction.() -> Unit,
) {
    val transaction = beginTransaction()
    transaction.block()
    if (addToBackStack) transaction.addToBackStack(backStackName ?: tag ?: fragment.javaClass.simpleName)
    transaction.commit()
}

/** [defaultCommit] called with the manager as its first argument. */
object FragmentUtils {
    fun defaultCommit(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String?,
        addToBackStack: Boolean = false,
        backStackName: String? = null,
        block: FragmentTransaction.() -> Unit,
    ) = fragmentManager.defaultCommit(fragment, tag, addToBackStack, backStackName, block)
}
