/*
 * Looks up the MissionViewModel through a ViewModelProvider built from the stored activity and
 * factory, so repeated calls for that activity return the same retained instance.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.MissionViewModel

class ActivityViewModelCreator(
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory
) : Function1<ComponentActivity, ViewModel> {

    override fun invoke(it: ComponentActivity): ViewModel {
        // The argument passed to invoke is not used; the owner is always the constructor's
        // activity.
        return ViewModelProvider(activity, factory).get(MissionViewModel::class.java)
    }
}
