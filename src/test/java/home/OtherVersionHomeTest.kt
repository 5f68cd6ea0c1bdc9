package home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import home.banner.HomeBannerFragment
import home.banner.HomeTopBarFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.custom.home.MiniListFragment
import org.sytavik.wbpalmstar.uex11818.ui.home.gamelist.HomeGameListFragment
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Version B's home pages, which nothing in the program opens: each is laid over the main screen
 * once the home data of the stand-in backend has loaded, and shows that data.
 */
@RunWith(RobolectricTestRunner::class)
class OtherVersionHomeTest {

    @get:Rule
    val app = AppRule()

    /** Opens the app to its home tab, lays [page] over the main screen and waits until it shows [texts]. */
    private fun <T : Fragment> show(page: T, vararg texts: String): Pair<Activity, T> {
        val main = Home.open(app)
        (main as FragmentActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        App.waitUntil("the page to show ${texts.toList()} (it shows ${App.texts(page.view)})") {
            App.texts(page.view).containsAll(texts.toList())
        }
        return main to page
    }

    @Test
    fun theBannerPageShowsTheConfiguredBannersAndOpensTheirLinks() {
        val (_, page) = show(HomeBannerFragment())
        val banner = page.binding.banner

        assertEquals(2, Home.count(banner.getChildAt(1)))
        App.find(banner.getChildAt(0)) { it is ImageView }!!.performClick()
        val opened = App.peekStarted()
        assertEquals("https://example.com/welcome", opened?.data?.toString() ?: opened?.getStringExtra("key-url"))
    }

    @Test
    fun theTopBarShowsTheLoggedInUsersBalance() {
        synchronized(app.state) { AccountSupport.register(app.backend).balance = 1234.5 }
        AccountSupport.logIn(app.backend)
        val (_, bar) = show(HomeTopBarFragment())

        bar.binding.ivMoneyRefresh.performClick()
        App.waitUntil("the balance (the bar shows ${App.texts(bar.view)})") { bar.binding.tvBalance.text == "1,234.5" }
        assertEquals("VND", bar.binding.tvCurrency.text)
        assertEquals(View.VISIBLE, bar.binding.groupLoggedIn.visibility)
        assertEquals(View.GONE, bar.binding.groupLoggedOut.visibility)
    }

    /** Taps the view under [root] that shows [text]. */
    private fun tap(root: View, text: String) {
        var v = App.find(root) { it is TextView && it.text.toString() == text }
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        App.idle()
    }

    @Test
    fun theGameListShowsTheHomeCategoriesAndTheirLobbies() {
        val (_, list) = show(HomeGameListFragment(), "Slots", "Fishing", "JILI Slots", "PG Soft")

        // a lobby opens the Slots page; the top bar's logo goes home: the Slots page leaves, and the top bar stays
        tap(list.requireView(), "JILI Slots")
        val pages = list.childFragmentManager
        App.waitUntil("the Slots page") { pages.findFragmentByTag("DZ")?.isAdded == true }
        val slots = pages.findFragmentByTag("DZ")!!
        val bar = pages.findFragmentByTag(Fragment::class.java.simpleName) as HomeTopBarFragment
        bar.binding.ivLogo.performClick()
        App.waitUntil("a page to leave") { slots.isDetached || bar.isDetached }
        assertTrue(slots.isDetached)
        assertFalse(bar.isDetached)
    }

    @Test
    fun theMiniGamesRowShowsTheMiniGames() {
        synchronized(app.state) {
            app.state.lotteryGames.first { it["code"] == "ssc1m" }["isMiniGame"] = 1
            app.state.games.categories += linkedMapOf<String, Any?>(
                "id" to 9, "code" to "MINI", "typeName" to "Mini games", "sort" to 9, "open" to 1, "gameFirmIds" to "",
            )
        }

        show(MiniListFragment(), "SSC 1 Min")
    }
}
