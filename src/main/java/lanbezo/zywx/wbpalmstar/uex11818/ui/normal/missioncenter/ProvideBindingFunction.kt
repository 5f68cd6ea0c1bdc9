/*
 * Creates a lazily resolved MissionCenterBinding for the stored activity through
 * ActivityBindingFactory, using the given binding mode.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.activity.ComponentActivity
import hx.ActivityBindingFactory
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.MissionCenterBinding
import hx.BindingLazy

/**
 * 提供Binding的方法
 *
 * @param activity activity
 * @param mode 绑定模式
 */
class ProvideBindingFunction(
    private val activity: ComponentActivity,
    private val mode: BindingMode
) : Function1<ComponentActivity, BindingLazy<MissionCenterBinding>> {

    override fun invoke(it: ComponentActivity): BindingLazy<MissionCenterBinding> {
        // The invoke argument is ignored; the binding is always tied to the activity given to the
        // constructor.
        return ActivityBindingFactory.create(activity, MissionCenterBinding::class.java, mode)
    }
}
