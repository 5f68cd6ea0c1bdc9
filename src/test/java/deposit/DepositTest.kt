/*
 * Exercises the deposit screen against the stub backend's deposit config. Most tests go through
 * openDeposit, type amounts into the PaymentInputView's EditText and press the submit button. They
 * read the outcome from the latest toast and from the deposit records the stub keeps for the
 * logged-in account. Other tests replace the config route to leave only on-chain channels, fetch
 * the online pay link with OkHttp including a tampered copy, or use the quick deposit dialog from
 * the home button, once across an activity recreate.
 */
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
import stubs.backend.DepositRoutes
import stubs.backend.StubBackend
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Deposit: pay types and channels, bank transfer, promotions, on-chain, online pay, quick deposit. */
@RunWith(RobolectricTestRunner::class)
class DepositTest {

    @get:Rule
    val app = AppRule()

    /**
     * Formats a string resource with arguments; the tests use it to build expected toasts such as
     * the amount range.
     */
    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /**
     * Returns the stub backend's record of the test account. The !! makes the test fail if that
     * record is missing.
     */
    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** Logged in, from the main screen's Mine tab, its Deposit entry: the deposit screen with its config shown. */
    private fun openDeposit(): Activity {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val deposit = App.tap(app, main, text(R.string.mine_deposit))
        assertTrue(App.describe(deposit), deposit is DepositActivity)
        // Waits for both a pay type and the first bank's payee name, so the channels and their
        // payee details have been bound before any test goes on.
        App.waitUntil("the pay types") { "Bank transfer" in App.screenTexts(deposit) && "NGUYEN VAN AN" in App.screenTexts(deposit) }
        return deposit
    }

    private fun input(activity: Activity, id: Int = R.id.payment_input) = activity.findViewById<PaymentInputView>(id).editText

    private fun enterAmount(activity: Activity, amount: String) {
        // App.idle lets the listeners that react to the amount run before the next step reads the
        // screen or submits.
        input(activity).setText(amount)
        App.idle()
    }

    /**
     * Only the latest toast can be read, so each check must come straight after the step it is
     * about.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun submit(activity: Activity) = App.click(activity, text(R.string.deposit_submit))

    @Test
    fun depositShowsThePayTypesAndChannelsOfTheConfigWithTheFiatTabFirst() {
        val deposit = openDeposit()

        val tabs = deposit.findViewById<TabLayout>(R.id.deposit_tab_layout)
        // The fiat tab comes first and is selected on opening.
        assertEquals(listOf("Fiat deposit", "On-chain deposit"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition)
        val shown = App.screenTexts(deposit)
        for (payType in listOf("Bank transfer", "Online pay", "Crypto")) assertTrue(payType, payType in shown)
        // the bank transfer channel's banks, the first one's payee
        assertTrue(shown.containsAll(listOf("Vietcombank", "Techcombank", "Ha Noi branch", "NGUYEN VAN AN", "0011001234567")))
    }

    @Test
    fun aTransferWithoutItsNoteIsNotSent() {
        val deposit = openDeposit()
        enterAmount(deposit, "500")
        submit(deposit)
        // With the note missing, the toast joins please_input and note_required on two lines, and
        // note_required also stays on screen. No record is made until the note is filled in.
        assertEquals(text(R.string.please_input) + "\n" + text(R.string.note_required), toast())
        assertTrue(text(R.string.note_required) in App.screenTexts(deposit))

        input(deposit, R.id.amount_note_input).setText("NguyenVanKhach")
        submit(deposit)
        App.waitUntil("the order") { user().records("deposit").isNotEmpty() }
        // The note typed in is what the order stores as its payer.
        assertEquals("NguyenVanKhach", user().records("deposit").single()["payer"])
    }

    /** Taps the check of the promotion's row; gives the row (its container). */
    private fun pickPromotion(deposit: Activity): android.view.View {
        // Finds the promotion by its title and then climbs the parents to the view whose id is
        // container. This way the click lands on that row's check_area however deeply the title is
        // nested.
        val promotion = App.find(deposit.window.decorView) { it is TextView && it.text == "Deposit bonus 10%" }!!
        var row = promotion.parent as android.view.View
        while (row.id != R.id.container) row = row.parent as android.view.View
        row.findViewById<android.view.View>(R.id.check_area).performClick()
        App.idle()
        return row
    }

