package app.cards

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.c_2
import hx.d_2
import databinding.ItemCardBinding

class HolderFactory(private val fragment: Fragment, private val parent: ViewGroup, private val attachToRoot: Boolean, private val mode: d_2) : (Fragment) -> ViewBinding {
    /**
     * The invoke argument is ignored; the constructor's fragment is passed on with
     * ItemCardBinding.
     */
    override fun invoke(it: Fragment): ViewBinding {
        return c_2.c(
            fragment,
            ItemCardBinding::class.java,
            parent,
            attachToRoot,
            mode
        )
    }
}
