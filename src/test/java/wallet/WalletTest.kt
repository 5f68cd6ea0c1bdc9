package wallet

import android.app.Activity
import android.widget.EditText
import android.widget.Spinner
import com.fuzh.vnsx3.vnsxv3.R
import navigation.WalletNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.get.commission_new.MoneyGetCommissionNewActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw.WithdrawActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity
import ss.EncryptUtils
import stubs.backend.BackendState
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Wallet: withdrawal accounts, withdraw, the turnover check. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** Logged in with a fund password and [balance], the withdraw page as the program opens it. */
    private fun openWithdraw(balance: Double = 1000.0, account: Boolean = true): Activity {
        AccountSupport.register(app.backend).apply {
            this.balance = balance
            profile["fundPwd"] = EncryptUtils.encrypt("246810")
            if (account) records("uwAccount") += mutableMapOf(
                "id" to "1", "userId" to id.toString(), "userName" to this.account, "uwType" to "bankCard",
                "bankName" to "Vietcombank", "subAddress" to "Ha Noi", "accountNo" to "0011002233", "defaultStatus" to 1,
            )
        }
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        WalletNavigator.openWithdraw(main)
        val page = App.follow(app)!!
        assertTrue(App.describe(page), page is WithdrawActivity)
        App.waitUntil("the balance") { App.screenTexts(page).any { it.startsWith("Balance: ") && it.replace(",", "").contains(balance.toInt().toString()) } }
        return page
    }

    private fun type(activity: Activity, id: Int, value: String) {
        activity.findViewById<EditText>(id).setText(value)
        App.idle()
    }

    private fun submit(page: Activity) {
        page.findViewById<android.view.View>(R.id.btn_submit).performClick()
        App.idle()
    }

    /** The message the screen gave: a dialog's text or a toast. */
    private fun told(message: String) =
        App.dialogTexts().any { it.contains(message) } || ShadowToast.getTextOfLatestToast()?.toString()?.contains(message) == true

    @Test
    fun withdrawToTheCardTakesTheAmountFromTheBalance() {
        val page = openWithdraw()
        App.waitUntil("the account") { page.findViewById<Spinner>(R.id.spinner_account).adapter?.count == 1 }

        type(page, R.id.et_amount, "300")
        type(page, R.id.et_fund_password, "246810")
        submit(page)
        App.waitUntil("the order") { user().records("withdraw").isNotEmpty() }
        val order = user().records("withdraw").single()
        assertEquals(300.0, order["applyMoney"])
        assertEquals("0011002233", order["bankCard"])
        assertEquals(700.0, user().balance, 0.001)
        App.waitUntil("the page to close") { page.isFinishing }
    }

    @Test
    fun withdrawChecksTheBalanceTheMinimumAndTheFundPassword() {
        val page = openWithdraw(balance = 500.0)
        App.waitUntil("the account") { page.findViewById<Spinner>(R.id.spinner_account).adapter?.count == 1 }
        type(page, R.id.et_fund_password, "246810")

        type(page, R.id.et_amount, "800")
        submit(page)
        assertTrue(told(text(R.string.withdraw_over_balance)))

        // bankCard takes 100 at least
        type(page, R.id.et_amount, "50")
        submit(page)
        assertTrue(App.dialogTexts().toString(), told(text(R.string.withdraw_under_minimum, "100")))

        type(page, R.id.et_amount, "200")
        type(page, R.id.et_fund_password, "111111")
        submit(page)
        App.waitUntil("the refusal") { told("Wrong fund password") }
        assertTrue(user().records("withdraw").isEmpty())
        assertEquals(500.0, user().balance, 0.001)
    }

    @Test
    fun aBankCardAddedFromTheWithdrawPageIsTheAccountToWithdrawTo() {
        val page = openWithdraw(account = false)
        App.waitUntil("the offer to add an account") { text(R.string.withdraw_no_account) in App.screenTexts(page) }
        val add = App.tap(app, page, text(R.string.bank_card_add))
        assertTrue(App.describe(add), add is AddBankActivity)
        App.waitUntil("the banks") { add.findViewById<Spinner>(R.id.spinner_bank).adapter?.count ?: 0 >= 2 }

        type(add, R.id.et_full_name, "NGUYEN VAN KHACH")
        add.findViewById<Spinner>(R.id.spinner_bank).setSelection(1)
        type(add, R.id.et_sub_address, "Ha Noi")
        type(add, R.id.et_card_no, "1234567890")
        type(add, R.id.et_confirm_card_no, "1234567899")
        assertTrue(text(R.string.card_no_not_match) in App.screenTexts(add))
        type(add, R.id.et_confirm_card_no, "1234567890")

        // a wrong fund password is refused by the platform
        type(add, R.id.et_bank_fund_password, "000000")
        add.findViewById<android.view.View>(R.id.btn_submit).performClick()
        App.waitUntil("the refusal") { told("Wrong fund password") }
        assertTrue(user().records("uwAccount").isEmpty())

        type(add, R.id.et_bank_fund_password, "246810")
        add.findViewById<android.view.View>(R.id.btn_submit).performClick()
        App.waitUntil("the account added") { user().records("uwAccount").isNotEmpty() }
        val card = user().records("uwAccount").single()
        assertEquals(listOf("bankCard", "Techcombank", "1234567890"), listOf(card["uwType"], card["bankName"], card["accountNo"]))
        App.waitUntil("the add page to close") { add.isFinishing }
    }

    @Test
    fun theTurnoverCheckListsTheDepositsStillToBePlayed() {
        AccountSupport.register(app.backend).records("deposit") += mutableMapOf(
            "orderNo" to "D1", "status" to 1, "rechMoney" to 500.0, "actualMoney" to 500.0, "rechTime" to System.currentTimeMillis(),
        )
        val page = openWithdraw()
        App.waitUntil("the turnover link") { page.findViewById<android.view.View>(R.id.tv_turnover).isShown }
        page.findViewById<android.view.View>(R.id.tv_turnover).performClick()
        App.waitUntil("the turnover page") { App.peekStarted() != null }
        val check = App.follow(app)!!
        assertTrue(App.describe(check), check is MoneyGetCommissionNewActivity)
        App.waitUntil("the rows") { App.screenTexts(check).any { it.contains("500") } }
    }
}
