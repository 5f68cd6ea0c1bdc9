/*
 * Robolectric tests of the relief fund page, reached through Promotions.openRecommended. The last
 * period's loss is set in the registered user's profile as reliefLoss. One test claims the relief
 * and checks the dialog, the balance and the disabled, received button. The other closes claims
 * through ReliefFundRoutes.applyOpen and checks the closed state and its refusal, with no money
 * paid.
 */
package promotions

import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund.DranoDorActivity
import stubs.backend.ReliefFundRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The relief fund (Mine tab → Promotions → "Relief fund"): the period's loss and relief, the claim, the closed window. */
@RunWith(RobolectricTestRunner::class)
class ReliefFundTest {

    @get:Rule
    val app = AppRule()

    @After
    fun reopen() {
        // applyOpen lives on a shared object, so it is set back to true after each test to keep a
        // closed window from carrying into the next one.
        ReliefFundRoutes.applyOpen = true
    }

    private fun text(id: Int) = app.context.getString(id)

    private fun open(): DranoDorActivity {
        val page = Promotions.openRecommended(app, "Relief fund")
        assertEquals(DranoDorActivity::class.java, page.javaClass)
        return page as DranoDorActivity
    }

    @Test
    fun claimsTheReliefOfTheLastPeriodOnce() {
        val user = AccountSupport.register(app.backend)
        user.profile["reliefLoss"] = 250.0
        val page = open()
        App.waitUntil("the loss and relief (screen shows ${App.describe(page)})") {
            // A loss of 250 is expected to show a relief of 10, with the ≧ 100 and ≧ 1,000 labels
            // also on screen.
            App.screenTexts(page).containsAll(listOf("250", "10", text(R.string.receive), "≧ 100", "≧ 1,000"))
        }
        App.click(page, text(R.string.receive))
        App.waitUntil("the confirmation") { App.dialogTexts().contains(text(R.string.relief_fund_success)) }
        assertEquals(10.0, user.balance, 0.0)
        App.waitUntil("claimed") { App.screenTexts(page).contains(text(R.string.received)) }
        // The draw button is disabled once the relief is received.
        assertFalse(page.findViewById<TextView>(R.id.tvDraw).isEnabled)
    }

    @Test
    fun showsTheNextStartWhileClaimsAreClosed() {
        ReliefFundRoutes.applyOpen = false
        val user = AccountSupport.register(app.backend)
        user.profile["reliefLoss"] = 250.0
        val page = open()
        App.waitUntil("the closed state (screen shows ${App.describe(page)})") {
            App.screenTexts(page).contains(text(R.string.relief_fund_closed))
        }
        // While closed, no receive button is offered.
        assertFalse(App.screenTexts(page).contains(text(R.string.receive)))
        // Tapping the closed label brings up the server's refusal dialog.
        App.click(page, text(R.string.relief_fund_closed))
        App.waitUntil("the refusal (dialogs show ${App.dialogTexts()})") { App.dialogTexts().contains("The relief fund is closed now") }
        // Nothing is paid while claims are closed.
        assertEquals(0.0, user.balance, 0.0)
    }
}
