/*
 * Returns the ThirdGameViewModel scoped to the host activity of the fragment held at construction,
 * built by the given factory; the invoke argument is unused.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.ThirdGameViewModel

class VipCenterViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : (Fragment) -> ThirdGameViewModel {

    override fun invoke(it: Fragment): ThirdGameViewModel {
        val vm = ViewModelProvider(fragment.requireActivity(), factory)[ThirdGameViewModel::class.java]
        return vm
    }
}
