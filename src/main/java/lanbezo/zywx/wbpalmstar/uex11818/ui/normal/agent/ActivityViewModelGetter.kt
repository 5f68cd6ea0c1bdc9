/*
 * Supplies the MainViewModel scoped to the activity hosting the constructor fragment; invoke
 * ignores its argument and throws if that fragment is unattached.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import viewmodel.MainViewModel

class ActivityViewModelGetter(private val fragment: Fragment) : (Fragment) -> MainViewModel {
    override fun invoke(details: Fragment): MainViewModel {
        return ViewModelProvider(fragment.requireActivity()).get(MainViewModel::class.java)
    }
}
