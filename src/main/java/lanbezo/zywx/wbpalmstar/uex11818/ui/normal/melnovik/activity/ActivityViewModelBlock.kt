/*
 * Function object that fetches the order-confirmation view model through a stored factory, scoped
 * to a stored activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import melnovik.MelnoVikOrderConfirmationViewModel

private class ActivityViewModelBlock(val owner: ComponentActivity, val factory: ViewModelProvider.Factory) : ((ComponentActivity) -> ViewModel) {

    /**
     * The activity passed in is ignored. The provider is always built on the stored owner.
     */
    override fun invoke(it: ComponentActivity) = ViewModelProvider(owner, factory)[MelnoVikOrderConfirmationViewModel::class.java]

}
