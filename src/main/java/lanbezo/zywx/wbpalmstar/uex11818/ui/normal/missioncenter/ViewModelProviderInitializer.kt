/*
 * A callable that obtains the TaskViewModel through a ViewModelProvider built on the stored
 * activity and factory.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.TaskViewModel

class ViewModelProviderInitializer(
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory,
) : Function1<ComponentActivity, ViewModel> {

    /**
     * The provider keys on the activity's ViewModelStore, so repeated calls return the same
     * instance while the store lives, and the factory runs only on first creation; the argument is
     * not consulted.
     */
    public fun createViewModel(it: ComponentActivity): ViewModel = ViewModelProvider(activity, factory).get(TaskViewModel::class.java)

    public override fun invoke(owner: ComponentActivity): ViewModel = createViewModel(owner)
}
