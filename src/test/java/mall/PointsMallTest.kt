/*
 * Checks the points mall's product grid and its flash-sale countdown against the stub backend. The
 * first test gives the logged-in user 1,000 points through the questPoints profile entry. It then
 * works the filter button, the price button and a category tab, reading product names from the
 * grid after each reply. The second test sets a sale window around the current time on one product
 * before launch, so the limited list shows a countdown. It then destroys the mall and checks that
 * the countdown text stops changing.
 */
package mall

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik.MelnoVikActivity
import stubs.backend.PointMallRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import java.time.Duration

/** Points mall: Discover → Points mall → the products and the user's points; filter, price order, category. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp") // a tall screen: the whole product grid is laid out
class PointsMallTest {

    @get:Rule
    val app = AppRule()

    /**
     * Lists names of laid-out rows in adapter order. The tall-screen qualifier lets all five
     * products be laid out, so the size checks see the whole catalogue.
     */
    private fun names(mall: MelnoVikActivity): List<String> {
        val list = mall.findViewById<RecyclerView>(R.id.rv_product)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .sortedBy { list.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    @Test
    fun productsAreFilteredSortedAndPickedByCategory() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        app.state.user(AccountSupport.ACCOUNT)!!.profile["questPoints"] = 1_000.0
        App.tap(app, main, "Discover")
        val mall = App.tap(app, main, app.context.getString(R.string.product))
        assertTrue(App.describe(mall), mall is MelnoVikActivity)
        mall as MelnoVikActivity
        // Five is every product the stub backend serves. The points label is checked only once the
        // grid has filled.
        App.waitUntil("the products") { names(mall).size == 5 }
        assertEquals("1000", mall.findViewById<TextView>(R.id.tv_last_update_time).text.toString())

        // What 1,000 points can buy.
        App.click(mall, app.context.getString(R.string.points_mall_can_buy))
        App.waitUntil("the affordable products") { names(mall).size == 3 }
        // Three of the five cost at most 1,000 points, and they keep the same order as the
        // low-to-high list below.
        assertEquals(listOf("Phone case", "Coffee mug", "Bonus 100"), names(mall))

        // By price, low to high, then high to low.
        App.click(mall, app.context.getString(R.string.points_mall_price))
        App.waitUntil("the price order") { names(mall).size == 5 }
        assertEquals(listOf("Phone case", "Coffee mug", "Bonus 100", "Headphones", "Smart watch"), names(mall))
        // A second tap on the price button reverses the order, and only the first name is checked.
        App.click(mall, app.context.getString(R.string.points_mall_price))
        App.waitUntil("the reverse order") { names(mall).first() == "Smart watch" }

        // A category: only its products.
        App.click(mall, "Home")
        // "Home" is a category in the stub catalogue that holds one product.
        App.waitUntil("the category's products") { names(mall) == listOf("Coffee mug") }
    }

    @Test
    fun aRunningSalesCountdownStopsWhenTheMallCloses() {
        val now = System.currentTimeMillis()
        // The window must be set before launch so that the mall's first request returns it. It
        // opened a minute ago and ends in an hour.
        PointMallRoutes.products(app.backend).first { it["name"] == "Smart watch" }.apply {
            this["limitSaleStart"] = now - 60_000
            this["limitSaleEnd"] = now + 3_600_000
        }
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Discover")
        val mall = App.tap(app, main, app.context.getString(R.string.product))
        val sale = mall.findViewById<RecyclerView>(R.id.rv_limited_product)
        App.waitUntil("the sale's countdown") { sale.childCount > 0 && sale.getChildAt(0).findViewById<TextView>(R.id.tv_flash_count_down).text.isNotEmpty() }
        val countdown = sale.getChildAt(0).findViewById<TextView>(R.id.tv_flash_count_down)

        // Finds the controller that built the mall and takes the activity through pause, stop and
        // destroy.
        app.controllers.last { it.get() === mall }.pause().stop().destroy()
        val shown = countdown.text.toString()
        // If the countdown were still running, three seconds of main-looper time would change its
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(shown, countdown.text.toString())
    }
}
