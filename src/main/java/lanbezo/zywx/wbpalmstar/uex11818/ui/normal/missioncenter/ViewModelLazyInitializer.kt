/*
 * A callable that builds an a_2 through c_2.c for RewardRecoveryBinding, using the stored activity
 * and mode.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import androidx.activity.ComponentActivity
import ak.c_2
import ak.d_2
import com.fuzh.vnsx3.vnsxv3.databinding.RewardRecoveryBinding
import g4.a_2

class ViewModelLazyInitializer(
    private val activity: ComponentActivity,
    private val mode: d_2,
) : Function1<ComponentActivity, a_2> {

    /**
     * Uses the constructor's activity, not the argument, so the owner passed to invoke does not
     * change the result.
     */
    public fun createLazyViewModel(it: ComponentActivity): a_2 = c_2.c(activity, RewardRecoveryBinding::class.java, mode)

    public override fun invoke(owner: ComponentActivity): a_2 = createLazyViewModel(owner)
}
