/*
 * Returns the RouletteViewModel shared through the host activity of the fragment held at
 * construction, made by the given factory; the invoke argument is ignored.
 */
package app.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ui.roulette.RouletteViewModel

class VipPrivilegeViewModelProvider(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory,
) : (Fragment) -> RouletteViewModel {

    override fun invoke(it: Fragment): RouletteViewModel {
        val vm = ViewModelProvider(fragment.requireActivity(), factory)[RouletteViewModel::class.java]
        return vm
    }
}
