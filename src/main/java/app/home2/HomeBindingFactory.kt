/*
 * Builds the view binding for the home category container layout on request, passing the fragment,
 * optional parent, result flag and binding mode given at construction to
 * FragmentBindingFactory.create.
 */
package app.home2

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import hx.BindingMode
import hx.FragmentBindingFactory

import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeVnsxv3CategoryContainerBinding

class HomeBindingFactory(
    private val fragment: Fragment,
    private val parent: ViewGroup? = null,
    private val isResultBinding: Boolean = false,
    private val mode: BindingMode
) : (Fragment) -> FragmentHomeVnsxv3CategoryContainerBinding {
    override fun invoke(it: Fragment): FragmentHomeVnsxv3CategoryContainerBinding {
        // The Fragment argument `it` is not used; the binding is always created for the fragment
        // held by this factory.
        return FragmentBindingFactory.create(
            fragment,
            FragmentHomeVnsxv3CategoryContainerBinding::class.java,
            parent,
            isResultBinding,
            mode
        )
    }
}
