package social

import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_message.MyMessageActivity
import stubs.backend.SocialRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * From the start: the timeline that the main screen's message service polls brings a new popup notice (a paid
 * deposit); the notices popup shows it over the main screen, and its button opens the messages inbox.
 */
@RunWith(RobolectricTestRunner::class)
class MyNoticesPopupTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun newNoticeOfTheTimelinePopsUpAndOpensTheInbox() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Mine")
        App.waitUntil("the user info") { UserDataManager.userInfo.testFlag == 0 }
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        synchronized(app.state) {
            SocialRoutes.notify(user, "deposit", "Deposit received", "100 added to your balance")
                .putAll(mapOf("msgShowType" to 3, "popupType" to 1, "popupAmount" to 100))
        }
        // The main screen started the timeline poll; Robolectric leaves running a started service to the test.
        val intent = generateSequence { shadowOf(app.context).nextStartedService }
            .first { it.component?.className == UserMessageService::class.java.name }
        val service = Robolectric.buildService(UserMessageService::class.java, intent).create().startCommand(0, 1)
        try {
            val deposit = app.context.getString(R.string.notice_title_deposit)
            App.waitUntil("the notices popup") { App.dialogTexts().contains(deposit) }
            assertTrue(App.dialogTexts().toString(), App.dialogTexts().any { it.startsWith("100") })
            App.click(main, app.context.getString(R.string.my_notices_submit))
            val inbox = App.follow(app, main)
            assertTrue(App.describe(inbox ?: main), inbox is MyMessageActivity)
            App.waitUntil("the popup closed") { !App.dialogTexts().contains(deposit) }
        } finally {
            service.destroy()
        }
    }
}
