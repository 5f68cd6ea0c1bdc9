package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import hx.ActivityBindingFactory
import hx.BindingMode

import androidx.activity.ComponentActivity

import databinding.ActivityPointsMallOrderConfirmationBinding

import hx.BindingLazy

private class ViewModelFactoryBlock(val activity: ComponentActivity, val clean: BindingMode) : ((ComponentActivity) -> BindingLazy) {

    /**
     * The passed activity is ignored; the binding is always built for the activity captured when
     * this block was made.
     */
    override fun invoke(it: ComponentActivity): BindingLazy =
        ActivityBindingFactory.create(activity, ActivityPointsMallOrderConfirmationBinding::class.java, clean)

}
