/*
 * Gets the ReliefFundViewModel through a ViewModelProvider scoped to the held activity and built
 * with the supplied factory. Repeated calls for that activity return the same instance, typed as a
 * plain ViewModel.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.ReliefFundViewModel

class ViewModelProviderFactory(
    private val activity: ComponentActivity,
    private val factory: ViewModelProvider.Factory,
) {
    fun createViewModel(owner: ComponentActivity): ViewModel =
        ViewModelProvider(activity, factory).get(ReliefFundViewModel::class.java)
}
