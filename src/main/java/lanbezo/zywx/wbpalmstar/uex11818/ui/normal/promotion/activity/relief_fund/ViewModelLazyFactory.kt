/*
 * Builds the ReliefFundBinding for the held activity by passing that activity, the binding class
 * and the stored binding mode to ActivityBindingFactory.create, and returns the result.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

import hx.ActivityBindingFactory
import hx.BindingMode
import androidx.activity.ComponentActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding

class ViewModelLazyFactory(
    private val activity: ComponentActivity,
    private val bindingMode: BindingMode,
) {

    fun createViewModelLazy(owner: ComponentActivity) =
        ActivityBindingFactory.create(activity, ReliefFundBinding::class.java, bindingMode)
}
