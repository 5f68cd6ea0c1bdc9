/*
 * Works out how long remains until the activity's countdown end time, sends that value to the
 * flash content view on the main thread, and asks the game view model to refresh once it has gone
 * negative. Nothing happens while the root view is hidden or no end time is set.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import android.view.View
import com.fuzh.vnsx3.vnsxv3.databinding.MissionCenterBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager

/**
 * Update countdown
 *
 * @param binding   binding
 * @param activity  activity
 */
private class CountdownCoroutine(
    private val binding: MissionCenterBinding,
    private val activity: MissionCenterActivity
) {

    suspend operator fun invoke() {
        val isShow = binding.rootBinding.root.visibility == View.VISIBLE
        val countdownEndTime = activity.countdownEndTime ?: return
        if (isShow) {
            // Example: end 100000, diffTime 2000 and now 97000 give 1000 ms left; at now 99000 the
            // result is -1000, which triggers a refresh.
            val countdownMillis = countdownEndTime - UserDataManager.diffTime - System.currentTimeMillis()

            withContext(Dispatchers.Main) {
                activity.flashContentView.setCountdown(countdownMillis)
            }

            // The negative value has already been passed to setCountdown before the refresh.
            if (countdownMillis < 0) {
                activity.gameViewModel.refresh()
            }
        }
    }
}
