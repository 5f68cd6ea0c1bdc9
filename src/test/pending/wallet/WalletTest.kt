package wallet

import android.app.Activity
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R
import navigation.WalletNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.get.commission_new.MoneyGetCommissionNewActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw.WithdrawActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.BankActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.DepositActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history.MoneyHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.YueBaoActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail.FundingDetailActivity
import ss.EncryptUtils
import stubs.backend.BackendState
import stubs.backend.WalletRoutes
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

    /** The user with a fund password, [balance] and, if [account], a bank card to withdraw to. */
    private fun seedUser(balance: Double = 1000.0, account: Boolean = true) {
        AccountSupport.register(app.backend).apply {
            this.balance = balance
            profile["fundPwd"] = EncryptUtils.encrypt("246810")
            if (account) records("uwAccount") += mutableMapOf(
                "id" to "1", "userId" to id.toString(), "userName" to this.account, "uwType" to "bankCard",
                "bankName" to "Vietcombank", "subAddress" to "Ha Noi", "accountNo" to "0011002233", "defaultStatus" to 1,
            )
        }
    }

    /** Logged in with a fund password and [balance], the withdraw page as the program opens it. */
    private fun openWithdraw(balance: Double = 1000.0, account: Boolean = true): Activity {
        seedUser(balance, account)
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

    /** Logged in, the main screen's Funds tab showing the balance. */
    private fun openFundTab(): Activity {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, text(R.string.nav_funds))
        App.waitUntil("the balance") { App.screenTexts(main).any { it.startsWith("Balance: ") } }
        return main
    }

    // Pending (02:15 run): BankActivity shows "Set your real name before adding a withdrawal account." and no card
    // (the backend's myList has it); with the backend profile "fullName" seeded the card still did not show (02:20 run):
    // find where BankActivity reads the real name and when it lists the cards.
    @Test
    fun aBankCardDeletedWithTheFundPasswordIsGone() {
        seedUser()
        val cards = App.tap(app, openFundTab(), text(R.string.money_menu_bank_cards))
        assertTrue(App.describe(cards), cards is BankActivity)
        val deleteIcon = { App.find(cards.window.decorView) { it.id == R.id.iv_delete } }
        App.waitUntil("the card") { deleteIcon() != null }

        deleteIcon()!!.performClick()
        App.waitUntil("the fund password dialog") { App.dialogs().any { it.findViewById<EditText>(R.id.et_pwd) != null } }
        App.dialogs().last().findViewById<EditText>(R.id.et_pwd).setText("246810")
        App.dialogs().last().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        App.waitUntil("the card gone") { user().records("uwAccount").isEmpty() && deleteIcon() == null }
    }
}
