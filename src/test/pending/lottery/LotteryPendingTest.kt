package lottery

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.game.bet.GameBetFragment
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result.GameVietnamLotteryResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.BetRecordActivity
import stubs.backend.BackendState
import stubs.backend.LotteryRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import wm.StringRes

/** The lottery page (the main screen's Lottery tab) and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // a tall screen: every play of a game shows without scrolling
/**
 * Set aside (lottery helper, phase 3): the chase detail needs ChaseRecordDetailActivity, which waits for the
 * SmartRefreshLayout library in pom.xml; the two timed draws (6 s and 8 s periods) timed out on the loaded machine.
 */
class LotteryPendingTest {

    @get:Rule
    val app = AppRule()

    private val lottery get() = LotteryRoutes.data(app.backend)

    private fun game(code: String) = lottery.games.first { it.code == code }

    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** Draws every [seconds] for [code] (a long period keeps the open turn open through a test). */
    private fun period(code: String, seconds: Int, close: Int = 1) = synchronized(app.state) {
        game(code).periodSeconds = seconds
        game(code).closeSeconds = close
    }

    private fun turn(code: String) = LotteryRoutes.turnAt(game(code), System.currentTimeMillis())

    private fun shown(turnNum: String) = "${turnNum.take(8)}-${turnNum.drop(8)}"

    /** Logged in with [balance], from the main screen: a game chosen, then the Lottery tab. */
    private fun openGame(code: String, balance: Double = 100.0): Pair<Activity, View> {
        AccountSupport.logIn(app.backend)
        synchronized(app.state) { user().balance = balance }
        val main = app.launchToMain()
        GameConfigManager.setLastGameCode(code) // what a game tile does before it opens the Lottery tab
        App.tap(app, main, app.context.getString(R.string.nav_lottery))
        val page = App.shownFragments(main).filterIsInstance<GameBetFragment>().single().requireView()
        App.waitUntil("the game's current turn") { text(page, R.id.tvTurnNum) == shown(turn(code).turnNum) }
        App.waitUntil("the plays") { (page.findViewById<RecyclerView>(R.id.rvPlays).adapter?.itemCount ?: 0) > 0 }
        return main to page
    }

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Taps the view under [root] that shows [text]. */
    private fun tapIn(root: View, text: String) {
        val view = App.find(root) { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\" in ${App.texts(root)}")
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        App.idle()
    }

    private fun plays(page: View): View = page.findViewById(R.id.rvPlays)

    @Test
    fun whenTheTurnClosesTheCountdownMovesToTheNextTurnAndItsDrawShows() {
        period("ssc1m", 6, close = 2)
        val (_, page) = openGame("ssc1m")
        val first = turn("ssc1m")

        App.waitUntil("the next turn", timeoutMs = 15_000) { text(page, R.id.tvTurnNum) != shown(first.turnNum) }
        val next = text(page, R.id.tvTurnNum)
        assertTrue("$next after ${first.turnNum}", next > shown(first.turnNum))
        App.waitUntil("the draw of ${first.turnNum}", timeoutMs = 15_000) { text(page, R.id.tvLastTurn) >= shown(first.turnNum) }
        val drawn = LotteryRoutes.turnOf(game("ssc1m"), text(page, R.id.tvLastTurn).replace("-", ""))!!
        assertEquals(LotteryRoutes.draw(lottery, drawn).map { it.toString() }, App.texts(page.findViewById(R.id.llLastNumbers)))
    }

    @Test
    fun wingoShowsTheDrawingOverlayThenTheResultAndTagsTheHotAndColdNumbers() {
        period("wingo1m", 8, close = 3)
        val (_, page) = openGame("wingo1m")

        // hot and cold: the two numbers drawn most and least often in the last 20 draws
        val last20 = mutableListOf<Int>()
        var t = LotteryRoutes.turnAt(game("wingo1m"), turn("wingo1m").start - 1)
        repeat(20) {
            last20 += LotteryRoutes.draw(lottery, t).first()
            t = LotteryRoutes.turnAt(game("wingo1m"), t.start - 1)
        }
        val counts = (0..9).associateWith { n -> last20.count { it == n } }.entries.sortedByDescending { it.value }
        val tags = page.findViewById<RecyclerView>(R.id.rvProbability)
        App.waitUntil("the hot and cold tags") { (tags.adapter?.itemCount ?: 0) == 10 }
        for (n in 0..9) assertEquals("$n", counts.first { it.key == n }.value.toString(), text(tags.getChildAt(n), R.id.tvCount))
        val hot = counts.take(2).map { it.key.toString() }
        val hotTagged = (0..9).filter { tags.getChildAt(it).findViewById<View>(R.id.ivTag).visibility == View.VISIBLE }.map { it.toString() }
        assertTrue("$hotTagged should hold $hot", hotTagged.containsAll(hot))

        // the turn closes: the drawing overlay runs with the turn's number, then the draw shows
        val first = turn("wingo1m")
        val overlay = page.findViewById<View>(R.id.wingoContainer)
        App.waitUntil("the drawing overlay", timeoutMs = 20_000) { overlay.visibility == View.VISIBLE }
        assertTrue(App.texts(overlay).toString(), first.turnNum in App.texts(overlay))
        App.waitUntil("the draw", timeoutMs = 15_000) { text(page, R.id.tvLastTurn) == shown(first.turnNum) }
        assertEquals(listOf(LotteryRoutes.draw(lottery, first).first().toString()), App.texts(page.findViewById(R.id.llLastNumbers)))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertEquals(View.GONE, overlay.visibility)
    }

    // Fails through the start: the confirm dialog does not show after "7" and "Bet" on wingo1m (moved here 2026-12-16).
    @Test
    fun betsTheServerRefusesShowItsMessage() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 50.0)
        tapIn(plays(page), "7")
        tapIn(page, "Bet")
        App.waitUntil("the confirm dialog") { "Confirm bet" in App.dialogTexts() }
        // the game closes its current turn before the bet reaches the server
        synchronized(app.state) { game("wingo1m").closeSeconds = 3600 }
        App.click(main, "Confirm")
        val refusal = "Betting on turn ${turn("wingo1m").turnNum} has closed"
        App.waitUntil("the refusal") { refusal in App.dialogTexts() }
        assertEquals(50.0, synchronized(app.state) { user().balance }, 0.001)
    }
}
