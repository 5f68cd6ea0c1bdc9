package app.cards

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import d6.a_2
import hx.c_2
import hx.d_2
import databinding.ItemCardBinding

class HolderFactory(private val fragment: Fragment, private val parent: ViewGroup, private val attachToRoot: Boolean, private val mode: d_2) : (Fragment) -> a_2 {
    /**
     * The invoke argument is ignored; the constructor's fragment is passed on with
     * ItemCardBinding.
     */
    override fun invoke(it: Fragment): a_2 {
        return c_2.c(
            fragment,
            ItemCardBinding::class.java,
            parent,
            attachToRoot,
            mode
        )
    }
}
