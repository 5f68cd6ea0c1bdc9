/*
 * Supplies the HomeViewModel scoped to the constructor fragment's activity; the fragment passed to
 * invoke is not used.
 */
package app.home4

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.HomeViewModel

class RegisterViewModelInitializer(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory
): (Fragment) -> ViewModel {

    override fun invoke(it: Fragment): ViewModel =
        ViewModelProvider(fragment.requireActivity(), factory)[HomeViewModel::class.java]
}
