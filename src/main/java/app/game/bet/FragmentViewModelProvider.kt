/*
 * Supplies the BetPresenter view model for the constructor's fragment, created through the given
 * factory.
 */
package app.game.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import betting.BetPresenter

internal class FragmentViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : Function1<Fragment, ViewModel> {
    fun createViewModel(it: Fragment): ViewModel {
        // The factory is used only when no BetPresenter is stored yet; after that the stored one
        // is returned.
        return ViewModelProvider(fragment, factory).get(BetPresenter::class.java)
    }

    override fun invoke(it: Fragment): ViewModel {
        return createViewModel(it)
    }
}
