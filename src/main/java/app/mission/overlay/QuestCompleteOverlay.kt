package app.mission.overlay

import app.account.TaskViewModel
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import fx.IoDispatcher
import extensions.observeFlow
import kotlinx.coroutines.launch
import androidx.appcompat.app.AppCompatActivity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus

/**
 * Observes [UserMessageService.missionNotifyFlow] and presents a
 * [QuestCompleteView] overlay for each quest-complete notification.
 */
class QuestCompleteOverlay {

    /**
     * Starts observing mission notifications for [activity] once it is at least
     * created. Does nothing while the mission center is closed.
     */
    fun observeMissionNotify(activity: AppCompatActivity) {
        // Checked once per call, so opening the mission center later adds no observer until this
        // runs again.
        if (!AppConfigManager.isMissionCenterOpen()) return

        activity.lifecycleScope.launch(IoDispatcher) {
            // Registers the observer only once the activity has reached the created state.
            activity.withCreated {
                UserMessageService.missionNotifyFlow.observeFlow(activity) { vo ->
                    showQuestComplete(activity, vo)
                    // Claimable quests also trigger a task refresh
                    if (vo.deliverStatusEnum == DeliverStatus.CLAIMABLE) {
                        TaskViewModel.triggerRefresh()
                    }
                }
            }
        }
    }

    private fun showQuestComplete(activity: AppCompatActivity, vo: TimelineOutput.QuestCompleteVO) {
        // Blocked quests skip only the overlay; the caller still refreshes tasks for claimable
        // ones.
        if (TaskViewModel.isQuestBlocked()) return
        val view = QuestCompleteView(activity).apply {
            data = vo
        }
        // Added over the existing content and filling the window, not replacing it.
        activity.addContentView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
}
