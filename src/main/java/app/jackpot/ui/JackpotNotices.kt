package app.jackpot.ui

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.core.view.children
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService

/**
 * Lays a [JackpotView] over [activity]'s content each time the timeline reports a new lottery
 * jackpot (UserMessageService.jackpotNotifyFlow) while the screen is shown; one at a time: a
 * shown announcement stays until it is closed.
 */
fun showJackpotNotices(activity: ComponentActivity) {
    UserMessageService.jackpotNotifyFlow.collectWithLifecycle(activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@collectWithLifecycle
        if (content.children.none { it is JackpotView }) {
            content.addView(
                JackpotView(activity),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }
}
