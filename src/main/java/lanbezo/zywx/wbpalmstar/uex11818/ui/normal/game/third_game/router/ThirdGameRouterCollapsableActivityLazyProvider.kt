/*
 * Supplies the third-game router screen's view binding as a one-argument function over
 * ComponentActivity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router

import hx.ActivityBindingFactory
import hx.BindingMode

import androidx.activity.ComponentActivity

import com.fuzh.vnsx3.vnsxv3.databinding.ThirdGameRouterBinding


class ThirdGameRouterCollapsableActivityLazyProvider(
    private val owner: ComponentActivity,
    private val mode: BindingMode
) : Function1<ComponentActivity, ThirdGameRouterBinding> {
    override fun invoke(activity: ComponentActivity): ThirdGameRouterBinding {
        // The argument is ignored; the binding is always built for the constructor's owner and
        // mode.
        return ActivityBindingFactory.create(owner, ThirdGameRouterBinding::class.java, mode)
    }
}
