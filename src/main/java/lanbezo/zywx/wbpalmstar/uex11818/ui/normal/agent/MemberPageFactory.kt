/*
 * Inflates an AgentMemberBinding for the constructor fragment through the binding factory, passing
 * on the stored container, attach flag and mode. invoke ignores its argument, so the captured
 * fragment and parameters decide the binding, and the result is typed as a plain ViewBinding.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import hx.FragmentBindingFactory as BindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.AgentMemberBinding

class MemberPageFactory(private val fragment: Fragment,
                                private val container: ViewGroup?,
                                private val attachToRoot: Boolean,
                                private val mode: BindingMode) : (Fragment) -> ViewBinding {
    override fun invoke(details: Fragment): ViewBinding {
        return BindingFactory.create(
            fragment,
            AgentMemberBinding::class.java,
            container,
            attachToRoot,
            mode
        )
    }
}
