/*
 * Returns the TaskViewModel scoped to the held fragment's activity through the supplied factory;
 * requireActivity throws if that fragment is detached.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.TaskViewModel

class VipTaskViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : (Fragment) -> TaskViewModel {
    override fun invoke(it: Fragment): TaskViewModel {
        return ViewModelProvider(fragment.requireActivity(), factory)[TaskViewModel::class.java]
    }
}
