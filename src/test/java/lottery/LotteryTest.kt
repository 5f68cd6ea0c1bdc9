/*
 * Robolectric end-to-end tests of the lottery tab and of the records, results and chase pages it
 * opens. They run against a backend whose lottery data LotteryRoutes keeps in app.state. Tests set
 * a game's period and close seconds and seed users, balances and orders under app.state's lock,
 * then log in and launch. openGame brings the Lottery tab to a game's open turn, with its plays
 * and balance loaded. Expected turn numbers and draws are computed with LotteryRoutes from the
 * current time, so the checks follow the clock instead of fixed values. Each tap is followed by an
 * idle, so queued main-thread work has run before the next check.
 */
package lottery

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.game.bet.GameBetFragment
import app.game.bet.LotteryPages
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result.GameVietnamLotteryResultActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.GameVietnamBetChaseNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.BetRecordActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.bet_record.BetRecordViewModel
import stubs.backend.BackendState
import stubs.backend.LotteryRoutes
import stubs.backend.StubBackend
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import widget.StepperView
import wm.StringRes
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The lottery page (the main screen's Lottery tab) and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // a tall screen: every play of a game shows without scrolling
class LotteryTest {

    @get:Rule
    val app = AppRule()

    /**
     * A getter, so each use reads the backend's lottery data as it is at that moment.
     */
    private val lottery get() = LotteryRoutes.data(app.backend)

    private fun game(code: String) = lottery.games.first { it.code == code }

    /**
     * The logged-in test account. The !! fails the test if AccountSupport has not registered it.
     */
    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** Draws every [seconds] for [code] (a long period keeps the open turn open through a test). */
    private fun period(code: String, seconds: Int, close: Int = 1) = synchronized(app.state) {
        // Both writes happen under app.state's lock, so a reader holding the same lock sees both
        // values or neither.
        game(code).periodSeconds = seconds
        game(code).closeSeconds = close
    }

    /**
     * The turn of code's game that covers the current millisecond.
     */
    private fun turn(code: String) = LotteryRoutes.turnAt(game(code), System.currentTimeMillis())

    /**
     * Formats a turn number as the page shows it, for example 202401010001 becomes 20240101-0001.
     */
    private fun shown(turnNum: String) = "${turnNum.take(8)}-${turnNum.drop(8)}"

    /** Logged in with [balance], from the main screen: a game chosen, then the Lottery tab. */
    private fun openGame(code: String, balance: Double = 100.0): Pair<Activity, View> {
        // The login and the balance come before launch, so the page starts with them.
        AccountSupport.logIn(app.backend)
        synchronized(app.state) { user().balance = balance }
        val main = app.launchToMain()
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode(code) != null }
        GameConfigManager.setLastGameCode(code) // what a game tile does before it opens the Lottery tab
        App.tap(app, main, app.context.getString(R.string.nav_lottery))
        // single() fails the test unless exactly one GameBetFragment is shown.
        val page = App.shownFragments(main).filterIsInstance<GameBetFragment>().single().requireView()
        // Waits for the turn label to show the turn open now, in shown()'s format.
        App.waitUntil("the game's current turn") { text(page, R.id.tvTurnNum) == shown(turn(code).turnNum) }
        App.waitUntil("the plays") { (page.findViewById<RecyclerView>(R.id.rvPlays).adapter?.itemCount ?: 0) > 0 }
        App.waitUntil("the balance") { UserDataManager.money == balance } // the bet and chase buttons check it first
        return main to page
    }

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Taps the view under [root] that shows [text]. */
    private fun tapIn(root: View, text: String) {
        // Climbs from the TextView to its nearest clickable ancestor. If there is none, the
        // TextView itself is clicked.
        val view = App.find(root) { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\" in ${App.texts(root)}")
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        App.idle()
    }

    private fun plays(page: View): View = page.findViewById(R.id.rvPlays)

    /**
     * Plays out the Wingo draw show when it runs: it times its steps (3 s) with delays on the main looper,
     * whose clock moves only when a test moves it; until then the overlay stays and holds the statistics back.
     */
    private fun finishDrawShow(overlay: View) {
        // Four seconds covers the 3 s of steps. The clock is moved only while the overlay shows,
        // so otherwise the looper's time is left alone.
        if (overlay.visibility == View.VISIBLE) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    @Test
    fun aGameShowsItsTurnCountdownLastDrawAndPlaysWithOdds() {
        period("ssc1m", 3600)
        val (_, page) = openGame("ssc1m")

        val open = turn("ssc1m")
        // turnOf finds the open turn by its number. turnAt one millisecond before its start gives
        // the turn before it, whose draw is the last one.
        val last = LotteryRoutes.turnOf(game("ssc1m"), open.turnNum)!!.let { LotteryRoutes.turnAt(it.game, it.start - 1) }
        App.waitUntil("the last draw") { text(page, R.id.tvLastTurn) == shown(last.turnNum) }
        // The last-draw row must show that draw's numbers, in order.
        assertEquals(
            LotteryRoutes.draw(lottery, last).map { it.toString() },
            App.texts(page.findViewById(R.id.llLastNumbers)),
        )
        App.waitUntil("the countdown") { text(page, R.id.tvSecond).isNotEmpty() }
        // Seconds left to bet: a betEndTime 3598.4 s ahead gives 3598, and h, m, s fields reading
        // 0, 59, 58 give 3598 too. Up to 2 s apart is allowed, for the time between the two reads.
        val left = (open.betEndTime - System.currentTimeMillis()) / 1000
        val shownLeft = text(page, R.id.tvHour).toInt() * 3600 + text(page, R.id.tvMinute).toInt() * 60 + text(page, R.id.tvSecond).toInt()
        assertTrue("countdown $shownLeft, expected about $left", kotlin.math.abs(shownLeft - left) <= 2)
        val playTexts = App.texts(plays(page))
        // The play names and their odds labels with the @ prefix must show, and so must every
        // digit from 0 to 9.
        assertTrue(playTexts.containsAll(listOf("1st ball", "Sum", "Big", "Small", "Odd", "Even", "@9.8", "@1.98")))
        assertTrue(playTexts.containsAll((0..9).map { it.toString() }))
    }

    @Test
    fun aBetConfirmedWithAnEditedMultipleTakesTheStakeAndShowsInTheRecords() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 100.0)

        // Number 7 and Big at multiple 2 give two bets of 2 each, total 4: a unit stake per
        // multiple.
        tapIn(plays(page), "7")
        tapIn(plays(page), "Big")
        page.findViewById<EditText>(R.id.etMultiple).setText("2")
        App.idle()
        assertEquals("2 bets, total 4", text(page, R.id.tvBetSummary))
        tapIn(page, "Bet")
        App.waitUntil("the confirm dialog") { "Confirm bet" in App.dialogTexts() }
        // Collects every EditText of the newest dialog, depth first. The first one found is set to
        // 3, and the orders check below shows it belongs to the bet on 7.
        val multiples = App.dialogs().last().window!!.decorView.let { root ->
            val fields = mutableListOf<EditText>()
            fun walk(v: View) {
                if (v is EditText) fields += v else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            fields
        }
        multiples.first().setText("3")
        // 7 at 3 plus Big at 2 makes a total of 5, the text the dialog must start with.
        App.waitUntil("the new total") { App.dialogTexts().any { it.startsWith("5 ") } }
        App.click(main, "Confirm")
        App.waitUntil("the bet to be placed") { ShadowToast.getTextOfLatestToast()?.toString() == app.context.getString(StringRes.betSuccess) }

        // 100 less the 5 staked leaves 95. The Big bet is stored with the bet info big, in lower
        // case.
        assertEquals(95.0, synchronized(app.state) { user().balance }, 0.001)
        val orders = synchronized(app.state) { lottery.orders.map { it.betInfo to it.multiple } }
        assertEquals(setOf("7" to 3, "big" to 2), orders.toSet())

        val records = App.tap(app, main, "Records")
        assertTrue(App.describe(records), records is BetRecordActivity)
        // Both bets are listed as waiting for their draw, and their cards name the number and the
        // Big/Small play.
        App.waitUntil("the two bets") { App.screenTexts(records).count { it == "Waiting for the draw" } == 2 }
        val shownTexts = App.screenTexts(records)
        assertTrue(shownTexts.toString(), shownTexts.any { it.startsWith("Number 7") } && shownTexts.any { it.startsWith("Big/Small big") })
    }

    @Test
    fun theSharedMultipleShowsOnEveryBetAndRemovingABetTwiceQuicklyRemovesOne() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 100.0)
        tapIn(plays(page), "7")
        tapIn(plays(page), "Big")
        tapIn(page, "Bet")
        val list = App.find(App.dialogs().last().window!!.decorView) { it is RecyclerView } as RecyclerView
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView
        // Positions 0 and 1 are the two bets. Row 2 exists only once the list also holds the row
        // below them.
        App.waitUntil("the two bets and the shared multiple") { row(2) != null }

        // the footer's multiple goes to both bets, and their rows show it
        row(2)!!.findViewById<EditText>(R.id.b).setText("4")
        // The 4 set in row 2's field must appear in the same field of both bet rows.
        App.waitUntil("the rows' multiples") { (0..1).all { row(it)?.findViewById<EditText>(R.id.b)?.text.toString() == "4" } }

        // two quick taps on the first bet's remove button (no layout in between) remove that bet alone
        val remove = row(0)!!.findViewById<View>(R.id.c)
        // The second click comes before any idle, so the row is neither removed nor rebound
        // between the clicks. Only the first bet may go, leaving Big alone at multiple 4.
        remove.performClick()
        remove.performClick()
        App.idle()
        App.click(main, "Confirm")
        App.waitUntil("the bet to be placed") { ShadowToast.getTextOfLatestToast()?.toString() == app.context.getString(StringRes.betSuccess) }
        assertEquals(listOf("big" to 4), synchronized(app.state) { lottery.orders.map { it.betInfo to it.multiple } })
    }

    @Test
    fun aBetWithNothingPickedOrOverTheBalanceShowsTheCodesMessageAndTakesNothing() {
        period("wingo1m", 3600)
        // A balance of 3 is below the 5 that one number at multiple 5 stakes.
        val (_, page) = openGame("wingo1m", balance = 3.0)

        tapIn(page, "Bet")
        // The nothing-picked message shows as a toast, while the balance message below shows in a
        // dialog.
        assertEquals(app.context.getString(StringRes.betNotSelected), ShadowToast.getTextOfLatestToast()?.toString())

        tapIn(plays(page), "7")
        page.findViewById<EditText>(R.id.etMultiple).setText("5")
        App.idle()
        tapIn(page, "Bet")
        assertTrue(App.dialogTexts().toString(), app.context.getString(StringRes.insufficientBalance) in App.dialogTexts())
        // Neither refusal reaches the backend: the balance is still 3 and there are no orders.
        assertEquals(3.0, synchronized(app.state) { user().balance }, 0.001)
        assertTrue(synchronized(app.state) { lottery.orders.isEmpty() })
    }

    @Test
    fun aCardThatShowedAWingoBallShowsAnotherGamesBetAtItsOwnSize() {
        AccountSupport.logIn(app.backend)
        // Fifteen orders per game, each on the turn before the last, starting an hour back; turnAt
        // at start - 1 steps to the previous turn. SSC orders get an empty bet info, and Wingo
        // orders get the play's first content.
        synchronized(app.state) {
            val u = user()
            // 15 older SSC bets without bet info, then 15 Wingo bets: the Wingo cards come first
            for (code in listOf("ssc1m", "wingo1m")) {
                val play = lottery.plays.first { it.gameCode == code }
                val info = if (code == "ssc1m") "" else play.contents.first()
                var t = LotteryRoutes.turnAt(game(code), System.currentTimeMillis() - 3_600_000)
                repeat(15) {
                    lottery.orders += LotteryRoutes.Order(lottery.nextId++, "B-$code-$it", u.id, u.account, game(code), t.turnNum, play, info, 1.0, 1, play.odds.first(), t.start)
                    t = LotteryRoutes.turnAt(game(code), t.start - 1)
                }
            }
        }
        val main = app.launchToMain()
        GameConfigManager.setLastGameCode("wingo1m")
        App.tap(app, main, app.context.getString(R.string.nav_lottery))
        val records = App.tap(app, main, "Records")
        App.click(records, "All bets")
        val list = records.findViewById<RecyclerView>(R.id.rvRecords)
        // At least 30 items and a bound first holder mean the first page is laid out.
        App.waitUntil("the Wingo cards") { (list.adapter?.itemCount ?: 0) >= 30 && list.findViewHolderForAdapterPosition(0) != null }

        list.scrollToPosition(29)
        // 30 orders plus the footer make 31 items once the end has been reached.
        App.waitUntil("the end of the list") { list.adapter?.itemCount == 31 } // 30 cards and the end footer
        // The return to the top frees the holders used for Wingo cards, so they can be reused on
        // the way down again.
        list.scrollToPosition(0)
        App.waitUntil("the Wingo cards again") { list.findViewHolderForAdapterPosition(0) != null }
        // scrolled down, the SSC cards take the holders of the Wingo cards that left
        list.scrollToPosition(29)
        App.waitUntil("the SSC cards") { list.findViewHolderForAdapterPosition(29) != null }
        val sscCards = (15..29).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
        assertTrue(sscCards.isNotEmpty())
        sscCards.forEach {
            val betInfo = it.findViewById<TextView>(R.id.tvBetInfo)
            // Each SSC card's bet-info view must be back to wrap_content width, empty text and no
            // background, whatever the Wingo card that used its holder had set.
            assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, betInfo.layoutParams.width)
            // no Wingo ball left over
            assertEquals("", betInfo.text.toString())
            assertEquals(null, betInfo.background)
        }
    }

    @Test
    fun allBetsOfAUserWithoutBetsShowTheEmptyPageWhenTheServerSendsNoRows() {
        AccountSupport.logIn(app.backend)
        // the server leaves the row list out when there is nothing to list
        app.backend.route("POST", "/api/front/bet/official/list") { mapOf("success" to true, "code" to 0, "msg" to "", "total" to 0) }
        // the waiting bets (the tab the page opens on) come back only once All bets shows its empty page
        val waiting = CountDownLatch(1)
        // The latch holds back the waiting-bets reply until the test counts it down, after All
        // bets shows empty, so that reply arrives late. After 20 s it is sent anyway.
        app.backend.route("POST", "/api/front/bet/unsettlelist") { waiting.await(20, TimeUnit.SECONDS); mapOf("success" to true, "rows" to emptyList<Any>()) }
        val main = app.launchToMain()
        GameConfigManager.setLastGameCode("wingo1m")
        App.tap(app, main, app.context.getString(R.string.nav_lottery))
        val records = App.tap(app, main, "Records")
        App.click(records, "All bets")
        App.waitUntil("the empty page") { records.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        waiting.countDown()
        // The activity's view model shows the moment the late reply has been taken in.
        val model = ViewModelProvider(records as ComponentActivity)[BetRecordViewModel::class.java]
        App.waitUntil("the waiting bets") { model.unsettled.value != null }
        App.idle()
        // The late waiting-bets reply must leave All bets' empty page showing.
        assertEquals(View.VISIBLE, records.findViewById<View>(R.id.tvEmpty).visibility)
        // back on the waiting bets, which come again with no rows: their empty page shows
        App.click(records, app.context.getString(R.string.lottery_tab_unsettled))
        App.waitUntil("the waiting bets' empty page") { records.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun drawResultsByGameAndDayShowTheirNumbersAsBalls() {
        // Draws every 10 minutes, so today's list holds several draws.
        period("ssc1m", 600)
        val (main, _) = openGame("ssc1m")

        val results = App.tap(app, main, "Results")
        assertTrue(App.describe(results), results is GameVietnamLotteryResultActivity)
        val today = LotteryRoutes.turnAt(game("ssc1m"), System.currentTimeMillis())
        // last is the turn before the open one, the newest with a draw. Its row is matched by the
        // start of its text.
        val last = LotteryRoutes.turnAt(game("ssc1m"), today.start - 1)
        App.waitUntil("today's draws") { App.screenTexts(results).any { it.startsWith(shown(last.turnNum)) } }
        val list = results.findViewById<RecyclerView>(R.id.rvResults)
        val balls = LotteryRoutes.draw(lottery, last).map { it.toString() }
        // the rows are bound again as the list settles: wait for the first row to show its draw's balls
        App.waitUntil("the first row's balls $balls") { list.findViewHolderForAdapterPosition(0)?.itemView?.let { App.texts(it.findViewById(R.id.rvResult)) } == balls }

        // the day before: its draws (those that opened that day), the last one first
        App.click(results, "<")
        // midnight is the turn running at the last millisecond before today. The check uses
        // dayBefore, the turn before it, which leaves out the turn that spans midnight.
        val midnight = LotteryRoutes.turnAt(game("ssc1m"), LotteryRoutes.dayStart(System.currentTimeMillis()) - 1)
        val dayBefore = LotteryRoutes.turnAt(game("ssc1m"), midnight.start - 1)
        App.waitUntil("the day before's draws") { App.screenTexts(results).any { it.startsWith(shown(dayBefore.turnNum)) } }
        // Today's last draw must no longer be listed once the day before shows.
        assertTrue(App.screenTexts(results).none { it.startsWith(shown(last.turnNum)) })
    }

    @Test
    fun betRecordsPageThroughAllBetsAndABetWaitingForItsDrawCanBeCancelled() {
        period("wingo1m", 3600)
        AccountSupport.logIn(app.backend)
        val wingo = game("wingo1m")
        val number = lottery.plays.first { it.playCode == "wingo_number" }
        val open = turn("wingo1m")
        synchronized(app.state) {
            val u = user()
            u.balance = 100.0
            // 31 settled bets of earlier turns, then one on the open turn
            var t = LotteryRoutes.turnAt(wingo, open.start - 1)
            // 31 settled orders (status 1) on successive earlier turns, each a unit stake on
            // number 3. With the open one they make 32, more than one page of 30.
            repeat(31) {
                lottery.orders += LotteryRoutes.Order(lottery.nextId++, "B-old-$it", u.id, u.account, wingo, t.turnNum, number, "3", 1.0, 1, "9", t.start)
                    .apply { status = 1 }
                t = LotteryRoutes.turnAt(wingo, t.start - 1)
            }
            // The open bet's stake of 2 leaves 98, so a cancel that refunds it brings the balance
            // back to 100.
            u.balance -= 2.0
            // placed at 15:04 today, an afternoon time
            val afternoon = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 15); set(java.util.Calendar.MINUTE, 4) }.timeInMillis
            lottery.orders += LotteryRoutes.Order(lottery.nextId++, "B-open", u.id, u.account, wingo, open.turnNum, number, "5", 2.0, 1, "9", afternoon)
        }
        val main = app.launchToMain()
        GameConfigManager.setLastGameCode("wingo1m")
        App.tap(app, main, app.context.getString(R.string.nav_lottery))
        val records = App.tap(app, main, "Records")
        assertTrue(App.describe(records), records is BetRecordActivity)

        // waiting for the draw: the bet on the open turn; cancelled, it shows so and its stake is back
        App.waitUntil("the waiting bet") { "Waiting for the draw" in App.screenTexts(records) }
        App.click(records, "Cancel")
        App.waitUntil("the cancelled bet") { "Cancelled" in App.screenTexts(records) }
        assertEquals(100.0, synchronized(app.state) { user().balance }, 0.001)

        // all bets: a first page of 30, the rest when scrolled to the end
        App.click(records, "All bets")
        val list = records.findViewById<RecyclerView>(R.id.rvRecords)
        fun card(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView
        // Exactly 30 items: the first page, with no footer yet.
        App.waitUntil("the first page") { (list.adapter?.itemCount ?: 0) == 30 && card(0) != null }
        // the newest card's bet time on the 24-hour clock; its details opened, then closed again
        assertTrue(text(card(0)!!, R.id.tvBetTime), text(card(0)!!, R.id.tvBetTime).contains("15:04"))
        // The details are opened and then closed before scrolling, so the check after the scroll
        // back shows the card is rebound in its closed state.
        card(0)!!.findViewById<View>(R.id.ivDetailInfoBtn).performClick()
        App.idle()
        assertEquals(View.VISIBLE, card(0)!!.findViewById<View>(R.id.groupDetailInfo).visibility)
        card(0)!!.findViewById<View>(R.id.ivDetailInfoBtn).performClick()
        App.idle()
        list.scrollToPosition(29)
        App.idle()
        App.waitUntil("the second page") { list.adapter?.itemCount == 33 } // 32 cards (the cancelled one too) and the end footer
        // back at the top, the closed card is bound again closed
        list.scrollToPosition(0)
        App.waitUntil("the first card") { card(0) != null }
        assertEquals(View.GONE, card(0)!!.findViewById<View>(R.id.groupDetailInfo).visibility)
    }

    @Test
    fun theChangeGameDialogOpensTheOtherGamesPage() {
        period("wingo1m", 3600)
        period("ssc1m", 3600)
        val (main, _) = openGame("ssc1m")

        // Tapping the game's name opens the change-game dialog.
        App.click(main, "SSC 1 Min")
        App.waitUntil("the change-game dialog") { "Wingo 1 Min" in App.dialogTexts() }
        App.click(main, "Wingo 1 Min")
        App.waitUntil("the Wingo page") {
            // The fragment is looked up again on each try until one is shown whose name reads
            // Wingo 1 Min. singleOrNull keeps the wait going while none, or more than one, is
            // shown.
            App.shownFragments(main).filterIsInstance<GameBetFragment>().singleOrNull()?.view?.let { text(it, R.id.tvGameName) } == "Wingo 1 Min"
        }
        val wingo = App.shownFragments(main).filterIsInstance<GameBetFragment>().single().requireView()
        App.waitUntil("the Wingo plays") { "7" in App.texts(plays(wingo)) }
        assertEquals("wingo1m", GameConfigManager.lastGameCode)
        // its statistics count its own draws, not those the SSC page held
        App.waitUntil("the last Wingo draw") { text(wingo, R.id.tvLastTurn) == shown(LotteryRoutes.turnAt(game("wingo1m"), turn("wingo1m").start - 1).turnNum) }
        assertHotAndColdTagged(wingo)
    }

    @Test
    fun anAdvancedChasePlanIsPlacedAndAnIssueOfItCanBeCancelledInItsDetail() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 100.0)
        tapIn(plays(page), "Big")

        val chase = App.tap(app, main, "Chase")
        App.waitUntil("the chase plan") { "Make plan" in App.screenTexts(chase) }
        // stake at most 5: one multiple on each issue while the stake stays within 5
        App.click(chase, "Stake at most")
        chase.findViewById<EditText>(R.id.etAmountNotExceed).setText("5")
        App.click(chase, "Make plan")
        // The expected issues: the turn open now, then on each step the turn running at the
        // previous one's draw time. Five of them at 1 each stay within 5.
        val issues = LotteryRoutes.turnAt(game("wingo1m"), System.currentTimeMillis()).let { first ->
            generateSequence(first) { LotteryRoutes.turnAt(it.game, it.openTime) }.take(5).map { it.turnNum }.toList()
        }
        App.waitUntil("the plan's issues") { App.screenTexts(chase).containsAll(issues) }
        assertTrue(App.screenTexts(chase).toString(), "5 issues, total 5" in App.screenTexts(chase))
        App.click(chase, "Chase")
        // The chase page finishes once the plan has been placed.
        App.waitUntil("the chase to be placed") { chase.isFinishing }
        // 95 is 100 less the 5 issues at 1 each.
        assertEquals(95.0, synchronized(app.state) { user().balance }, 0.001)
        assertEquals(issues, synchronized(app.state) { lottery.chases.single().orders.map { it.turnNum } })

        // the chase in the chase records, its issues in its detail; the last one cancelled
        val records = App.tap(app, main, "Chases")
        // 0 of 5 issues, as none of the chased turns has been drawn yet.
        App.waitUntil("the chase") { App.screenTexts(records).any { it.startsWith("0 of 5 issues") } }
        val detail = App.tap(app, records, "Wingo 1 Min  Big/Small")
        App.waitUntil("the issues") { App.screenTexts(detail).containsAll(issues) }
        App.click(detail, issues.last())
        assertTrue(App.dialogTexts().toString(), app.context.getString(StringRes.cancel_chase_message) in App.dialogTexts())
        App.click(detail, app.context.getString(R.string.confirm))
        App.waitUntil("the cancelled issue") { "Cancelled" in App.screenTexts(detail) }
        // The cancelled issue's stake of 1 comes back: 95 + 1 = 96.
        assertEquals(96.0, synchronized(app.state) { user().balance }, 0.001)
    }

    @Test
    fun aChaseDetailThatFailedToLoadLoadsOnAPullToRefresh() {
        AccountSupport.logIn(app.backend)
        // calls counts every detail request. The first one goes to StubBackend.fail with Server
        // busy, and the later ones answer with a detail holding one issue.
        var calls = 0
        app.backend.route("POST", "/api/front/chase/detail") {
            if (++calls == 1) StubBackend.fail(500, "Server busy")
            StubBackend.ok(mapOf("id" to 7, "gameName" to "Wingo 1 Min", "userBets" to listOf(
                mapOf("id" to 1, "orderNo" to "B1", "turnNum" to "202401010001", "multiple" to 1, "money" to 1.0, "winMoney" to 0.0, "status" to 0))))
        }
        val main = app.launchToMain()
        LotteryPages.openChaseDetail(main, 7L)
        val detail = App.follow(app)!!
        App.waitUntil("the failure shown (dialogs show ${App.dialogTexts()})") { App.dialogTexts().any { it.contains("Server busy") } }
        App.dialogs().forEach { it.dismiss() }

        // autoRefresh starts the pull-to-refresh. idleFor moves the paused main looper's clock by
        // 2 s, so the refresh's delayed steps run and the second request goes out.
        detail.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        App.waitUntil("the detail (it shows ${App.screenTexts(detail)})") { "202401010001" in App.screenTexts(detail) }
        // Exactly two requests: the failed load and the refresh.
        assertEquals(2, calls)
    }

    @Test
    fun aChasePlanOverAGameWithFewerIssuesLeftThanItsCountTakesTheIssuesThereAre() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 100.0)
        tapIn(plays(page), "Big")
        // only three issues of the game are left to chase, fewer than the plan's count of 10
        val issues = generateSequence(turn("wingo1m")) { LotteryRoutes.turnAt(it.game, it.openTime) }.take(3).toList()
        // The issue list the chase page loads is answered with just those three turns, each row's
        // fields taken from its turn.
        app.backend.route("GET", "/api/front/gametime/next60/game") {
            StubBackend.rows(issues.mapIndexed { i, t ->
                mapOf("id" to i + 1, "gameId" to t.game.gameId, "turnNum" to t.turnNum, "betStartTime" to t.start,
                    "betEndTime" to t.betEndTime, "openTime" to t.openTime, "serverTime" to System.currentTimeMillis(), "turnDate" to t.start, "remark" to "")
            })
        }

        val chase = App.tap(app, main, "Chase")
        App.waitUntil("the chase plan") { "Make plan" in App.screenTexts(chase) }
        App.click(chase, "+") // the count stays at the three issues there are
        App.click(chase, "Stake at most")
        chase.findViewById<EditText>(R.id.etAmountNotExceed).setText("5")
        App.click(chase, "Make plan")
        App.waitUntil("the plan's issues") { App.screenTexts(chase).containsAll(issues.map { it.turnNum }) }
        // 3 issues at 1 each, within the limit of 5.
        assertTrue(App.screenTexts(chase).toString(), "3 issues, total 3" in App.screenTexts(chase))
        GameVietnamBetChaseNumberActivity.chaseTurns = 10 // the plan's count outlives the screen: the default back for the other plans
    }

    @Test
    fun aChasePlanOverAGameWithNoIssuesLeftKeepsItsCountAtOne() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 100.0)
        tapIn(plays(page), "Big")
        // The issue request now answers with no rows at all.
        app.backend.route("GET", "/api/front/gametime/next60/game") { StubBackend.rows(emptyList<Any>()) }

        val chase = App.tap(app, main, "Chase")
        App.waitUntil("the chase plan") { "Make plan" in App.screenTexts(chase) }
        App.click(chase, "+")
        // The stepper stays at 1 even after the + tap.
        assertEquals(1, chase.findViewById<StepperView>(R.id.stepperChaseCount).getEditTextValue())
    }

    @Test
    fun whenTheTurnClosesTheCountdownMovesToTheNextTurnAndItsDrawShows() {
        // A 6 s period with close 2, so the open turn changes within the 15 s waits below.
        period("ssc1m", 6, close = 2)
        val (_, page) = openGame("ssc1m")
        val first = turn("ssc1m")

        App.waitUntil("the next turn", timeoutMs = 15_000) { text(page, R.id.tvTurnNum) != shown(first.turnNum) }
        val next = text(page, R.id.tvTurnNum)
        // Both are shown() strings of the same width, so comparing them as strings orders them as
        // turn numbers.
        assertTrue("$next after ${first.turnNum}", next > shown(first.turnNum))
        // Waits until the last-draw label reaches the first turn or later, then checks whichever
        // turn it shows.
        App.waitUntil("the draw of ${first.turnNum}", timeoutMs = 15_000) { text(page, R.id.tvLastTurn) >= shown(first.turnNum) }
        // Removing the dash turns the label back into a turn number.
        val drawn = LotteryRoutes.turnOf(game("ssc1m"), text(page, R.id.tvLastTurn).replace("-", ""))!!
        assertEquals(LotteryRoutes.draw(lottery, drawn).map { it.toString() }, App.texts(page.findViewById(R.id.llLastNumbers)))
    }

    @Test
    fun wingoShowsTheDrawingOverlayThenTheResultAndTagsTheHotAndColdNumbers() {
        // A 12 s period with close 3, so a turn closes while the page is open.
        period("wingo1m", 12, close = 3)
        val (_, page) = openGame("wingo1m")

        // a turn that closes with the page open: the drawing overlay shows with its number, then its draw shows
        // (the overlay skips a draw whose result the 5 s poll brings before the next turn's time: a later turn's shows)
        val overlay = page.findViewById<View>(R.id.wingoContainer)
        App.waitUntil("the drawing overlay", timeoutMs = 60_000) { overlay.visibility == View.VISIBLE }
        // Exactly one text in the overlay must be a turn number, and that turn is the one being
        // drawn.
        val drawn = App.texts(overlay).mapNotNull { LotteryRoutes.turnOf(game("wingo1m"), it) }.single()
        App.waitUntil("the draw", timeoutMs = 15_000) { text(page, R.id.tvLastTurn) == shown(drawn.turnNum) }
        // For Wingo, the last-draw row shows only the draw's first number.
        assertEquals(listOf(LotteryRoutes.draw(lottery, drawn).first().toString()), App.texts(page.findViewById(R.id.llLastNumbers)))
        finishDrawShow(overlay)
        // Once the show's time has been played out, the overlay is gone.
        assertEquals(View.GONE, overlay.visibility)

        assertHotAndColdTagged(page) { finishDrawShow(overlay) } // a later draw's show holds the statistics back until it ends
    }

    /** Hot and cold: the two numbers drawn most and least often in the last 20 Wingo draws (up to the last one shown) are tagged. */
    private fun assertHotAndColdTagged(page: View, eachTry: () -> Unit = {}) {
        val tags = page.findViewById<RecyclerView>(R.id.rvProbability)
        // Walks back 20 turns from the last one shown, takes the first number of each draw, and
        // counts how often each digit from 0 to 9 came up. A label that is not a turn number gives
        // an empty list, so the wait tries again.
        fun counts(): List<Map.Entry<Int, Int>> {
            val last20 = mutableListOf<Int>()
            var t = LotteryRoutes.turnOf(game("wingo1m"), text(page, R.id.tvLastTurn).replace("-", "")) ?: return emptyList()
            repeat(20) {
                last20 += LotteryRoutes.draw(lottery, t).first()
                t = LotteryRoutes.turnAt(game("wingo1m"), t.start - 1)
            }
            // sortedByDescending is stable, so equal counts keep the 0 to 9 order. With a tie for
            // second place, the lower number is the one expected to be tagged.
            return (0..9).associateWith { n -> last20.count { it == n } }.entries.sortedByDescending { it.value }
        }
        var counts = counts()
        App.waitUntil("the hot and cold tags") {
            eachTry()
            counts = counts()
            // Row n is taken as number n's row. Every row's count must match before the tags are
            // read, and eachTry runs first so that a pending draw show can end.
            counts.size == 10 && tags.childCount == 10 && (0..9).all { n -> text(tags.getChildAt(n), R.id.tvCount) == counts.first { it.key == n }.value.toString() }
        }
        val hot = counts.take(2).map { it.key.toString() }
        val hotTagged = (0..9).filter { tags.getChildAt(it).findViewById<View>(R.id.ivTag).visibility == View.VISIBLE }.map { it.toString() }
        // containsAll allows more rows to be tagged than the two hot numbers.
        assertTrue("$hotTagged should hold $hot", hotTagged.containsAll(hot))
    }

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
        // The expected refusal names the turn that is current when this line runs.
        val refusal = "Betting on turn ${turn("wingo1m").turnNum} has closed"
        App.waitUntil("the refusal") { refusal in App.dialogTexts() }
        // The refused bet takes nothing from the 50.
        assertEquals(50.0, synchronized(app.state) { user().balance }, 0.001)
    }
}
