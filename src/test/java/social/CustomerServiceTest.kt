/*
 * Tests the Mine tab's customer service button under two configs. With both service URLs set, a
 * choice dialog offers two options, and picking the second starts a view intent for its URL. With
 * the first URL empty, the second URL opens at once and no dialog appears.
 */
package social

import android.app.Application
import android.content.Intent
import android.view.View
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.StringResources
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Customer service from the Mine tab's bar: the choice of the config's two links, or the one link straight away. */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {

    @get:Rule
    val app = AppRule()

    private fun openService() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Mine")
        // The button only exists once the Mine tab has drawn, so the lookup uses a safe call until
        // it is shown.
        App.waitUntil("the Mine tab") { main.findViewById<View>(R.id.iv_profile_bar_cskh)?.isShown == true }
        main.findViewById<View>(R.id.iv_profile_bar_cskh).performClick()
        App.idle()
    }

    /**
     * Takes the next intent started through the application from Robolectric's shadow, so each
     * call consumes one start.
     */
    private fun started(): Intent = shadowOf(app.context as Application).nextStartedActivity

    @Test
    fun twoLinksOfferTheChoiceAndTheChosenOneOpens() {
        app.state.config["customerServiceUrl"] = "https://cs.one.test/chat"
        app.state.config["customerServiceUrl2"] = "https://cs.two.test/chat"
        openService()

        val option2 = app.context.getString(StringResources.serviceOption2)
        App.waitUntil("the service choice") { App.dialogTexts().contains(option2) }
        assertTrue(App.dialogTexts().contains(app.context.getString(StringResources.serviceOption1)))
        // Clicks the option text without a page, since the option sits in a dialog and not in an
        // activity's views.
        App.click(null, option2)
        val opened = started()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://cs.two.test/chat", opened.dataString)
    }

    @Test
    fun oneLinkOpensWithoutTheChoice() {
        // An empty first URL leaves one link, which opens directly without the choice.
        app.state.config["customerServiceUrl"] = ""
        app.state.config["customerServiceUrl2"] = "https://cs.two.test/chat"
        openService()

        assertEquals("https://cs.two.test/chat", started().dataString)
        // Along with the started intent, no dialog may be on screen.
        assertTrue(App.dialogTexts().isEmpty())
    }
}
