/*
 * Tests the roulette page and its popup against stubbed backend routes. Tests fix the spin count
 * through `HomeRoutes.roulettePlayTimes` and fix the draw by swapping `RouletteRoutes.random` for
 * a `Random` that yields zero bits. These are shared static fields, so `restore` resets them after
 * each test. Waits during spins go through `waitTurning`, which advances the paused main looper by
 * real elapsed time so that the wheel animation and the prize counter can finish.
 */
package promotions

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import home.Home
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette.RouletteDetailActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette.RouletteDialogFragment
import stubs.backend.HomeRoutes
import stubs.backend.RouletteRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import ui.roulette.RouletteViewModel
import java.time.Duration
import kotlin.random.Random

/** The lucky roulette, opened from the home tab's floating button: its prizes, a spin, the withdrawal; its popup. */
@RunWith(RobolectricTestRunner::class)
class RouletteTest {

    @get:Rule
    val app = AppRule()

    /**
     * Runs after every test because both fields live on shared objects; without the reset, one
     * test's single spin or fixed draw would leak into the tests run after it.
     */
    @After
    fun restore() {
        // Three is the count the first test expects to see as "SPIN\n3 left".
        HomeRoutes.roulettePlayTimes = 3L
        RouletteRoutes.random = Random.Default
    }

    /** Logs in, opens the home tab and taps the floating menu's "Roulette" entry. */
    private fun openRoulette(): Activity {
        AccountSupport.logIn(app.backend)
        val main = Home.open(app)
        App.click(main, "Menu")
        val page = App.tap(app, main, "Roulette")
        assertEquals(RouletteDetailActivity::class.java, page.javaClass)
        return page
    }

    /** Like App.waitUntil, with the main looper's clock kept with real time (the wheel turns, the counter waits). */
    private fun waitTurning(what: String, condition: () -> Boolean) {
        // Starting from the current time makes the first poll advance the looper by the 50 ms
        // floor.
        var last = System.currentTimeMillis()
        App.waitUntil(what) {
            val now = System.currentTimeMillis()
            // Advances the looper by the real time since the previous poll, but at least 50 ms;
            // polls 20 ms apart move it 50 ms, polls 120 ms apart move it 120 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(now - last, 50)))
            last = now
            condition()
        }
    }

    @Test
    fun opensWithItsPrizesSpinsLeftAndWinners() {
        val page = openRoulette()
        App.waitUntil("the prizes, spins and winners (the page shows ${App.describe(page)})") {
            // "09****1234" is a masked winner entry, so the winners list is checked alongside the
            // prizes and the spin count.
            App.screenTexts(page).containsAll(listOf("88", "Thanks", "SPIN\n3 left", "09****1234"))
        }
        // the invite button's dialog shares the user's link
        App.click(page, app.context.getString(R.string.roulette_invite))
        App.waitUntil("the invite dialog") { App.dialogTexts().any { it.startsWith("https://example.com/invite?code=") } }
    }

    @Test
    fun theRoulettePopupSpinsAndThenOpensTheRoulettePage() {
        // One spin only, so the popup's button reads "SPIN\n1 left".
        HomeRoutes.roulettePlayTimes = 1L
        // With `nextBits` fixed at 0, every int drawn from this `Random` is the low end of its
        // range and every double is 0.0, so each run draws the same prize.
        RouletteRoutes.random = object : Random() {
            override fun nextBits(bitCount: Int) = 0
        }
        AccountSupport.logIn(app.backend)
        val main = Home.open(app) as FragmentActivity
        // nothing in the program shows this popup: the test shows it over the main screen
        val popup = RouletteDialogFragment()
        // Shows the popup through the main activity's fragment manager, so it lies over the home
        // screen and its views come from `requireView`.
        popup.show(main.supportFragmentManager, "roulette")
        App.waitUntil("the popup's wheel (dialogs show ${App.dialogTexts()})") { App.dialogTexts().contains("SPIN\n1 left") }

        App.click(main, "SPIN\n1 left")
        val open = app.context.getString(R.string.roulette_open_detail)
        val reward = popup.requireView().findViewById<TextView>(R.id.tvRewardMoney)
        // The reward counts up on posted frames, so a plain wait would never see "1" while the
        // looper's clock stands still.
        waitTurning("the prize counted up and the detail panel (dialogs show ${App.dialogTexts()})") {
            reward.text.toString() == "1" && App.dialogTexts().contains(open)
        }
        App.click(main, open)
        // Confirms that the detail button started `RouletteDetailActivity` by checking the class
        // name of the started intent.
        assertEquals(RouletteDetailActivity::class.java.name, App.peekStarted()?.component?.className)
    }

