package app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.common.NavigationHelper
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

/**
 * The push receiver the application registers (AppConfig.setPushReceiverClass). Push delivery itself
 * is a service that is not rebuilt (JPush stand-in); when the user opens a push notification, the app
 * opens on its main screen.
 */
class ShapeStyler : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_NOTIFICATION_OPENED) {
            NavigationHelper.navigate(context, NavPage.Main.Home())
        }
    }

    companion object {
        const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    }
}
