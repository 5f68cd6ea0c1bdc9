/*
 * Function object that returns the MoneyViewModel scoped to the stored fragment's activity, built
 * with the given factory, so fragments of that activity share one instance.
 */
package app.recharge

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.MoneyViewModel

class ActivityViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory
) : (Fragment) -> ViewModel {

    override fun invoke(parent: Fragment): ViewModel {
        // The parent argument is ignored; requireActivity throws if the stored fragment is not
        // attached.
        val activity = fragment.requireActivity()
        return ViewModelProvider(activity, factory).get(MoneyViewModel::class.java)
    }
}
