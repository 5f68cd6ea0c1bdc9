/*
 * Builds a ViewBinding through FragmentBindingFactory.create from the stored fragment, the
 * MenuAdapter class, a parent view, an inflate flag and a binding mode, and can be called as a
 * function of Fragment.
 */
package app.games.list

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.BindingMode
import hx.FragmentBindingFactory
import sx.MenuAdapter

class GameHolderCreator(
    private val fragment: Fragment,
    private val parent: ViewGroup,
    private val inflaterMenu: Boolean,
    private val bindingMode: BindingMode
) : (Fragment) -> ViewBinding {
    fun createHolder(fragment: Fragment): ViewBinding {
        // The argument is ignored, so every call binds against the constructor's fragment.
        return FragmentBindingFactory.create(
            this.fragment,
            MenuAdapter::class.java,
            parent,
            inflaterMenu,
            bindingMode
        )
    }

    override fun invoke(fragment: Fragment): ViewBinding = createHolder(fragment)
}
