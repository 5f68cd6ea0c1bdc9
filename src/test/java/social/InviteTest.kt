/*
 * Tests the invite code flow from a two-entry bottom bar. The test goes from the promotion
 * dashboard to the invite codes page, which starts empty. It creates a code there, reads the
 * register link that ends in that code and copies it. Finally it opens the QR dialog and checks
 * that its image holds a bitmap.
 */
package social

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.dialog.QrCodeDialog
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.invitation_code.InvitationCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Invite: the promotion dashboard → invite codes → a new code's link, copied, and its QR code. */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun newInviteCodeGivesALinkToCopyAndItsQrCode() {
        // Only HOME and MARKETING are enabled, with "Invite" as MARKETING's label, so tapping
        // "Invite" reaches the promotion dashboard.
        app.state.config["bottomNavList"] = listOf(
            mapOf("id" to 1, "value" to "HOME", "entranceName" to "Home", "historyStatus" to 0, "sort" to 1, "status" to 1),
            mapOf("id" to 2, "value" to "MARKETING", "entranceName" to "Invite", "historyStatus" to 0, "sort" to 2, "status" to 1),
        )
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val dashboard = App.tap(app, main, "Invite")
        val codes = App.tap(app, dashboard, app.context.getString(R.string.social_invite_code))
        assertTrue(App.describe(codes), codes is InvitationCodeActivity)
        App.waitUntil("the empty list") { App.screenTexts(codes).contains(app.context.getString(R.string.social_no_invite_codes)) }

        App.click(codes, app.context.getString(R.string.social_create_invite_code))
        val agent = app.state.user(AccountSupport.ACCOUNT)!!
        // Waits for both the backend record and its code on screen, since the list shows the code
        // only after reloading.
        App.waitUntil("the new code") { agent.records("invite").isNotEmpty() && App.screenTexts(codes).contains(agent.records("invite")[0]["code"]) }
        // Picks the link by its register path, then checks that it ends with the new code.
        val link = App.screenTexts(codes).first { it.contains("/register?inviteCode=") }
        assertTrue(link, link.endsWith("inviteCode=" + agent.records("invite")[0]["code"]))

        App.click(codes, app.context.getString(R.string.social_copy_link))
        val clipboard = app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy must put exactly the shown link in the primary clip.
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())

        App.click(codes, app.context.getString(R.string.social_qr_code))
        // The dialog is found by its class's simple name as the fragment tag.
        val dialog = (codes as FragmentActivity).supportFragmentManager.findFragmentByTag(QrCodeDialog::class.java.simpleName) as QrCodeDialog
        val image = dialog.requireView().findViewById<ImageView>(R.id.qrcode_image)
        // A positive width shows that a QR bitmap was drawn into the image.
        assertTrue((image.drawable as BitmapDrawable).bitmap.width > 0)
    }
}
