package vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings.RankUserInfoActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.rankings.RankingsActivityNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.sytavik.wbpalmstar.uex11818.base.data.service.ChatService
import stubs.backend.BackendState
import stubs.backend.LotteryRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Rankings (nothing in the app opens the page: started directly): the chat ranking by winnings, once the
 * chat session the page asked for is open; following a ranked user; a ranked user's profile with their
 * total bet and favourite games; the big wins tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp") // a tall screen: the whole big wins list is laid out while the ticker adds to it
class RankingsTest {

    @get:Rule
    val app = AppRule()

    /** A settled winning lottery bet of [user] on [code]'s game, [minutesAgo] minutes ago. */
    private fun win(user: BackendState.User, code: String, money: Double, won: Double, minutesAgo: Int) = synchronized(app.state) {
        val d = LotteryRoutes.data(app.backend)
        val game = d.games.first { it.code == code }
        val play = d.plays.first { it.gameCode == code }
        val t = System.currentTimeMillis() - minutesAgo * 60_000L
        d.orders += LotteryRoutes.Order(d.nextId++, "L${d.nextId}", user.id, user.account, game,
            LotteryRoutes.turnAt(game, t).turnNum, play, play.contents.first(), money, 1, play.odds.first(), t).apply {
            status = 1
            winMoney = won
        }
    }

    private fun rows(page: RankingsActivityNew): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.tvNickName).text.toString() }
    }

    @Test
    fun rankingsFollowAProfileAndBigWins() {
        app.launchToMain()
        val lucky = app.user("lucky01").apply { nickname = "Lucky"; profile["vipGrowth"] = 5_000L }
        val bold = app.user("bold02").apply { nickname = "Bold" }
        win(lucky, "wingo1m", 100.0, 900.0, 30)
        win(lucky, "wingo1m", 50.0, 100.0, 20)
        win(lucky, "dice3m", 20.0, 38.0, 10)
        win(bold, "ssc1m", 10.0, 98.0, 5)
        val me = AccountSupport.register(app.backend)
        AccountSupport.logIn(app.backend)

        val controller = Robolectric.buildActivity(RankingsActivityNew::class.java)
        app.controllers += controller
        val page = controller.setup().get()

        // Without a chat session the page starts the chat service; its session brings the ranking.
        val intent = generateSequence { shadowOf(app.context).nextStartedService }
            .first { it.component?.className == ChatService::class.java.name }
        val service = Robolectric.buildService(ChatService::class.java, intent).create().startCommand(0, 1)
        try {
            App.waitUntil("the chat ranking") { rows(page) == listOf("Lucky", "Bold") }
        } finally {
            service.destroy()
        }
        assertTrue(App.screenTexts(page).contains("1,038"))

        // Follow the first.
        App.click(page, app.context.getString(R.string.rank_follow))
        App.waitUntil("the follow") { App.screenTexts(page).contains(app.context.getString(R.string.rank_unfollow)) }
        assertEquals(listOf(lucky.id.toString()), me.records("follow").map { it["userFk"] })
        assertTrue(App.screenTexts(page).contains(app.context.getString(R.string.rank_followers, 1)))

        // Their profile: total bet and the games they bet on most.
        val profile = App.tap(app, page, "Lucky")
        assertTrue(App.describe(profile), profile is RankUserInfoActivity)
        App.waitUntil("the profile") { App.screenTexts(profile).contains("lucky01") }
        val texts = App.screenTexts(profile)
        assertTrue(texts.toString(), texts.any { it.startsWith("170") })
        assertTrue(texts.toString(), texts.indexOf("Wingo 1 Min") in 0 until texts.indexOf("Dice 3 Min"))
        // Their VIP badge beside the nickname (VIP2).
        assertTrue(texts.toString(), texts.contains(app.context.getString(R.string.yellow_identity)))
        profile.finish()

        // The big wins: the first answer as the server orders it (newest first); later ones go on top.
        App.click(page, app.context.getString(R.string.rankings_tab_bet_wins))
        App.waitUntil("the big wins") { rows(page).takeLast(4) == listOf("Bold", "Lucky", "Lucky", "Lucky") }
    }
}
