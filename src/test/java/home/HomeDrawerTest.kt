/*
 * Opens the home tab through Home.open and checks two ways to reach another category page: tapping
 * the category bar and picking the category in the drawer. Both wait through Home.waitUntil, which
 * advances the main looper with real time, because the page switch and the drawer slide run after
 * delays. The drawer is also stepped with computeScroll each poll. Fishing is expected at pager
 * index 2.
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
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.floating_button.HomeCombineFab
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MainRecommendRvLayout
import org.sytavik.wbpalmstar.uex11818.base.view.custom.MarqueeRecyclerView
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The home tab's category bar switches the pager's page; the drawer lists the categories and entries and opens what is picked. */
@RunWith(RobolectricTestRunner::class)
class HomeDrawerTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun choosingAnotherCategoryShowsItsPage() {
        val main = Home.open(app)

        Home.tapCategory(main, "Fishing")
        Home.waitUntil("the pager to turn to Fishing") { Home.view(main, ViewPager2::class.java).currentItem == 2 }
    }

    @Test
    fun theDrawerListsTheCategoriesAndEntriesAndOpensWhatIsPicked() {
        // The drawer test logs in first, so the drawer is read on a signed-in main screen.
        AccountSupport.logIn(app.backend)
        val main = Home.open(app)

        Home.openMenu(main)
        val drawer = Home.viewById<DrawerLayout>(main, R.id.drawerLayout)
        assertTrue(drawer.isDrawerOpen(Home.viewById<View>(main, R.id.menu_fragment_container)))
        val menu = App.texts(Home.viewById<ViewGroup>(main, R.id.menu_fragment_container))
        // Both the index's categories and the fixed entries must be listed.
        assertTrue(menu.toString(), menu.containsAll(listOf("Slots", "Live casino", "Fishing", "Discover", "Agent", "VIP", "Customer service", "Yuebao")))

        // a category closes the drawer and shows its page
        val entry = App.find(Home.viewById(main, R.id.menu_fragment_container)) { it is android.widget.TextView && it.text.toString() == "Fishing" }!!
        // The label itself is not the clickable view; the click goes to the nearest clickable
        // ancestor, found by walking up the parents.
        generateSequence(entry) { it.parent as? View }.first { it.isClickable }.performClick()
        App.idle()
        // computeScroll steps the closing slide each poll, as a drawn frame would, before the
        // pager is checked.
        Home.waitUntil("the drawer to close") { drawer.computeScroll(); !drawer.isDrawerOpen(Home.viewById<View>(main, R.id.menu_fragment_container)) }
        Home.waitUntil("the pager to turn to Fishing") { Home.view(main, ViewPager2::class.java).currentItem == 2 }
    }
}
