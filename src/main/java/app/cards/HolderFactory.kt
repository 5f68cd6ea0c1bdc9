/*
 * Creates an ItemCardBinding through FragmentBindingFactory, using the fragment, parent, attach
 * flag and binding mode fixed at construction.
 */
package app.cards

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.FragmentBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.ItemCardBinding

class HolderFactory(private val fragment: Fragment, private val parent: ViewGroup, private val attachToRoot: Boolean, private val mode: BindingMode) : (Fragment) -> ViewBinding {
    /**
     * The fragment passed to invoke is unused; the factory always gets the constructor's fragment.
     */
    override fun invoke(it: Fragment): ViewBinding {
        return FragmentBindingFactory.create(
            fragment,
            ItemCardBinding::class.java,
            parent,
            attachToRoot,
            mode
        )
    }
}
