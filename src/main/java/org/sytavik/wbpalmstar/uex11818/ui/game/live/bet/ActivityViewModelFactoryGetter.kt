/*
 * Returns the LotteryViewModel scoped to the fragment's activity and built with the given factory,
 * so fragments of that activity share one instance.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.account.LotteryViewModel

class ActivityViewModelFactoryGetter(
    private val fragment: Fragment,
    private val factory: ViewModelProvider.Factory
) : (Fragment) -> LotteryViewModel {
    
    /**
     * The argument is ignored in favor of the stored fragment, and requireActivity throws if that
     * fragment is not attached.
     */
    override fun invoke(p1: Fragment): LotteryViewModel {
        return ViewModelProvider(
            fragment.requireActivity(),
            factory
        ).get(LotteryViewModel::class.java)
    }
}
