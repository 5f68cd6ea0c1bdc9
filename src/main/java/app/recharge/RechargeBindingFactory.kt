/*
 * Function object that inflates the on-chain deposit screen's view binding through
 * FragmentBindingFactory, using the fragment, parent view, attach flag and binding mode fixed at
 * construction.
 */
package app.recharge

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.databinding.FragmentOnChainDepositBinding

class RechargeBindingFactory(
    private val fragment: Fragment,
    private val parentView: ViewGroup?,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> FragmentOnChainDepositBinding {

    /**
     * The fragment argument is ignored; the stored fragment is used instead.
     */
    override fun invoke(p1: Fragment): FragmentOnChainDepositBinding {
        return FragmentBindingFactory.create(
            fragment,
            FragmentOnChainDepositBinding::class.java,
            parentView,
            attachToParent,
            bindingMode
        )
    }
}
