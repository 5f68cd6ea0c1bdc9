/*
 * Hands out the RechargeViewModel owned by the constructor fragment's activity, built with the
 * default factory, so that activity's fragments share it.
 */
package app.games.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.RechargeViewModel

class HomeViewModelFactory(private val fragment: Fragment) : (Fragment) -> RechargeViewModel {
    fun createViewModel(fragment: Fragment): RechargeViewModel {
        return ViewModelProvider(this.fragment.requireActivity()).get(RechargeViewModel::class.java)
    }

    override fun invoke(fragment: Fragment): RechargeViewModel = createViewModel(fragment)
}
