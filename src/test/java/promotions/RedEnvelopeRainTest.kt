/*
 * Robolectric tests of the red-envelope rain shown over the main screen. They are driven by
 * RedEnpRainRoutes schedules and by a UserMessageService the test builds from the intent the main
 * screen started. Each test schedules a rain two minutes ahead and waits for the countdown. It
 * then reschedules the rain to have begun a second ago, so the next poll swaps the countdown for
 * the grab button, and the test taps it, grabs and checks the 8.88 prize on screen and in the
 * balance. The second test recreates the main activity after the envelopes appear and expects the
 * rain to return over the new instance.
 */
package promotions

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.redpacket.RainTimerView
import app.redpacket.RedEnpRainTimerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import stubs.backend.RedEnpRainRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The red-envelope rain over the main screen: the countdown while one is scheduled, the grab during it. */
@RunWith(RobolectricTestRunner::class)
class RedEnvelopeRainTest {

    @get:Rule
    val app = AppRule()

    /**
     * Sends a down and an up at the view's centre with the same timestamp, so the view gets a real
     * touch sequence rather than a performClick. It then idles the app so the tap's work runs.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        App.idle()
    }

    @Test
    fun showsTheCountdownThenPaysTheGrab() = rain(rebuild = false)

    @Test
    fun aRainOpenWhileTheScreenIsRebuiltStillPaysTheGrab() = rain(rebuild = true)

    private fun rain(rebuild: Boolean) {
        AccountSupport.register(app.backend)
        // The rain starts two minutes ahead and lasts one minute.
        val start = System.currentTimeMillis() + 120_000
        RedEnpRainRoutes.schedule(app.state, 7, start, start + 60_000, 8.88)
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        // The main screen started the timeline poll; Robolectric leaves running a started service to the test.
        val intent = generateSequence { shadowOf(app.context).nextStartedService }
            .first { it.component?.className == UserMessageService::class.java.name }
        // Created and given one start command by hand. Destroying it in finally tears it down even
        // when an assertion fails.
        val service = Robolectric.buildService(UserMessageService::class.java, intent).create().startCommand(0, 1)
        try {
            countdownThenGrab(main, rebuild)
        } finally {
            service.destroy()
        }
    }

    private fun countdownThenGrab(first: Activity, rebuild: Boolean) {
        var main = first
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        App.waitUntil("the countdown to the rain (screen shows ${App.describe(main)})") {
            val timer = App.find(main.window.decorView) { it is RedEnpRainTimerView } ?: return@waitUntil false
            // The countdown must parse as a whole number of seconds from 60 to 120. With the start
            // 120_000 ms ahead it reads at most 120, and the lower bound leaves time to reach this
            // check.
            timer.findViewById<TextView>(R.id.tvTimer).text.toString().toIntOrNull() in 60..120
        }

        // The rain begins: the next timeline poll turns the countdown into the grab button.
        val now = System.currentTimeMillis()
        // Moving the start one second into the past makes the rain current at the next poll.
        RedEnpRainRoutes.schedule(app.state, 7, now - 1_000, now + 60_000, 8.88)
        App.waitUntil("the grab button (screen shows ${App.describe(main)})") {
            App.find(main.window.decorView) { it is RainTimerView } != null
        }
        // The timer view is tapped with touch events rather than App.click.
        tap(main.findViewById(R.id.redEnpRainTimer))
        val grab = app.context.getString(R.string.red_enp_rain_grab)
        App.waitUntil("the falling envelopes (dialogs show ${App.dialogTexts()})") { App.dialogTexts().contains(grab) }
        if (rebuild) {
            // rotated: the rain comes back over the rebuilt screen, and the next poll shows the grab button again
            main = app.controllers.last { it.get() === first }.recreate().get()
            App.waitUntil("the grab button over the rebuilt screen") { App.find(main.window.decorView) { it is RainTimerView } != null }
            App.waitUntil("the envelopes again (dialogs show ${App.dialogTexts()})") { App.dialogTexts().contains(grab) }
        }
        App.click(main, grab)

        App.waitUntil("the amount won (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(app.context.getString(R.string.home_red_envelope_reward, "8.88"))
        }
        // 8.88 is compared within 0.001, since the balance is a double.
        assertEquals(8.88, user.balance, 0.001)
        // After the grab, the grab button is gone from the screen.
        assertTrue(App.find(main.window.decorView) { it is RainTimerView } == null)
    }
}
