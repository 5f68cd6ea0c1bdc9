/*
 * Hands out the FavoriteViewModel owned by the constructor fragment's activity, made through the
 * supplied factory, so that activity's fragments share it.
 */
package app.games.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.FavoriteViewModel

class MenuViewModelFactory(
    private val fragment: Fragment,
    private val defaultViewModelProviderFactory: ViewModelProvider.Factory
) : (Fragment) -> FavoriteViewModel {
    fun createViewModel(fragment: Fragment): FavoriteViewModel {
        // The argument is ignored, and requireActivity throws if the stored fragment is detached.
        return ViewModelProvider(
            this.fragment.requireActivity(),
            defaultViewModelProviderFactory
        ).get(FavoriteViewModel::class.java)
    }

    override fun invoke(fragment: Fragment): FavoriteViewModel = createViewModel(fragment)
}
