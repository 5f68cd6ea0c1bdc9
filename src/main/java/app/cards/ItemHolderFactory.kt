/*
 * Creates an ItemCardSimpleBinding through FragmentBindingFactory, using the fragment, root,
 * attach flag and binding mode given at construction.
 */
package app.cards

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.FragmentBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.ItemCardSimpleBinding

class ItemHolderFactory(
    private val fragment: Fragment,
    private val root: ViewGroup,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> ViewBinding {
    /**
     * The argument is ignored; the binding always uses the constructor's fragment and root, so
     * each instance is tied to one fragment and parent.
     */
    override fun invoke(it: Fragment): ViewBinding {
        return FragmentBindingFactory.create(
            fragment,
            ItemCardSimpleBinding::class.java,
            root,
            attachToParent,
            bindingMode
        )
    }
}
