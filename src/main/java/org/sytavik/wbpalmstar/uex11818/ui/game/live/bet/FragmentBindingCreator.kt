/*
 * Creates the fragment's BottomBetBinding by passing FragmentBindingFactory the container, attach
 * flag and binding mode captured at construction.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.BottomBetBinding

class FragmentBindingCreator(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val attachToRoot: Boolean,
    private val mode: BindingMode
) : (Fragment) -> BottomBetBinding {
    
    /**
     * The argument is ignored, and the constructor's fragment is the one bound.
     */
    override fun invoke(p1: Fragment): BottomBetBinding {
        return FragmentBindingFactory.create(
            fragment,
            BottomBetBinding::class.java,
            container,
            attachToRoot,
            mode
        )
    }
}
