package wallet

import android.widget.EditText
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.BankActivity
import ss.EncryptUtils
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * The withdrawal accounts page from the Fund tab: delete a card. A class of its own: the page leaves the
 * app's shared balance flow held in this JVM, which stalled the next test's balance load.
 */
@RunWith(RobolectricTestRunner::class)
class BankCardTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun bankCardsDeletedOneAfterTheOtherWithTheFundPasswordAreGone() {
        val user = AccountSupport.register(app.backend).apply {
            profile["fundPwd"] = EncryptUtils.encrypt("246810")
            profile["fullName"] = "NGUYEN VAN KHACH"
            for (id in listOf("1", "2")) records("uwAccount") += mutableMapOf(
                "id" to id, "userId" to this.id.toString(), "userName" to account, "uwType" to "bankCard",
                "bankName" to "Vietcombank", "subAddress" to "Ha Noi", "accountNo" to "001100223$id", "defaultStatus" to 1,
            )
        }
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.tap(app, main, app.context.getString(R.string.nav_funds))
        // the fund page loads the profile: the card page checks its real name
        App.waitUntil("the real name") { UserDataManager.userInfo.fullName == "NGUYEN VAN KHACH" }
        val cards = App.tap(app, main, app.context.getString(R.string.money_menu_bank_cards))
        assertTrue(App.describe(cards), cards is BankActivity)
        val deleteIcon = { App.find(cards.window.decorView) { it.id == R.id.iv_delete && it.isShown } }
        val passwordDialog = { App.dialogs().any { it.findViewById<EditText>(R.id.et_pwd) != null } }
        // the page's one password dialog shows again for the second card
        for (left in listOf(1, 0)) {
            // the page shows the numbers masked: "******2231"
            App.waitUntil("${left + 1} cards") { App.screenTexts(cards).count { it.matches(Regex("\\*+223\\d")) } == left + 1 && !passwordDialog() }
            deleteIcon()!!.performClick()
            App.waitUntil("the fund password dialog", condition = passwordDialog)
            App.dialogs().last().findViewById<EditText>(R.id.et_pwd).setText("246810")
            App.dialogs().last().findViewById<android.view.View>(R.id.btn_confirm).performClick()
            App.waitUntil("$left cards left") { synchronized(app.state) { user.records("uwAccount").size == left } }
        }
        App.waitUntil("the cards gone") { deleteIcon() == null }
    }
}
