package app.ui.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingBase
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.DialogDepositGarreLinSpecifiedGameBinding

class ProfileTabFactory(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val attachToRoot: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> BindingBase {
    /**
     * The argument is ignored; the binding is always built for the fragment given at construction.
     */
    override fun invoke(fragment: Fragment): BindingBase {
        return FragmentBindingFactory.create(
            this.fragment,
            DialogDepositGarreLinSpecifiedGameBinding::class.java,
            container,
            attachToRoot,
            bindingMode
        )
    }
}
