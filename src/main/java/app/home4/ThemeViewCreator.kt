/*
 * Inflates HomeMenuViews for a fragment by passing the constructor's fragment, container, attach
 * flag and mode unchanged to FragmentBindingFactory.create.
 */
package app.home4

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import sx.HomeMenuViews

class ThemeViewCreator(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val attach: Boolean,
    private val mode: BindingMode
) : (Fragment) -> ViewBinding {
    override fun invoke(it: Fragment): ViewBinding {
        // The fragment given to invoke is ignored; the constructor's fragment is the one bound.
        return FragmentBindingFactory.create(
            fragment, HomeMenuViews::class.java, container, attach, mode
        )
    }

}
