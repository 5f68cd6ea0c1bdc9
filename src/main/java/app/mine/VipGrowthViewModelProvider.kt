/*
 * Returns the activity-scoped AccountViewModel for the fragment held at construction, created
 * through the supplied factory; the invoke argument plays no part.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.AccountViewModel

class VipGrowthViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : (Fragment) -> AccountViewModel {
    override fun invoke(it: Fragment): AccountViewModel {
        return ViewModelProvider(
            fragment.requireActivity(),
            factory
        )[AccountViewModel::class.java]
    }
}