    @Test
    fun aSpinShowsTheDrawnPrizeAndNoSpinIsLeftAfterTheLast() {
        HomeRoutes.roulettePlayTimes = 1L
        RouletteRoutes.random = object : Random() {
            override fun nextBits(bitCount: Int) = 0
        }
        val page = openRoulette()
        App.waitUntil("one spin left and the prizes") { App.screenTexts(page).containsAll(listOf("SPIN\n1 left", "88")) }

        App.click(page, "SPIN\n1 left")
        waitTurning("the prize drawn (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(app.context.getString(R.string.roulette_win_prize)) && App.dialogTexts().any { it.endsWith("1") }
        }
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        // Exactly one draw record must exist, and its `prizeSpec` of 1.0 matches the "1" shown in
        // the win dialog.
        assertEquals(1.0, user.records("rouletteDraw").single()["prizeSpec"])

        App.click(page, app.context.getString(R.string.roulette_win_confirm))
        // After the confirm closes the dialog, the counter has to reach zero before the empty
        // button is tapped.
        waitTurning("no spin left") { App.screenTexts(page).contains("SPIN\n0 left") }
        App.click(page, "SPIN\n0 left")
        // Lets any reaction to the tap on the empty button run before the checks, so that a stray
        // draw or dialog would be caught.
        App.idle()
        assertEquals(1, user.records("rouletteDraw").size)
        assertFalse(App.dialogTexts().contains(app.context.getString(R.string.roulette_win_prize)))
    }

    @Test
    fun aReachedRewardIsWithdrawnIntoTheBalanceUpToTheLimit() {
        val user = AccountSupport.register(app.backend)
        // Seeds a drawn prize of 920 straight into the user's records, so the page starts with a
        // reward to withdraw.
        user.records("rouletteDraw") += mutableMapOf<String, Any?>(
            "prizeId" to 8L, "prizeSpec" to 920.0, "createdAt" to "1700000000000", "periodId" to "103",
        )
        val page = openRoulette()
        val withdraw = page.findViewById<TextView>(R.id.tvWithdraw)
        // The withdraw button only takes taps once the page has loaded the reward.
        App.waitUntil("the withdraw button to take taps") { withdraw.isClickable }

        App.click(page, app.context.getString(R.string.roulette_withdraw))
        App.waitUntil("the withdraw dialog") { App.dialogTexts().contains(app.context.getString(R.string.roulette_withdraw_now)) }
        App.click(page, app.context.getString(R.string.roulette_withdraw_now))
        App.waitUntil("the withdrawal's result (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(app.context.getString(R.string.roulette_withdraw_success))
        }
        // the dialog says the limit was won: the limit is paid, the rest stays the roulette reward
        assertEquals(888.0, user.balance, 0.0)

        App.click(page, app.context.getString(R.string.roulette_win_confirm))
        // 920 drawn less 888 paid leaves 32, so the prize line has to start with "32" once the
        // page has refreshed.
        waitTurning("the withdrawn reward gone from the page, the rest left (it shows ${App.screenTexts(page)})") {
            !withdraw.isClickable && !App.dialogTexts().contains(app.context.getString(R.string.roulette_withdraw_success)) &&
                page.findViewById<TextView>(R.id.tvPrize).text.startsWith("32")
        }
        // the tab lists the records the page holds when it is picked: wait for the reloaded records first
        val viewModel = ViewModelProvider(page as FragmentActivity, AppViewModelFactory.instance())[RouletteViewModel::class.java]
        App.waitUntil("the award records reloaded") { viewModel.awardRecords().isNotEmpty() }
        App.click(page, app.context.getString(R.string.roulette_tab_records))
        // The listed record starts with 888, the amount paid out, not the 920 drawn.
        App.waitUntil("the award record") { page.findViewById<View>(R.id.rvList).let { App.texts(it).any { t -> t.startsWith("888") } } }
    }
}
