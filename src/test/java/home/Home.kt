package home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.home4.NavHomeFragment
import com.fuzh.vnsx3.vnsxv3.R
import testsupport.App
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testsupport.AppRule

/** Reading and driving the home tab in tests. */
object Home {

    /** The home tab's host, shown on the main screen. */
    fun tab(main: Activity): NavHomeFragment =
        App.shownFragments(main).filterIsInstance<NavHomeFragment>().single()

    /** The first visible view of [type] on the main screen (the home tab's views included). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(main: Activity, type: Class<T>): T =
        App.find(main.window.decorView) { type.isInstance(it) } as? T
            ?: throw AssertionError("No ${type.simpleName} shows; the screen shows ${App.describe(main)}")

    fun <T : View> viewById(main: Activity, id: Int): T = main.findViewById(id)

    /** Launches the app to its main screen and waits until the home tab shows the categories of the index data. */
    fun open(app: AppRule, vararg waitFor: String = arrayOf("Slots")): Activity {
        val main = app.launchToMain()
        App.waitUntil("the home tab to show ${waitFor.toList()} (it shows ${App.describe(main)})") {
            App.screenTexts(main).containsAll(waitFor.toList())
        }
        return main
    }

    /**
     * Like App.waitUntil, with the main looper's clock kept with real time, for what the home tab
     * does after a delay on the main thread (the pager's page switch, the drawer's slide).
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        var last = System.currentTimeMillis()
        App.waitUntil(what) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            condition()
        }
    }

    /** Taps the category bar's tab named [name] (its background takes the tap; the name only shows on it). */
    fun tapCategory(main: Activity, name: String) {
        val title = App.find(main.window.decorView) { it is android.widget.TextView && it.id == R.id.tvCategory && it.text.toString() == name }
            ?: throw AssertionError("No category tab \"$name\"; the screen shows ${App.describe(main)}")
        (title.parent as View).findViewById<View>(R.id.viewCategoryBg).performClick()
        App.idle()
    }

    /** The number of children of a group view. */
    fun count(group: View): Int = (group as ViewGroup).childCount

    /** Opens the home drawer from the toolbar's menu button. */
    fun openMenu(main: Activity) {
        viewById<View>(main, R.id.ivMenu).performClick()
        val drawer = viewById<androidx.drawerlayout.widget.DrawerLayout>(main, R.id.drawerLayout)
        // Robolectric draws no frames: the drawer slides from computeScroll, as each frame would run it.
        waitUntil("the drawer to open") { drawer.computeScroll(); drawer.isDrawerOpen(viewById<View>(main, R.id.menu_fragment_container)) }
    }
}
