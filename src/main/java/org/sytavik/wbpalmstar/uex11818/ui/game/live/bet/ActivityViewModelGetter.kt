/*
 * Returns the LiveGameViewModel scoped to the fragment's activity using the default factory, so it
 * is shared across that activity.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import livegame.LiveGameViewModel

class ActivityViewModelGetter(private val fragment: Fragment) : (Fragment) -> LiveGameViewModel {
    
    /**
     * The argument is unused, and requireActivity fails if the fragment is detached.
     */
    override fun invoke(p1: Fragment): LiveGameViewModel {
        return ViewModelProvider(
            fragment.requireActivity()
        ).get(LiveGameViewModel::class.java)
    }
}
