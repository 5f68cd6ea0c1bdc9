package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik.activity

import binding.ActivityBindingFactory
import binding.BindingMode

import androidx.activity.ComponentActivity

import databinding.ActivityPointsMallOrderConfirmationBinding

import viewbinding.BindingLazy

private class ViewModelFactoryBlock(val activity: ComponentActivity, val clean: BindingMode) : ((ComponentActivity) -> BindingLazy) {

    /**
     * The passed activity is ignored; the binding is always built for the activity captured when
     * this block was made.
     */
    override fun invoke(it: ComponentActivity): BindingLazy =
        ActivityBindingFactory.createActivityBinding(activity, ActivityPointsMallOrderConfirmationBinding::class.java, clean)

}
