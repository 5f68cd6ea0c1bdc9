/*
 * Supplies the PlayRepository view model for the constructor's fragment, created through the given
 * factory.
 */
package app.game.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import play.PlayRepository

internal class FragmentAuViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : Function1<Fragment, ViewModel> {
    fun createViewModel(it: Fragment): ViewModel {
        // Repeated calls for the same fragment return the same stored instance.
        return ViewModelProvider(fragment, factory).get(PlayRepository::class.java)
    }

    override fun invoke(it: Fragment): ViewModel {
        return createViewModel(it)
    }
}
