package testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.appearance.AppConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Drives the app under Robolectric as Android would: starts the manifest's launcher, builds each
 * activity the app starts, runs the main looper while background work (network calls) finishes, and
 * reads what the screen shows.
 */
object App {

    const val TIMEOUT = 30_000L

    /** Runs what is due on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until [condition] holds, letting background threads work in between;
     * fails with [what] after [timeoutMs].
     */
    fun waitUntil(what: String, timeoutMs: Long = TIMEOUT, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The manifest's launcher activity (action MAIN, category LAUNCHER). */
    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(query, 0).firstOrNull()?.activityInfo
            ?: throw AssertionError("The manifest names no launcher activity")
        return Intent(query).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun launch(rule: AppRule): Activity = start(rule, launcherIntent())

    /** The next activity the app asked to start, not yet built (null when none). */
    fun peekStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()

    /**
     * Delivers the next activity the app asked to start: to the running one of its class through
     * onNewIntent when Android would (singleTop/singleTask, or CLEAR_TOP/SINGLE_TOP flags), else by building
     * and resuming a new one. Returns that activity; null when the app started none.
     */
    fun follow(rule: AppRule, @Suppress("UNUSED_PARAMETER") from: Activity? = null): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val running = rule.controllers.lastOrNull {
            it.get().javaClass.name == intent.component?.className && !it.get().isFinishing && !it.get().isDestroyed
        }
        if (running != null && reusesRunning(running.get(), intent)) {
            running.newIntent(intent)
            idle()
            return running.get()
        }
        return start(rule, intent)
    }

    private fun reusesRunning(activity: Activity, intent: Intent): Boolean {
        val flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        if (intent.flags and flags != 0) return true
        val mode = activity.packageManager.getActivityInfo(activity.componentName, 0).launchMode
        return mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
    }

    /** Taps [text] (see [click]) and delivers the screen the tap opened, if any; returns the screen in front. */
    fun tap(rule: AppRule, activity: Activity, text: String): Activity {
        click(activity, text)
        return follow(rule) ?: activity
    }

    /** Launches the app and follows the screens it opens until the main screen shows. */
    fun launchToMain(rule: AppRule, timeoutMs: Long = TIMEOUT): Activity {
        var current = launch(rule)
        return followToMain(rule, current, timeoutMs)
    }

    /** From [current], waits for and follows the screens the app opens until the main screen shows. */
    fun followToMain(rule: AppRule, current: Activity, timeoutMs: Long = TIMEOUT): Activity {
        var screen = current
        while (!isMain(screen)) {
            waitUntil("${screen.javaClass.simpleName} to open the next screen (it shows: ${describe(screen)})", timeoutMs) {
                peekStarted() != null
            }
            screen = follow(rule) ?: error("no started activity")
        }
        waitUntil("the main screen to settle", timeoutMs) { !screen.isFinishing }
        return screen
    }

    fun isMain(activity: Activity): Boolean = activity.javaClass == AppConfig.mainActivityClass()

    @Suppress("UNCHECKED_CAST")
    private fun start(rule: AppRule, intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        rule.controllers += controller
        idle()
        return controller.get()
    }

    // ---- reading the screen ----

    /** The dialogs showing now, newest last. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts of the visible text views under [root], in layout order. */
    fun texts(root: View?): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let(::walk)
        return out
    }

    /** What the activity's window shows. */
    fun screenTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** What the showing dialogs show, newest last. */
    fun dialogTexts(): List<String> = dialogs().flatMap { texts(it.window?.decorView) }

    /** A one-line description of the screen: activity, its texts, and the dialog texts. */
    fun describe(activity: Activity): String {
        val dialogs = dialogTexts()
        return activity.javaClass.simpleName + " " + screenTexts(activity) +
            (if (dialogs.isEmpty()) "" else " dialog " + dialogs)
    }

    /** Taps the visible view showing [text]: in the newest dialog first, else in [activity]. */
    fun click(activity: Activity?, text: String) {
        val roots = dialogs().reversed().mapNotNull { it.window?.decorView } + listOfNotNull(activity?.window?.decorView)
        val view = roots.firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text.toString() == text } }
            ?: throw AssertionError("Nothing shows \"$text\"; the screen shows ${activity?.let(::describe) ?: dialogTexts()}")
        clickable(view).performClick()
        idle()
    }

    /** The first visible view under [root] that matches. */
    fun find(root: View, match: (View) -> Boolean): View? {
        if (root.visibility != View.VISIBLE) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun clickable(view: View): View {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        return v ?: view
    }

    /** The fragments of [activity] that are shown (added, not hidden), in its fragment manager's order. */
    fun shownFragments(activity: Activity): List<Fragment> =
        (activity as FragmentActivity).supportFragmentManager.fragments.filter { it.isAdded && !it.isHidden }
}
