package app.cards

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.c_2
import hx.d_2
import databinding.ItemCardSimpleBinding

class ItemHolderFactory(
    private val fragment: Fragment,
    private val root: ViewGroup,
    private val attachToParent: Boolean,
    private val bindingMode: d_2
) : (Fragment) -> ViewBinding {
    /**
     * Same as HolderFactory but with ItemCardSimpleBinding; the invoke argument is ignored in
     * favour of the constructor's fragment.
     */
    override fun invoke(it: Fragment): ViewBinding {
        return c_2.c(
            fragment,
            ItemCardSimpleBinding::class.java,
            root,
            attachToParent,
            bindingMode
        )
    }
}
