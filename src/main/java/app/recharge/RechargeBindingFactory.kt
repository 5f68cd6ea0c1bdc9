package app.recharge

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingBase
import hx.BindingMode
import hx.FragmentBindingFactory
import app.databinding.FragmentOnChainDepositBinding

/**
 * Creates FragmentOnChainDepositBinding for the constructor fragment. The invoke argument is not
 * used, so the binding always belongs to that fragment.
 */
class RechargeBindingFactory(
    private val fragment: Fragment,
    private val parentView: ViewGroup?,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> BindingBase {

    override fun invoke(p1: Fragment): BindingBase {
        return FragmentBindingFactory.create(
            fragment,
            FragmentOnChainDepositBinding::class.java,
            parentView,
            attachToParent,
            bindingMode
        )
    }
}
