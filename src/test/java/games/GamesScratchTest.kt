package games

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

@RunWith(RobolectricTestRunner::class)
class GamesScratchTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun home() {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.waitUntil("home") { true }
        repeat(20) { Thread.sleep(50); App.idle() }
        println("SCREEN: " + App.describe(main))
    }
}
