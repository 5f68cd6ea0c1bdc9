package start

import app.nav.NavItemView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.App
import testsupport.AppRule

/**
 * The start command (README "Start the app"): runs the app under Robolectric from the manifest's
 * launcher with the stand-in backend and prints what each screen it reaches shows — the splash, the
 * main screen, then each bottom tab in turn. Not part of the default test run (the name matches no
 * test pattern): `mvn -B test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    @get:Rule
    val app = AppRule()

    @Test
    fun run() {
        println("stand-in backend: " + app.backend.url)
        val splash = app.launch()
        println("screen: " + App.describe(splash))
        val main = App.followToMain(app, splash)
        println("screen: " + App.describe(main))
        val titles = mutableListOf<String>()
        App.find(main.window.decorView) { v -> if (v is NavItemView) titles += v.title; false }
        for (title in titles) {
            val shown = App.tap(app, main, title)
            val tab = App.shownFragments(shown).lastOrNull()?.javaClass?.simpleName
            println("tab \"$title\" ($tab): " + App.describe(shown))
        }
    }
}
