package ext

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

/** Pages drawn under the status bar. */
object StatusBarUtils {

    /** Makes the status bar transparent over the page; [lightBar] asks for dark icons (a light page). */
    fun setTransparent(activity: Activity, lightBar: Boolean) {
        val window = activity.window
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = lightBar
    }
}

/** [StatusBarUtils.setTransparent] for this activity. */
fun Activity.applyStatusBar(lightBar: Boolean) = StatusBarUtils.setTransparent(this, lightBar)
