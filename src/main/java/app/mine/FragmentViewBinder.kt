package app.mine

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentMineBinding
import androidx.viewbinding.ViewBinding

/**
 * Binds the fragment given at construction to FragmentMineBinding; the fragment passed to invoke is
 * ignored.
 */
internal class FragmentViewBinder(
    private val fragment: Fragment,
    private val parent: ViewGroup?,
    private val attachToParent: Boolean,
    private val bindingMode: BindingMode,
) : (Fragment) -> ViewBinding {
    override fun invoke(it: Fragment): ViewBinding {
        return FragmentBindingFactory.create(fragment, FragmentMineBinding::class.java, parent, attachToParent, bindingMode)
    }
}
