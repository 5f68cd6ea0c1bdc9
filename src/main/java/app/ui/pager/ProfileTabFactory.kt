/*
 * Function object that returns the ViewBinding FragmentBindingFactory.create builds for
 * DialogDepositGarreLinSpecifiedGameBinding, using the fragment, container, attach flag and
 * binding mode fixed at construction. The fragment given to invoke is not used, so passing a
 * different one changes nothing.
 */
package app.ui.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.DialogDepositGarreLinSpecifiedGameBinding

class ProfileTabFactory(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val attachToRoot: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        return FragmentBindingFactory.create(
            this.fragment,
            DialogDepositGarreLinSpecifiedGameBinding::class.java,
            container,
            attachToRoot,
            bindingMode
        )
    }
}
