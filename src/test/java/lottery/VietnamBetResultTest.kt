package lottery

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result.GameVietnamBetResultFragment
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result.VietnamBetResultDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import stubs.backend.LotteryRoutes
import testsupport.App
import testsupport.AppRule
import java.time.Duration

/** The daily Vietnamese lottery's result reveal (nothing in the app opens it yet, so the test does). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // a tall screen: the ten rows show without scrolling
class VietnamBetResultTest {

    @get:Rule
    val app = AppRule()

    private fun tails(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvBet).text.toString() }

    @Test
    fun theRevealDrawsTheLastDrawsPrizesByHeadDigit() {
        val lottery = LotteryRoutes.data(app.backend)
        // game 159, the daily draw that the reveal draws: 27 prizes of 2 to 5 digits
        val game = LotteryRoutes.LotteryGame(159, "vnmb", "Northern Daily", "vnmg", 86_400, 1_800, 27, 10, 99_999)
        synchronized(app.state) {
            lottery.games += game
            app.state.lotteryGames += LotteryRoutes.gameMap(game, lottery.games.size)
        }
        val main = app.launchToMain() as FragmentActivity
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode("vnmb") != null }
        GameConfigManager.setLastGameCode("vnmb") // the game on the bet page
        val reveal = GameVietnamBetResultFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, reveal).commitNow()

        val last = LotteryRoutes.turnAt(game, LotteryRoutes.turnAt(game, System.currentTimeMillis()).start - 1)
        val prizes = LotteryRoutes.draw(lottery, last).map { it.toString() }
        val byHead = (0..9).map { head -> prizes.map { it.takeLast(2) }.filter { it[0] == '0' + head }.joinToString(",") { it.drop(1) } }
        val rows = reveal.requireView().findViewById<RecyclerView>(R.id.rvResult)
        App.waitUntil("the last draw's turn") { last.turnNum in App.texts(reveal.requireView()) }
        assertEquals((0..9).map { "?" }, tails(rows)) // hidden until drawn

        // the countdown (5 s) starts the draw, a row every half second, then betting locks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(byHead, tails(rows))

        // the dialog shows a bet record's draw at once
        val dialog = VietnamBetResultDialog().withData(159, last.turnNum, mutableListOf(prizes.joinToString(",")), VietnamBetResultDialog.ResultType.RECORD_RESULT)
        dialog.show(main.supportFragmentManager, "result")
        App.idle()
        assertEquals(byHead, tails(dialog.requireView().findViewById(R.id.recyclerView)))
    }
}
