/*
 * Hands out the HomeViewModel owned by the constructor fragment's activity, created through the
 * given factory, so fragments of that activity share one instance.
 */
package app.games.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.HomeViewModel

class CategoryViewModelFactory(
    private val fragment: Fragment,
    private val defaultViewModelProviderFactory: ViewModelProvider.Factory
) : (Fragment) -> HomeViewModel {
    fun createViewModel(fragment: Fragment): HomeViewModel {
        // The argument is ignored, and requireActivity throws if the stored fragment is detached.
        return ViewModelProvider(
            this.fragment.requireActivity(),
            defaultViewModelProviderFactory
        ).get(HomeViewModel::class.java)
    }

    override fun invoke(fragment: Fragment): HomeViewModel = createViewModel(fragment)
}
