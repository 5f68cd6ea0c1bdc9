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

    // Pending: after the Home tab's "Menu" button is tapped, the quick deposit entry does not show (02:15 run).
    @Test
    fun quickDepositFromTheHomeButtonMakesTheOrder() {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.waitUntil("the home button") { text(R.string.home_fab_menu) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_menu))
        App.waitUntil("the quick deposit entry") { text(R.string.home_fab_quick_deposit) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_quick_deposit))
        App.waitUntil("the easypay channels") { App.dialogs().any { it.findViewById<android.view.View>(R.id.fast_payment_input) != null } }
        val dialog = App.dialogs().last()

        dialog.findViewById<PaymentInputView>(R.id.fast_payment_input).editText.setText("100")
        dialog.findViewById<android.view.View>(R.id.btn_fast_submit).performClick()
        App.waitUntil("the order") { user().records("deposit").isNotEmpty() }
        val order = user().records("deposit").single()
        assertEquals(listOf("201", 100.0), listOf(order["rechCfgId"], order["rechMoney"]))
    }
}
