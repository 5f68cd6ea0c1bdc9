package deposit

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import com.google.android.material.tabs.TabLayout
import lanbezo.zywx.wbpalmstar.uex11818.view.custom.PaymentInputView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.WebActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.DepositActivity
import stubs.backend.BackendState
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Deposit: pay types and channels, bank transfer, promotions, on-chain, online pay, quick deposit. */
@RunWith(RobolectricTestRunner::class)
class DepositTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** Logged in, from the main screen's Mine tab, its Deposit entry: the deposit screen with its config shown. */
    private fun openDeposit(): Activity {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val deposit = App.tap(app, main, text(R.string.mine_deposit))
        assertTrue(App.describe(deposit), deposit is DepositActivity)
        App.waitUntil("the pay types") { "Bank transfer" in App.screenTexts(deposit) && "NGUYEN VAN AN" in App.screenTexts(deposit) }
        return deposit
    }

    private fun input(activity: Activity, id: Int = R.id.payment_input) = activity.findViewById<PaymentInputView>(id).editText

    private fun enterAmount(activity: Activity, amount: String) {
        input(activity).setText(amount)
        App.idle()
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun submit(activity: Activity) = App.click(activity, text(R.string.deposit_submit))

    @Test
    fun bankTransferShowsThePayeeToCopyChecksTheChannelsLimitsAndMakesTheOrder() {
        val deposit = openDeposit()
        App.click(deposit, "Techcombank")
        assertTrue(App.screenTexts(deposit).containsAll(listOf("TRAN THI BINH", "1903456789012", "Ho Chi Minh branch")))

        // the payee's account is copied with its row's button
        val accountRow = App.find(deposit.window.decorView) { it is TextView && it.text == "1903456789012" }!!.parent as android.view.View
        App.find(accountRow) { it is TextView && it.text == text(R.string.deposit_copy) }!!.performClick()
        val clipboard = deposit.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1903456789012", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(text(R.string.copy_success), toast())

        // Techcombank takes 200 to 30,000
        enterAmount(deposit, "150")
        submit(deposit)
        assertEquals(text(R.string.amount_below_min) + "\n" + text(R.string.deposit_amount_range, "200", "30,000"), toast())
        enterAmount(deposit, "40000")
        submit(deposit)
        assertEquals(text(R.string.amount_above_max) + "\n" + text(R.string.deposit_amount_range, "200", "30,000"), toast())
        assertTrue(user().records("deposit").isEmpty())

        enterAmount(deposit, "1500")
        assertEquals("1,500", input(deposit).text.toString())
        submit(deposit)
        App.waitUntil("the order") { toast() == text(R.string.deposit_submit_success) }
        val order = user().records("deposit").single()
        assertEquals("102", order["rechCfgId"])
        assertEquals(1500.0, order["rechMoney"])
        // this channel asks for the code the app made up as the transfer's note
        val code = App.find(deposit.window.decorView) { it is TextView && it.text.matches(Regex("\\d{8}")) } as TextView?
        assertEquals(code?.text?.toString(), order["payer"])
        assertTrue(deposit.isFinishing)
    }
}
