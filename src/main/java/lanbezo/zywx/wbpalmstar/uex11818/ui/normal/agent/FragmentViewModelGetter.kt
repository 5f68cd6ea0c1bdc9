/*
 * Supplies the AgentViewModel scoped to the constructor fragment and built with the given factory;
 * invoke ignores its argument, so calls return that fragment's instance.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent

import agentpage.AgentViewModel
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FragmentViewModelGetter(private val fragment: Fragment, private val factory: ViewModelProvider.Factory) : (Fragment) -> AgentViewModel {
    override fun invoke(details: Fragment): AgentViewModel {
        return ViewModelProvider(fragment, factory).get(AgentViewModel::class.java)
    }
}
