package app.mine

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingMode
import hx.FragmentBindingFactory
import databinding.FragmentMineBinding
import databinding.FragmentMineBinding as MainViewModel
import hx.BindingBase

/**
 * Binds the fragment given at construction to MainViewModel; the fragment passed to invoke is
 * ignored.
 */
internal class FragmentViewBinder(
    private val fragment: Fragment,
    private val parent: ViewGroup?,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode,
) : (Fragment) -> BindingBase {
    override fun invoke(it: Fragment): BindingBase {
        return FragmentBindingFactory.create(fragment, MainViewModel::class.java, parent, attachToParent, bindingMode)
    }
}
