/*
 * Tests the third-party rebate page with two rebates seeded through `RebateRoutes` for a newly
 * registered user. The page is opened from the home drawer after logging in. Pressing the
 * claimed-tab text first lists the rebates by platform, and pressing it again claims them. The
 * test then checks the result dialog, the balance and the claimed total after confirming.
 */
package promotions

import com.fuzh.vnsx3.vnsxv3.R
import home.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate.ThirdRebateActivity
import stubs.backend.RebateRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The third-party rebate (home drawer → "Rebate"): the rebate by platform, the claim and its result dialog. */
@RunWith(RobolectricTestRunner::class)
class ThirdRebateTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    @Test
    fun listsTheRebatesAndClaimsThem() {
        val user = AccountSupport.register(app.backend)
        // 1000 at 1.0 and 500 at 0.5 give the 10 and 2.5 checked below; the rate is a percent of
        // the amount, and the two add up to 12.5.
        RebateRoutes.add(user, "Slots Firm", 1000.0, 1.0)
        RebateRoutes.add(user, "Live Firm", 500.0, 0.5)
        val main = Home.open(app)
        // Logs in with the home screen already open, then opens the drawer that holds the "Rebate"
        // entry.
        AccountSupport.logIn(app.backend)
        Home.openMenu(main)
        val page = App.tap(app, main, text(R.string.third_rebate))
        assertEquals(ThirdRebateActivity::class.java, page.javaClass)
        App.waitUntil("nothing claimed yet (screen shows ${App.describe(page)})") {
            App.screenTexts(page).contains(text(R.string.no_claimed_rebate))
        }

        // The first press shows the per-platform list; the second press of the same text, further
        // down, is the one that claims.
        App.click(page, text(R.string.third_rebate_claimed))
        App.waitUntil("the rebates by platform (screen shows ${App.describe(page)})") {
            // "1,000" checks the thousands separator in the amount column.
            App.screenTexts(page).containsAll(listOf("Slots Firm", "1,000", "10", "Live Firm", "2.5"))
        }
        App.click(page, text(R.string.third_rebate_claimed))
        App.waitUntil("the result dialog (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().contains(text(R.string.third_rebate_claim_success)) && App.dialogTexts().any { it.endsWith("12.5") }
        }
        // The balance starts with nothing else in it, so exactly the 12.5 claimed must have been
        // paid in.
        assertEquals(12.5, user.balance, 0.0)
        App.click(page, text(R.string.third_rebate_confirm))
        App.waitUntil("the claimed total") { App.screenTexts(page).any { it.endsWith("12.5") } }
        // Once confirmed, the result dialog has to be gone, and the total stays on the page.
        assertTrue(App.dialogTexts().none { it == text(R.string.third_rebate_claim_success) })
    }
}