    @Test
    fun aPromotionPickedGoesWithTheOrderAndItsFloorIsKept() {
        val deposit = openDeposit()
        input(deposit, R.id.amount_note_input).setText("Nguyen Van Khach")
        enterAmount(deposit, "200")
        assertTrue("Deposit bonus 10%" in App.screenTexts(deposit))

        // 200 is under the promotion's floor of 300: told when picking, and the order is not sent
        pickPromotion(deposit)
        assertEquals(text(R.string.deposit_below_min_requirement), toast())
        // Picking a promotion below its floor still marks the row as selected. Only the submit is
        // refused, with deposit_discount_unmatched, and no record is made.
        assertNotNull("the promotion shows as selected", App.find(deposit.window.decorView) { it.id == R.id.container && it.isSelected })
        submit(deposit)
        assertEquals(text(R.string.deposit_discount_unmatched), toast())
        assertTrue(user().records("deposit").isEmpty())

        enterAmount(deposit, "500")
        submit(deposit)
        App.waitUntil("the order") { user().records("deposit").isNotEmpty() }
        // The promotion travels with the order as its rechActId, here "A1".
        assertEquals("A1", user().records("deposit").single()["rechActId"])
    }

    @Test
    fun aPromotionsAwardAndTurnoverAreThoseOfTheTierItShowsForTheAmount() {
        val deposit = openDeposit()
        enterAmount(deposit, "2750")
        val row = pickPromotion(deposit)
        // 2,750 reaches the second tier (from 2,000): 15% up to 800, not the first tier's 10%
        assertEquals("15%", row.findViewById<TextView>(R.id.tv_award_value).text.toString())
        // 15% of 2,750 is 412.5, which is under the tier's cap of 800.
        assertEquals("412.5", row.findViewById<TextView>(R.id.tv_award).text.toString())
        // turnover of type 0: (2,750 + 412.5) x 300%
        assertEquals("9,487.5", row.findViewById<TextView>(R.id.tv_required_betting_volume).text.toString())
    }

    @Test
    fun promotionsShowOnlyForTheChannelsTheyName() {
        val deposit = openDeposit()
        assertTrue("Deposit bonus 10%" in App.screenTexts(deposit))
        // Switching the pay type changes the channels shown, and the promotion does not name the
        // crypto channel, so it must disappear.
        App.click(deposit, "Crypto")
        App.waitUntil("the crypto channel") { "USDT-TRC20" in App.screenTexts(deposit) }
        assertFalse("Deposit bonus 10%" in App.screenTexts(deposit))
    }

