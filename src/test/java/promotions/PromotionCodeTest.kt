/*
 * Robolectric test of the promotion-code page, built directly through an ActivityController after
 * the main screen is launched and the user logged in. On the same page it submits an empty code,
 * an unknown code and WELCOME100 in turn, each time waiting for the matching dialog text. It
 * finally checks that the user's balance is 100.
 */
package promotions

import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.ui.promotion.promotion_code.PromotionCodeActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The promotion code page: an empty or wrong code shows the message, a valid one the prize popup. */
@RunWith(RobolectricTestRunner::class)
class PromotionCodeTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun redeemsAValidCodeOnceAndRefusesTheOthers() {
        app.launchToMain()
        val user = AccountSupport.register(app.backend)
        AccountSupport.logIn(app.backend)
        val controller = Robolectric.buildActivity(PromotionCodeActivity::class.java)
        // Added to the rule's controllers alongside those the rule builds itself.
        app.controllers += controller
        val page = controller.setup().get()
        // Waits for the rules text to load, matching only its start.
        App.waitUntil("the rules") { App.screenTexts(page).any { it.startsWith("Enter a promotion code you received") } }

        App.click(page, app.context.getString(R.string.promotion_code_submit))
        App.waitUntil("the empty-code message") { App.dialogTexts().contains(app.context.getString(R.string.promotion_code_empty)) }

        val field = page.findViewById<EditText>(R.id.et_code)
        field.setText("NOPE")
        App.click(page, app.context.getString(R.string.promotion_code_submit))
        // An unknown code gets the server's refusal text as written.
        App.waitUntil("the refusal") { App.dialogTexts().contains("This promotion code is not valid") }

        field.setText("WELCOME100")
        App.click(page, app.context.getString(R.string.promotion_code_submit))
        App.waitUntil("the prize popup (dialogs show ${App.dialogTexts()})") {
            App.dialogTexts().containsAll(listOf(app.context.getString(R.string.promotion_code_success), "100"))
        }
        // The balance must be exactly 100 after the only successful code.
        assertEquals(100.0, user.balance, 0.0)
    }
}
