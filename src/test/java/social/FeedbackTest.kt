/*
 * Tests feedback from submission through reply. The test builds the feedback hub itself with a
 * Robolectric controller after logging in. It submits a suggestion, first with a text that is
 * refused as too short, then sees it pending in the history. It then adds a service answer under
 * the same feedback code and replies in the thread. The backend's feedback records are checked at
 * each step.
 */
package social

import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.feedback._info.FeedbackInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._history.FeedbackHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.feedback._submit.FeedbackSubmitActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.feedback.FeedbackActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * Feedback (nothing in the app opens its page, so the test starts it): a suggestion sent (a too short
 * text refused) shows in the history; its thread shows the service's answer and takes a reply.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    @Test
    fun submitShowsInHistoryAndTheThreadTakesAReply() {
        app.launchToMain()
        val user = AccountSupport.register(app.backend)
        AccountSupport.logIn(app.backend)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java)
        app.controllers += controller
        // `setup` drives the hub through create, start and resume, so it can be tapped like a
        // launched page.
        val hub = controller.setup().get()

        val submit = App.tap(app, hub, text(R.string.feedback_type_4))
        assertTrue(App.describe(submit), submit is FeedbackSubmitActivity)
        // "slow" is short enough to be refused with the length hint, and nothing is sent.
        submit.findViewById<EditText>(R.id.contentInput).setText("slow")
        App.click(submit, text(R.string.feedback_submit))
        assertTrue(App.dialogTexts().contains(text(R.string.feedback_content_length_hint)))
        // Dismissing the hint keeps it out of later dialog checks and off the submit button.
        App.dialogs().forEach { it.dismiss() }
        submit.findViewById<EditText>(R.id.contentInput).setText("The deposit page loads slowly")
        App.click(submit, text(R.string.feedback_submit))
        App.waitUntil("the feedback sent") { submit.isFinishing }
        // Type 4 matches the `feedback_type_4` entry tapped in the hub, and `single` also checks
        // that the refused text left no record.
        assertEquals(4, user.records("feedback").single()["type"])

        val history = App.tap(app, hub, text(R.string.feedback_history))
        assertTrue(App.describe(history), history is FeedbackHistoryActivity)
        App.waitUntil("the history") { App.screenTexts(history).contains("The deposit page loads slowly") }
        assertTrue(App.screenTexts(history).contains(text(R.string.feedback_status_pending)))

        // The service answers in the thread.
        val first = user.records("feedback").single()
        // Sharing the first record's `feedbackCode` puts this answer in the same thread; type 5
        // and uid "0" mark it as the service's.
        user.records("feedback").add(mutableMapOf("id" to 2, "feedbackCode" to first["feedbackCode"], "uid" to "0", "type" to 5,
            "content" to "Thank you, we are on it", "status" to 1, "track" to 1, "addTime" to System.currentTimeMillis()))
        val thread = App.tap(app, history, "The deposit page loads slowly")
        assertTrue(App.describe(thread), thread is FeedbackInfoActivity)
        App.waitUntil("the thread") { App.screenTexts(thread).contains("Thank you, we are on it") }
        assertTrue(App.screenTexts(thread).contains(text(R.string.feedback_from_service)))

        val input = thread.findViewById<EditText>(R.id.et_reply)
        input.setText("It is fine again now")
        App.click(thread, text(R.string.feedback_send))
        // Sent, the input is emptied and the reply joins the thread.
        App.waitUntil("the reply") { input.text.isEmpty() && App.screenTexts(thread).contains("It is fine again now") }
        assertTrue(App.dialogTexts().contains(text(R.string.reply_success)))
        // The reply is stored as the newest feedback record.
        assertEquals("It is fine again now", user.records("feedback").last()["content"])
    }
}
