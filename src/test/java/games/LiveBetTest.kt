/*
 * Shows the bet panel on a test-only BaseActivity and makes the "big" pick through the
 * LiveGameViewModel read from that activity. It then drives chips, the multiple field and the bet
 * button through bet. openPanel waits in order for the plays, the balance, the pick summary and
 * four laid-out chips. Each of these loads asynchronously, and a bet placed earlier would meet a
 * stale balance or no pick. Results are read back from dialogs, the chase screen a bet leads to,
 * and the backend's recorded balance and chases.
 */
package games

import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.R
import livegame.LiveGameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.ui.game.live.bet.BottomBetFragment
import org.sytavik.wbpalmstar.uex11818.ui.game.live.chase_number.LiveChaseNumberActivity
import stubs.backend.LotteryRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import wm.StringRes

/**
 * The live-game bet panel (BottomBetFragment): no page of the app hosts it, so it is shown in a
 * page of its own over the game being played (Wingo 1 Min); the game page's pick is made in the
 * shared LiveGameViewModel, then chips, multiple and the bet button are the user's.
 */
@RunWith(RobolectricTestRunner::class)
class LiveBetTest {

    @get:Rule
    val app = AppRule()

    /**
     * Declared here so Robolectric can build a BaseActivity; the test reads the LiveGameViewModel
     * through it.
     */
    class Host : BaseActivity()

    private lateinit var host: Host

    /** Logged in with [balance]; the panel over the game with "Big" picked. */
    private fun openPanel(balance: Double): BottomBetFragment {
        // A period of 3600 seconds keeps the current turn open through the test; the stub's game
        // list is changed under the state's lock.
        synchronized(app.state) { LotteryRoutes.data(app.backend).games.first { it.code == GAME }.periodSeconds = 3600 }
        AccountSupport.logIn(app.backend)
        // The balance is set at the backend after login and before the main screen loads the user.
        synchronized(app.state) { app.state.user(AccountSupport.ACCOUNT)!!.balance = balance }
        app.launchToMain()
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode(GAME) != null }
        // The game is set as last game code before the panel is added, so it is in place when the
        // panel starts.
        GameConfigManager.setLastGameCode(GAME)
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        app.controllers += controller
        host = controller.get()
        val panel = BottomBetFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        val game = ViewModelProvider(host)[LiveGameViewModel::class.java]
        App.waitUntil("the plays") { game.getCurrentGamePlay()?.playItems?.any { "big" in it.contents } == true }
        val item = game.getCurrentGamePlay()!!.playItems.first { "big" in it.contents }
        // The pick is made by the position of "big" within the item's contents.
        game.toggle(item, item.contents.indexOf("big"))
        App.waitUntil("the balance") { UserDataManager.money == balance } // the panel loads it: the bet button checks it first
        App.waitUntil("the pick") { "1 bets" in App.screenTexts(host).joinToString() }
        // Both the adapter's count and the laid-out children must be 4, because bet clicks a child
        // view by position.
        App.waitUntil("the chips") { (chips().adapter?.itemCount ?: 0) == 4 && chips().childCount == 4 }
        return panel
    }

    private fun chips(): RecyclerView = host.findViewById(R.id.rv_chips)

    /**
     * chip is a position among the laid-out chips, 0 to 3. Idling after the multiple lets the
     * panel recompute the stake before the button reads it.
     */
    private fun bet(chip: Int, multiple: String) {
        chips().getChildAt(chip).performClick()
        host.findViewById<EditText>(R.id.et_bet_multiple).setText(multiple)
        App.idle()
        host.findViewById<android.view.View>(R.id.btn_bet).performClick()
        App.idle()
    }

    @Test
    fun aBetOverTheBalanceOrThePlaysLimitShowsItsMessage() {
        openPanel(balance = 100_000.0)
        bet(chip = 3, multiple = "20000") // 10 × 20000 = 200,000 > the balance
        App.waitUntil("the balance message") { app.context.getString(StringRes.insufficientBalance) in App.dialogTexts() }
        App.dialogs().forEach { it.dismiss() }

        bet(chip = 3, multiple = "6000") // 60,000: within the balance, over the play's 50,000
        App.waitUntil("the limit message") { App.dialogTexts().any { it.startsWith(app.context.getString(StringRes.maxBetAmountExceeded)) } }
        // The limit message carries the play's maximum with grouping.
        assertTrue(App.dialogTexts().toString(), App.dialogTexts().any { "50,000" in it })
    }

    @Test
    fun aMultipleWhoseStakePassesTheIntRangeIsRefusedForTheBalance() {
        openPanel(balance = 100.0)
        bet(chip = 3, multiple = "429496730") // 10 × 429,496,730 = 4,294,967,300: in an Int it wraps to 4
        // The summary must show the full 4,294,967,300, so the stake reaches the balance check
        // unwrapped and is refused.
        App.waitUntil("the whole stake") { "1 bets, 4,294,967,300" in App.screenTexts(host).joinToString() }
        App.waitUntil("the balance message") { app.context.getString(StringRes.insufficientBalance) in App.dialogTexts() }
    }

    @Test
    fun aBetWithinTheBalanceIsChasedAndTheBackendTakesIt() {
        openPanel(balance = 100.0)
        bet(chip = 0, multiple = "1")
        // A bet within the balance is not placed at once; it starts the chase screen.
        val chase = app.follow(host)
        assertTrue(chase.toString(), chase is LiveChaseNumberActivity)
        chase!!
        App.waitUntil("the chase plan") { "Make plan" in App.screenTexts(chase) }
        App.click(chase, "Stake at most")
        // Capping the stake at 5 for a one-unit bet gives the five-issue plan checked next.
        chase.findViewById<EditText>(R.id.etAmountNotExceed).setText("5")
        App.click(chase, "Make plan")
        App.waitUntil("the plan") { "5 issues, total 5" in App.screenTexts(chase) }
        App.click(chase, "Chase")
        App.waitUntil("the chase to be placed") { chase.isFinishing }
        // The backend took the plan's total of 5 from the balance of 100 and recorded one chase on
        // the size play with big.
        assertEquals(95.0, synchronized(app.state) { app.state.user(AccountSupport.ACCOUNT)!!.balance }, 0.001)
        assertEquals("wingo_size" to "big", synchronized(app.state) { LotteryRoutes.data(app.backend).chases.single().let { it.play.playCode to it.betInfo } })
    }

    private companion object {
        const val GAME = "wingo1m"
    }
}
