/*
 * Works as a (Fragment) -> ViewModel function that returns the RechargeViewModel held by the
 * activity's ViewModelProvider, made with the given factory.
 */
package app.googleauth

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.RechargeViewModel

class SecondaryViewModelFactory(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) :
    (Fragment) -> ViewModel {

    // Shares the view model with the hosting activity.
    fun createSecondaryViewModel(unused: Fragment): ViewModel {
        // The argument goes unread, and requireActivity on the stored fragment throws while it is
        // detached.
        return ViewModelProvider(fragment.requireActivity(), factory)[RechargeViewModel::class.java]
    }

    override operator fun invoke(p1: Fragment): ViewModel {
        return createSecondaryViewModel(p1)
    }
}
