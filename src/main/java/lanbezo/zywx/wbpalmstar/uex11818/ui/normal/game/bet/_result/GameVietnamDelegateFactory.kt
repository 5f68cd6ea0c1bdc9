/*
 * A (Fragment) -> ViewBinding function that builds a GameVietnamResultFragmentBinding. It passes
 * the fragment, container, flag and mode captured at construction to
 * ActivityBindingFactory.create, together with the binding class.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import hx.ActivityBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.GameVietnamResultFragmentBinding
import androidx.viewbinding.ViewBinding

class GameVietnamDelegateFactory(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val isSelected: Boolean,
    private val mode: BindingMode
):(Fragment)->ViewBinding{
    /**
     * The p1 argument is not used, and the constructor's fragment is passed instead.
     */
    override fun invoke(p1: Fragment): ViewBinding {
        return ActivityBindingFactory.create(fragment,
            GameVietnamResultFragmentBinding::class.java,container,isSelected,mode)
    }

}
