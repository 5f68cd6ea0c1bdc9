/*
 * Robolectric tests of the promotions page, opened through Promotions.open, against the stub
 * PromoRoutes data. The first test adds an empty Sports category, checks the listed promotions and
 * categories, filters to Casino and opens one detail. It then waits for the backend to record that
 * detail as read. The second grants a 50 reward, collects it from the rewards tab and checks the
 * balance.
 */
package promotions

import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.PromotionActivity
import stubs.backend.PromoRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The promotions page (Mine tab → Promotions): the backend's promotions by category, a detail, collecting a reward. */
@RunWith(RobolectricTestRunner::class)
class PromotionsTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    private fun open(): PromotionActivity = Promotions.open(app)

    @Test
    fun listsThePromotionsByCategoryAndOpensOne() {
        // A category that no promotion lists, added to check that such categories are left off the
        // tabs.
        PromoRoutes.categories += mutableMapOf("id" to 3L, "typeName" to "Sports", "sort" to 0.5, "status" to 1)
        val page = open()
        App.waitUntil("the promotions (screen shows ${App.describe(page)})") {
            App.screenTexts(page).containsAll(listOf("Welcome bonus", "Daily rebate", "Weekend lucky spin", "Invite friends"))
        }
        val shown = App.screenTexts(page)
        assertTrue(shown.containsAll(listOf(text(R.string.category_all), "Deposit", "Casino")))
        assertFalse("a category no promotion lists is hidden", shown.contains("Sports"))

        App.click(page, "Casino")
        // The filter is taken as applied once Welcome bonus, which is not a casino promotion, is
        // gone.
        App.waitUntil("the casino promotions") { !App.screenTexts(page).contains("Welcome bonus") }
        assertTrue(App.screenTexts(page).containsAll(listOf("Daily rebate", "Weekend lucky spin")))

        App.click(page, "Daily rebate")
        App.waitUntil("the detail") { App.screenTexts(page).any { it.startsWith(text(R.string.promotion_time)) } }
        // Opening Daily rebate is expected to add a promotionRead record with id 202. It is waited
        // for because it may follow the screen's update.
        App.waitUntil("marked read") { app.state.user(AccountSupport.ACCOUNT)!!.records("promotionRead").any { it["id"] == "202" } }
    }

    @Test
    fun collectsARewardIntoTheBalance() {
        val user = AccountSupport.register(app.backend)
        // Granted before the page opens, so the rewards tab lists it when it first loads.
        PromoRoutes.grant(user, "Deposit bonus", 50.0)
        val page = open()
        App.waitUntil("the tabs") { App.screenTexts(page).contains(text(R.string.promotion_tab_rewards)) }
        App.click(page, text(R.string.promotion_tab_rewards))
        App.waitUntil("the reward (screen shows ${App.describe(page)})") { App.screenTexts(page).containsAll(listOf("Deposit bonus", "50")) }

        App.click(page, text(R.string.promotion_reward_collect))
        App.waitUntil("collected") { App.screenTexts(page).contains(text(R.string.promotion_reward_collected)) }
        // Collecting adds exactly the 50 that was granted.
        assertEquals(50.0, user.balance, 0.0)
    }
}
