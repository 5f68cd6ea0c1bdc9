/*
 * Supplies the GameFunnyViewModel for the constructor's fragment, created through the given
 * factory.
 */
package app.game.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.GameFunnyViewModel

internal class FragmentEventViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : Function1<Fragment, ViewModel> {
    fun createViewModel(it: Fragment): ViewModel {
        // It is built from the constructor's fragment, not the argument, so it lives as long as
        // that fragment.
        return ViewModelProvider(fragment, factory).get(GameFunnyViewModel::class.java)
    }

    override fun invoke(it: Fragment): ViewModel {
        return createViewModel(it)
    }
}
