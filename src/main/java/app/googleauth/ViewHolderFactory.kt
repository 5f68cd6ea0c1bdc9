/*
 * Works as a (Fragment) -> ViewBinding function that builds a FragmentBindGoogleAuthBinding
 * through FragmentBindingFactory. It passes along the fragment, container, flag and mode fixed at
 * construction.
 */
package app.googleauth

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentBindGoogleAuthBinding

class ViewHolderFactory(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val flag: Boolean,
    private val mode: BindingMode
) :
    (Fragment) -> ViewBinding {

    fun createViewHolder(unused: Fragment): ViewBinding {
        // The invocation argument is ignored, so every call uses the same stored fragment and
        // settings.
        return FragmentBindingFactory.create(
            fragment,
            FragmentBindGoogleAuthBinding::class.java,
            container,
            flag,
            mode
        )
    }

    override operator fun invoke(p1: Fragment): ViewBinding {
        return createViewHolder(p1)
    }
}
