/*
 * Returns the RechargeViewModel of the host activity of the fragment held at construction,
 * ignoring the invoke argument; throws if that fragment is detached.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.RechargeViewModel

class ActivityViewModelProvider(private val fragment: Fragment) : (Fragment) -> RechargeViewModel {
    override fun invoke(it: Fragment): RechargeViewModel {
        return ViewModelProvider(fragment.requireActivity())[RechargeViewModel::class.java]
    }
}
