/*
 * Supplies the RechargeViewModel scoped to the host activity of the constructor's fragment, so
 * fragments of that activity share it.
 */
package app.game.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.account.RechargeViewModel

internal class ActivityViewModelProvider(private val fragment: Fragment) :
    Function1<Fragment, ViewModel> {
    fun createActivityViewModel(it: Fragment): ViewModel {
        // Throws IllegalStateException if the fragment is not attached to an activity.
        val requireActivity = fragment.requireActivity()
        return ViewModelProvider(requireActivity).get(RechargeViewModel::class.java)
    }

    override fun invoke(it: Fragment): ViewModel {
        return createActivityViewModel(it)
    }
}