    @Test
    fun onChainShowsTheAddressAndQrCodeOfTheCurrencyAndNetworkPicked() {
        val deposit = openDeposit()
        val tabs = deposit.findViewById<TabLayout>(R.id.deposit_tab_layout)
        // Index 1 is the on-chain tab.
        tabs.getTabAt(1)!!.select()
        App.idle()

        // USDT on TRC20 first: the config has no address, the user's own is asked for
        App.waitUntil("the address") { deposit.findViewById<TextView>(R.id.tv_address)?.text?.startsWith("T") == true }
        val trc20 = deposit.findViewById<TextView>(R.id.tv_address).text.toString()
        // The address shown must be the one the stub stored on the user's profile under
        // wallet_TRC20_USDT, and a QR bitmap must be drawn for it.
        assertEquals(trc20, user().profile["wallet_TRC20_USDT"])
        assertTrue((deposit.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap != null)
        // The minimum line begins with the min_amount text and ends with the currency's minimum,
        // "10.0 USDT".
        assertTrue(App.screenTexts(deposit).any { it.startsWith(text(R.string.min_amount)) && it.endsWith("10.0 USDT") })

        // Choosing the second network entry must replace the address with that network's one.
        deposit.findViewById<Spinner>(R.id.sp_select_network).setSelection(1)
        App.waitUntil("the ERC20 address") { deposit.findViewById<TextView>(R.id.tv_address).text.startsWith("0x5aF3") }
    }

    @Test
    fun withOnlyOnChainChannelsItsOnlyTabShowsTheOnChainPage() {
        // Keeps the pay types and on-chain configs but sends no fiat channels, so the fiat tab has
        // nothing to show.
        app.backend.route("GET", "/api/front/rechcfg/map") {
            StubBackend.ok(mapOf("rechTypes" to DepositRoutes.rechTypes, "rechCfgs" to emptyList<Any>(), "onChainRechCfgs" to DepositRoutes.onChain))
        }
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, "Mine")
        val deposit = App.tap(app, main, text(R.string.mine_deposit))

        App.waitUntil("the on-chain address") { deposit.findViewById<TextView>(R.id.tv_address)?.text?.startsWith("T") == true }
        val tabs = deposit.findViewById<TabLayout>(R.id.deposit_tab_layout)
        // Only the on-chain tab is present.
        assertEquals(listOf("On-chain deposit"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun anOnlineChannelOpensThePayPageWhoseLinkMakesTheOrder() {
        val deposit = openDeposit()
        App.click(deposit, "Online pay")
        App.waitUntil("the online channel") { "Internet banking" in App.screenTexts(deposit) }
        enterAmount(deposit, "100")
        submit(deposit)

        // An online channel does not make the order inside the app: submitting starts WebActivity
        // with a pay URL, and the order exists only once that URL is fetched.
        val page = App.peekStarted()!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val url = page.getStringExtra(WebActivity.KEY_URL)!!
        // The URL carries the amount 100, the channel id 201 and a token, followed by bankCode and
        // the xkey and xctk pair.
        assertTrue(url, url.startsWith(app.backend.url + "/api/front/userrech/onlinepay?depositMoney=100&rechCfgId=201&token="))
        assertTrue(url, "bankCode=VCB" in url && "xkey=" in url && "xctk=" in url)

        val reply = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        assertEquals(200, reply.code)
        assertEquals(100.0, user().records("deposit").single()["rechMoney"])
        // a link whose check does not match its key is refused
        val forged = OkHttpClient().newCall(Request.Builder().url(url.replace(Regex("xctk=[0-9a-f]+"), "xctk=0")).build()).execute()
        assertEquals(403, forged.code)
        assertEquals(1, user().records("deposit").size)
    }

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
        // The toast joins amount_below_min with the range formatted as "200" to "30,000". Above
        // the maximum, the same range follows amount_above_max.
        assertEquals(text(R.string.amount_below_min) + "\n" + text(R.string.deposit_amount_range, "200", "30,000"), toast())
        enterAmount(deposit, "40000")
        submit(deposit)
        assertEquals(text(R.string.amount_above_max) + "\n" + text(R.string.deposit_amount_range, "200", "30,000"), toast())
        assertTrue(user().records("deposit").isEmpty())

        enterAmount(deposit, "1500")
        // The input regroups 1500 as "1,500" while typing, but the order still records 1500.0.
        assertEquals("1,500", input(deposit).text.toString())
        submit(deposit)
        App.waitUntil("the order") { toast() == text(R.string.deposit_submit_success) }
        val order = user().records("deposit").single()
        assertEquals("102", order["rechCfgId"])
        assertEquals(1500.0, order["rechMoney"])
        // this channel asks for the code the app made up as the transfer's note
        val code = App.find(deposit.window.decorView) { it is TextView && it.text.matches(Regex("\\d{8}")) } as TextView?
        assertEquals(code?.text?.toString(), order["payer"])
        // After a successful order the deposit page finishes.
        assertTrue(deposit.isFinishing)
    }

    @Test
    fun quickDepositFromTheHomeButtonMakesTheOrder() = quickDeposit(rebuild = false)

    @Test
    fun aQuickDepositOpenWhileTheScreenIsRebuiltStillMakesTheOrder() = quickDeposit(rebuild = true)

    /**
     * Shared body of both quick deposit tests. It opens the home floating menu and its quick
     * deposit entry, then waits for a dialog holding fast_payment_input. With rebuild set, the
     * main activity is recreated through its controller and the dialog must come back. The last
     * matching dialog is used, so the one over the rebuilt screen is the one filled in. The order
     * must use channel 201 with an amount of 100.0.
     */
    private fun quickDeposit(rebuild: Boolean) {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.waitUntil("the home button") { text(R.string.home_fab_menu) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_menu))
        App.waitUntil("the quick deposit entry") { text(R.string.home_fab_quick_deposit) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_quick_deposit))
        App.waitUntil("the easypay channels") { App.dialogs().any { it.findViewById<android.view.View>(R.id.fast_payment_input) != null } }
        if (rebuild) {
            // rotated: the dialog comes back over the rebuilt screen with its channels
            app.controllers.last { it.get() === main }.recreate()
            App.waitUntil("the dialog again") { App.dialogs().any { it.findViewById<android.view.View>(R.id.fast_payment_input) != null } }
        }
        val dialog = App.dialogs().last { it.findViewById<android.view.View>(R.id.fast_payment_input) != null }

        dialog.findViewById<PaymentInputView>(R.id.fast_payment_input).editText.setText("100")
        dialog.findViewById<android.view.View>(R.id.btn_fast_submit).performClick()
        App.waitUntil("the order") { user().records("deposit").isNotEmpty() }
        val order = user().records("deposit").single()
        assertEquals(listOf("201", 100.0), listOf(order["rechCfgId"], order["rechMoney"]))
    }
}
