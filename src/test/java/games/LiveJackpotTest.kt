package games

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import jackpot.LiveJackpotFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * The live jackpot strip over the lottery page: the pool that the page's view model loads for the
 * game rolls into the strip's digits under the game's name; closing the strip clears it. Nothing in
 * the tree hosts the strip, so the test lays it over the Lottery tab that the app opened.
 */
@RunWith(RobolectricTestRunner::class)
class LiveJackpotTest {

    @get:Rule
    val app = AppRule()

    /** What the digit row shows, left to right: a column the digit at its top, a separator its symbol. */
    private fun shown(row: RecyclerView): String = row.children.sortedBy { it.x }.joinToString("") { v ->
        ((if (v is RecyclerView) v.getChildAt(0) else v)?.contentDescription ?: "?").toString()
    }

    @Test
    fun theGamesJackpotPoolRollsIntoTheStripAndCloseClearsIt() {
        AccountSupport.logIn(app.backend)
        synchronized(app.state) { app.state.games.lotteryJackpots[110L] = 12345.5 }
        val main = app.launchToMain() as FragmentActivity
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode("wingo1m") != null }
        GameConfigManager.setLastGameCode("wingo1m")
        App.tap(app, main, app.context.getString(R.string.nav_lottery))

        val strip = LiveJackpotFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, strip).commitNow()
        val view = strip.requireView()
        val row = view.findViewById<RecyclerView>(R.id.rv_jackpot)
        val title = view.findViewById<TextView>(R.id.tv_title)
        // The digits roll one step each 50 ms of the main looper's clock.
        App.waitUntil("the pool in the digits") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shown(row) == "12,345.5"
        }
        assertEquals("Wingo 1 Min", title.text.toString())

        view.findViewById<View>(R.id.iv_close).performClick()
        App.idle()
        assertEquals("", title.text.toString())
        assertEquals(0, row.adapter!!.itemCount)
    }
}
