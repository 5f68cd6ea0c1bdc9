/*
 * Robolectric tests of the home tab, each run against the backend and state that AppRule exposes
 * as app.backend and app.state. Most tests open the main screen with Home.open, sometimes naming
 * texts it is given, then find views by class or text and check what they show or what a tap
 * starts. Started activities are read back through App.peekStarted. Tests that change app.state or
 * a backend route do so before Home.open, so the screen loads the changed data.
 */
package home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.fuzh.vnsx3.vnsxv3.R
import com.stx.xhb.androidx.XBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.game.bet.GameBetFragment
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button.HomeCombineFab
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button.HomeCskhFab
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MainRecommendRvLayout
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MarqueeRecyclerView
import res.StringResources
import stubs.backend.StubBackend.Companion.fail
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The home tab: toolbar, banners, recommended promotions, marquee, categories, drawer, floating buttons. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    /**
     * JUnit builds a new instance of the test class for each test, so each test gets its own
     * AppRule whose backend and state it may reconfigure.
     */
    @get:Rule
    val app = AppRule()

    @Test
    fun openingTheAppShowsTheHomeTabWithTheBackendsContent() {
        val main = Home.open(app, "Slots", "First deposit bonus")
        val texts = App.screenTexts(main)

        // toolbar of a guest, banners of the config, the recommended promotions, the marquee, the categories
        assertTrue(texts.toString(), texts.containsAll(listOf("Log in", "Register")))
        // Home.count is applied to the banner's child at index 1, not to the banner itself, and
        // must give 2.
        val banner = Home.view(main, XBanner::class.java)
        assertEquals(2, Home.count(banner.getChildAt(1)))
        assertEquals(3, Home.view(main, MainRecommendRvLayout::class.java).itemCount)
        assertTrue(texts.containsAll(listOf("First deposit bonus", "Weekly rebate", "Lucky roulette")))
        val marquee = Home.view(main, MarqueeRecyclerView::class.java)
        // Two marquee items are not enough: the marquee must also already be scrolling.
        assertEquals(2, marquee.adapter?.itemCount)
        assertTrue(marquee.isMarqueeRunning)
        assertTrue(texts.toString(), texts.containsAll(listOf("Slots", "Casino", "Fishing")))
        // the first category's page
        val pager = Home.view(main, ViewPager2::class.java)
        // Page 0, the first category, is the page shown before any tap.
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun theCategoriesShowWhenTheGamesDictionaryFails() {
        // Every GET under /home/data/ now answers with a 500 failure. The test has no assertion of
        // its own and passes if Home.open completes with the texts it is given.
        app.backend.route("GET", "/home/data/{file}") { fail(500, "Server error", 500) }
        Home.open(app, "Slots", "Casino")
    }

    @Test
    fun aLobbyOfTheCategoryPageOpensItsGamesAndAGameOpensItsPage() {
        // The login comes before Home.open, so the screen starts as a logged-in user's.
        AccountSupport.logIn(app.backend)
        val main = Home.open(app, "Slots", "JILI Slots")

        App.click(main, "JILI Slots")
        // The lobby's games arrive after the tap, hence the wait. The click then goes to the game
        // icon in the same item as the visible "Super Ace" label, reached through the label's
        // parent, not to the label itself.
        App.waitUntil("the lobby's games") { App.screenTexts(main).contains("Super Ace") }
        val name = App.find(main.window.decorView) { it is android.widget.TextView && it.isShown && it.text == "Super Ace" }!!
        (name.parent as View).findViewById<View>(R.id.iv_game_icon).performClick()
        App.waitUntil("the game page to be started") { App.peekStarted() != null }
        assertEquals(ThirdGameActivity::class.java.name, App.peekStarted()?.component?.className)
    }

    @Test
    fun tappingTheMarqueeShowsThePushMessagesByType() {
        val main = Home.open(app, "Slots", "Welcome to the platform! New games every week.")

        App.click(main, "Welcome to the platform! New games every week.")

        val dialog = App.dialogTexts()
        // Before any tab is picked, the dialog must list the type tabs and the messages' titles.
        // App.click is given no activity, as Promotions is a dialog text.
        assertTrue(dialog.toString(), dialog.containsAll(listOf("Announcements", "Notices", "Promotions", "Welcome", "Maintenance")))
        App.click(null, "Promotions")
        assertTrue(App.dialogTexts().contains("The lucky roulette is open."))
    }

    @Test
    fun tappingABannerOpensItsLink() {
        val main = Home.open(app)
        val banner = Home.view(main, XBanner::class.java)

        // The banner's first child is taken as a ViewGroup and its first ImageView is clicked.
        // App.idle lets the click's work run before the started intent is read.
        val pager = banner.getChildAt(0) as ViewGroup
        App.find(pager) { it is android.widget.ImageView }!!.performClick()
        App.idle()

        val opened = App.peekStarted()
        // The link may come as the intent's data URI or as its key-url extra. The elvis takes
        // whichever is present, so either way of opening must carry the configured URL.
        assertEquals("https://example.com/welcome", opened?.data?.toString() ?: opened?.getStringExtra("key-url"))
    }

    @Test
    fun theFloatingButtonsOfferTheConfiguredEntries() {
        val main = Home.open(app)
        val combine = Home.view(main, HomeCombineFab::class.java)
        // Collapsed before the Menu tap and expanded after it, so the entries read next belong to
        // the opened menu.
        assertFalse(combine.isExpanded)

        App.click(main, "Menu")
        assertTrue(combine.isExpanded)
        val entries = App.texts(combine)
        assertTrue(entries.toString(), entries.containsAll(listOf("Customer service", "Roulette", "LIVE", "Giftcode")))

        // a custom link opens its page
        App.click(main, "LIVE")
        val opened: Intent? = App.peekStarted()
        // The same either-data-or-extra check as for the banner, here with the LIVE entry's URL.
        assertEquals("https://live.example", opened?.data?.toString() ?: opened?.getStringExtra("key-url"))
    }

    @Test
    fun theCustomerServiceButtonOffersTheServiceChoice() {
        // With both service URLs set before the screen opens, tapping the button must bring up a
        // dialog holding serviceOption1's text.
        app.state.config["customerServiceUrl"] = "https://cs.one.test/chat"
        app.state.config["customerServiceUrl2"] = "https://cs.two.test/chat"
        val main = Home.open(app)
        val cskh = Home.view(main, HomeCskhFab::class.java)

        // The first TextView inside the button takes the click. The wait compares the resource
        // string, not a fixed text.
        App.find(cskh) { it is android.widget.TextView }!!.performClick()
        App.idle()
        val option1 = app.context.getString(StringResources.serviceOption1)
        App.waitUntil("the service choice") { option1 in App.dialogTexts() }
    }

    @Test
    fun theGamesEntryOpensAMiniGameOnTheLotteryTab() {
        // ssc1m is marked as a mini game under app.state's lock, before the screen loads the
        // catalogue.
        synchronized(app.state) { app.state.lotteryGames.first { it["code"] == "ssc1m" }["isMiniGame"] = 1 }
        val main = Home.open(app)
        // The catalogue must hold ssc1m before the tab switches below.
        App.waitUntil("the game catalogue") { GameConfigManager.getGameDataByCode("ssc1m") != null }
        // the entry is refreshed each time the Home tab shows
        App.tap(app, main, "Mine")
        App.tap(app, main, "Home")

        App.click(main, "Menu")
        // The entry is found by its string resource. App.tap returns the screen shown after the
        // tap, which is then searched for a GameBetFragment.
        val shown = App.tap(app, main, app.context.getString(R.string.home_fab_games))
        App.waitUntil("the lottery page") { App.shownFragments(shown).any { it is GameBetFragment } }
        // lastGameCode being ssc1m shows that the entry chose that game for the lottery tab.
        assertEquals("ssc1m", GameConfigManager.lastGameCode)
    }
}
