/*
 * Builds the VIP screen's view binding on request, always for the activity given at construction.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import hx.ActivityBindingFactory
import hx.BindingMode

import androidx.activity.ComponentActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityVipBinding

import androidx.viewbinding.ViewBinding

/**
 * Creates the VIP screen binding for the captured activity.
 */
class ViewModelLazyInit(
    private val activity: ComponentActivity,
    private val mode: BindingMode,
) : (ComponentActivity) -> ViewBinding {
    /**
     * The activity passed in is ignored, and the captured activity is used.
     */
    override fun invoke(it: ComponentActivity): ViewBinding {
        return ActivityBindingFactory.create(
            this.activity,
            ActivityVipBinding::class.java,
            mode
        )
    }

}
