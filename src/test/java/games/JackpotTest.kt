/*
 * Sets the backend's jackpot notice, then runs the message service by hand, because Robolectric
 * only records the start the main screen asked for. The announcement is awaited as a JackpotView
 * among the content view's children. Its texts must name the game resolved from the notice's
 * gameId, the turn and both winners. Tapping play removes the overlay, records the game as the
 * last game code and leads the main screen to the Lottery tab.
 */
package games

import android.app.Activity
import android.view.ViewGroup
import androidx.core.view.children
import app.game.bet.GameBetFragment
import app.jackpot.ui.JackpotView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * From the start: the timeline that the main screen's message service polls reports a lottery
 * jackpot; the announcement is laid over the screen with the game, the turn and the winners, and
 * its play button opens that game's Lottery tab.
 */
@RunWith(RobolectricTestRunner::class)
class JackpotTest {

    @get:Rule
    val app = AppRule()

    /**
     * Null while no announcement is laid over the content view; only the first JackpotView there
     * counts.
     */
    private fun overlay(activity: Activity): JackpotView? =
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<JackpotView>().firstOrNull()

    @Test
    fun aJackpotDrawnIsAnnouncedWithItsWinnersAndPlayOpensItsGame() {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        // The catalogue must be in place before the notice arrives, so the notice's gameId can be
        // shown as the game's name.
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode("wingo1m") != null }
        // The backend's state is shared with the stub's threads, so it is written under its lock.
        synchronized(app.state) {
            app.state.games.jackpotNotice = mapOf(
                "gameId" to 110, "turnNum" to "202612160123",
                "winners" to listOf(
                    mapOf("userName" to "lucky01", "winMoney" to 12345.5, "isJackpot" to "1"),
                    mapOf("userName" to "lucky02", "winMoney" to 20.0, "isJackpot" to "0"),
                ),
            )
        }
        // The main screen started the timeline poll; Robolectric leaves running a started service to the test.
        val intent = generateSequence { shadowOf(app.context).nextStartedService }
            .first { it.component?.className == UserMessageService::class.java.name }
        // startCommand begins the poll that fetches the notice; destroying the service in finally
        // keeps its polling from outliving the test.
        val service = Robolectric.buildService(UserMessageService::class.java, intent).create().startCommand(0, 1)
        try {
            App.waitUntil("the jackpot announcement") { overlay(main) != null }
            val view = overlay(main)!!
            // Winners fill in after the overlay appears, so the second winner is awaited on its
            // own.
            App.waitUntil("the winners") { App.texts(view).contains("lucky02") }
            val texts = App.texts(view)
            assertTrue(texts.toString(), texts.containsAll(listOf("Wingo 1 Min", "202612160123", "lucky01", "lucky02")))
            // The win money shows after other text, grouped with a comma: 12345.5 ends as "
            // 12,345.5".
            assertTrue(texts.toString(), texts.any { it.endsWith(" 12,345.5") })

            App.click(main, app.context.getString(R.string.jackpot_view_play))
            assertNull(overlay(main))
            assertEquals("wingo1m", GameConfigManager.lastGameCode)
            // Following the started intent brings the main screen to the Lottery tab, where the
            // bet fragment shows.
            App.follow(app, main)
            App.waitUntil("the Lottery tab") { App.shownFragments(main).any { it is GameBetFragment } }
        } finally {
            service.destroy()
        }
    }
}
