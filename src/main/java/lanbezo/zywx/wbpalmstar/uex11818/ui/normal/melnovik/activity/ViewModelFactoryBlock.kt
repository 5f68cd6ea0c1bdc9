/*
 * Function object that creates the order-confirmation view binding through ActivityBindingFactory,
 * passing along a stored BindingMode.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import hx.ActivityBindingFactory
import hx.BindingMode

import androidx.activity.ComponentActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityPointsMallOrderConfirmationBinding

import androidx.viewbinding.ViewBinding

private class ViewModelFactoryBlock(val activity: ComponentActivity, val clean: BindingMode) : ((ComponentActivity) -> ViewBinding) {

    /**
     * The activity given to invoke is unused. The binding is always created for the constructor's
     * activity.
     */
    override fun invoke(it: ComponentActivity): ViewBinding =
        ActivityBindingFactory.create(activity, ActivityPointsMallOrderConfirmationBinding::class.java, clean)

}
