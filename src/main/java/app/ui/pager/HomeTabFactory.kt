/*
 * Produces a ViewBinding on demand by passing a fragment stored at construction,
 * RecordTabFragment's class and the stored container, attach flag and binding mode to
 * FragmentBindingFactory.create. The fragment given to invoke is ignored.
 */
package app.ui.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import zo.RecordTabFragment

class HomeTabFactory(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val attachToRoot: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        return FragmentBindingFactory.create(
            this.fragment,
            RecordTabFragment::class.java,
            container,
            attachToRoot,
            bindingMode
        )
    }
}
