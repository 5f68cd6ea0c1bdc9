/*
 * Returns the YuebaoViewModel scoped to the host activity of the constructor's fragment, so
 * fragments in one activity share it.
 */
package app.cards

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.YuebaoViewModel

class ActivityViewModelProvider(private val fragment: Fragment) : (Fragment) -> YuebaoViewModel {
    /**
     * The argument is ignored, and requireActivity throws if the fragment is not attached.
     */
    override fun invoke(it: Fragment): YuebaoViewModel {
        return ViewModelProvider(fragment.requireActivity()).get(YuebaoViewModel::class.java)
    }
}
