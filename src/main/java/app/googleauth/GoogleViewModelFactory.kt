/*
 * Works as a (Fragment) -> ViewModel function that returns the GoogleBindViewModel from the
 * activity's ViewModelProvider, made with the given factory.
 */
package app.googleauth

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GoogleViewModelFactory(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) :
    (Fragment) -> ViewModel {

    // Shares the view model with the hosting activity.
    fun createGoogleViewModel(unused: Fragment): ViewModel {
        // The passed fragment is never read, and requireActivity on the stored one throws while it
        // is detached.
        return ViewModelProvider(fragment.requireActivity(), factory)[GoogleBindViewModel::class.java]
    }

    override operator fun invoke(p1: Fragment): ViewModel {
        return createGoogleViewModel(p1)
    }
}
