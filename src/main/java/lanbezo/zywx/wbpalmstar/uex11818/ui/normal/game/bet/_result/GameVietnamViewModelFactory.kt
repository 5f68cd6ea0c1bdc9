/*
 * A (Fragment) -> ViewModel function that returns the GameVietnamBetPageViewModel scoped to the
 * constructor fragment's activity, created with the given factory. Every fragment of that activity
 * therefore gets the same instance.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.vngame.vm.GameVietnamBetPageViewModel as GameBetResultViewModel

class GameVietnamViewModelFactory(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory
):(Fragment)-> GameBetResultViewModel{

    private fun provideViewModel(owner: Fragment): GameBetResultViewModel{
        // requireActivity throws IllegalStateException if the fragment is not attached. The owner
        // parameter is not used.
        return ViewModelProvider(
            fragment.requireActivity(),
            factory
        )[GameBetResultViewModel::class.java]
    }

    override fun invoke(owner: Fragment): GameBetResultViewModel {
        return provideViewModel(owner)
    }
}
