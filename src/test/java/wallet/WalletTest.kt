/*
 * Runs the wallet pages end to end against the stub backend. Each test seeds a BackendState user
 * (balance, encrypted fund password, records), logs in, then reaches a page through the Funds tab,
 * WalletNavigator or a direct Robolectric build, acts on its views and waits for text that depends
 * on backend replies. What the app sent is checked by reading the same backend user back through
 * user(). The helpers idle the main looper after each input, so queued work has run before an
 * assertion. Some tests replace a backend route or recreate an activity to check paging races and
 * the state that survives recreation.
 */
package wallet

import android.app.Activity
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import app.login.LoginActivity
import com.fuzh.vnsx3.vnsxv3.R
import navigation.WalletNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.google.android.material.tabs.TabLayout
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.get.commission_new.MoneyGetCommissionNewActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw.WithdrawActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.AddBankActivity
import org.sytavik.wbpalmstar.uex11818.ui.mine.bank.BankActivity
import org.sytavik.wbpalmstar.uex11818.ui.money.MoneyActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.DepositActivity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history.MoneyHistoryActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.YueBaoActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.detail.YueBaoDetailActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail.FundingDetailActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.UserInfoSettingActivity
import ss.EncryptUtils
import stubs.backend.BackendState
import stubs.backend.WalletRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import tip.SkinFragment

/** Wallet: the Fund tab, funding details, Yuebao, withdrawal accounts, withdraw, the turnover check. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule
    val app = AppRule()

    /**
     * Formats a string resource through the app context. It supplies both the labels to tap and
     * the expected messages, so the tests follow the resource texts.
     */
    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /**
     * The `!!` fails the test if the account has not been registered yet, so call it only after
     * seedUser or AccountSupport.register.
     */
    private fun user(): BackendState.User = app.state.user(AccountSupport.ACCOUNT)!!

    /** The user with a fund password, [balance] and, if [account], a bank card to withdraw to. */
    private fun seedUser(balance: Double = 1000.0, account: Boolean = true) {
        // Edits the backend user returned by register directly. The fund password is stored as
        // EncryptUtils.encrypt("246810"), and the tests type the plain 246810.
        AccountSupport.register(app.backend).apply {
            this.balance = balance
            profile["fundPwd"] = EncryptUtils.encrypt("246810")
            // This card's accountNo is the "bankCard" value the withdraw test expects on its
            // order.
            if (account) records("uwAccount") += mutableMapOf(
                "id" to "1", "userId" to id.toString(), "userName" to this.account, "uwType" to "bankCard",
                "bankName" to "Vietcombank", "subAddress" to "Ha Noi", "accountNo" to "0011002233", "defaultStatus" to 1,
            )
        }
    }

    /** Logged in with a fund password and [balance], the withdraw page as the program opens it. */
    private fun openWithdraw(balance: Double = 1000.0, account: Boolean = true): Activity {
        // Seeding comes before login and launch, so the first balance and account loads already
        // see it.
        seedUser(balance, account)
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        WalletNavigator.openWithdraw(main)
        // Builds and resumes the page that the navigator call started. The assertion after it
        // names the page if it is not the withdraw page.
        val page = App.follow(app)!!
        assertTrue(App.describe(page), page is WithdrawActivity)
        // Commas are stripped and the balance is truncated to an Int, so 1000.0 matches a line
        // such as "Balance: 1,000.00" through "1000".
        App.waitUntil("the balance") { App.screenTexts(page).any { it.startsWith("Balance: ") && it.replace(",", "").contains(balance.toInt().toString()) } }
        return page
    }

    private fun type(activity: Activity, id: Int, value: String) {
        // After each edit the main looper is idled, so work posted from text listeners runs before
        // the next step.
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
        // A "Balance: " line means the Funds tab has loaded, even before the exact amount is
        // known.
        App.waitUntil("the balance") { App.screenTexts(main).any { it.startsWith("Balance: ") } }
        return main
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp") // a tall screen: every entry of the fund menu shows
    fun theFundTabShowsTheBalanceAndEachEntryOpensItsPage() {
        // Set right after registering and before openFundTab logs in, so the tab's first load
        // reads 1234.5, which is shown as "1,234.5".
        AccountSupport.register(app.backend).balance = 1234.5
        val main = openFundTab()
        App.waitUntil("the balance") { App.screenTexts(main).any { it.startsWith("Balance: 1,234.5") } }

        for ((entry, page) in listOf(
            R.string.money_menu_deposit to DepositActivity::class.java,
            R.string.money_menu_withdraw to WithdrawActivity::class.java,
            R.string.money_menu_bank_cards to BankActivity::class.java,
            R.string.withdraw_record to MoneyHistoryActivity::class.java,
            R.string.money_menu_funding_detail to FundingDetailActivity::class.java,
            R.string.yuebao to YueBaoActivity::class.java,
        )) {
            // Every entry is tapped from the main screen; the assertion message is the entry
            // label, so a failure names the entry whose page was wrong.
            val opened = App.tap(app, main, text(entry))
            assertEquals(text(entry), page, opened.javaClass)
        }
    }

    /** A bank transfer deposit record of the stand-in backend. */
    private fun deposit(orderNo: String, money: Double, time: Long) =
        mutableMapOf<String, Any?>("orderNo" to orderNo, "status" to 1, "rechType" to "bankTransfer", "rechMoney" to money, "rechTime" to time)

    /** A drag up over [list] (at its end, it asks for the next page). */
    private fun dragUp(list: androidx.recyclerview.widget.RecyclerView) {
        // Builds a touch at x = 10, dispatches it to the list, then recycles the event. Going down
        // at y 600 and up at y 300 drags the content 300px toward the list's end.
        fun touch(action: Int, y: Float) = android.view.MotionEvent.obtain(0, 0, action, 10f, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
        touch(android.view.MotionEvent.ACTION_DOWN, 600f)
        touch(android.view.MotionEvent.ACTION_MOVE, 300f)
        touch(android.view.MotionEvent.ACTION_UP, 300f)
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    fun eachRecordTypeShowsItsItemsAndTheNextPageLoadsOnScroll() {
        val now = System.currentTimeMillis()
        // Deposits i = 0..50 are worth 1000 + i and are i minutes old. Newest first, page one
        // therefore holds 1000 to 1049, and 1050 (D50, the oldest) is the single record on page
        // two.
        AccountSupport.register(app.backend).apply {
            // 51 deposits: a page holds 50, the oldest (1050) comes with the next page
            for (i in 0..50) records("deposit") += deposit("D$i", 1000.0 + i, now - i * 60_000L)
            records("withdraw") += mutableMapOf("orderNo" to "W1", "applyMoney" to 222.0, "checkStatus" to 1, "applyTime" to now)
            records("redPacket") += mutableMapOf("money" to 333.0, "tranType" to 51, "addTime" to now)
            records("rebate") += mutableMapOf("money" to 444.0, "addTime" to now)
            records("transfer") += mutableMapOf("money" to 555.0, "firmTypeOut" to "CG", "firmTypeIn" to "CG", "status" to 1, "addTime" to now)
        }
        val main = openFundTab()
        // Zipped in order with the five record entries: each page must show its own amount and
        // none of the other four (see the filter check).
        val amounts = listOf("1000", "222", "333", "444", "555")
        // Normalizes each row text to a bare integer: commas go, then everything from the first
        // dot or space, so "1,000.00" becomes "1000".
        fun shown(page: Activity) = App.texts(page.findViewById(R.id.recycler_view)).map { it.replace(",", "").substringBefore('.').substringBefore(' ') }
        for ((entry, amount) in listOf(R.string.recharge_record, R.string.withdraw_record, R.string.red_packet_record,
            R.string.rebate_record, R.string.conversion_record).zip(amounts)) {
            val page = App.tap(app, main, text(entry))
            assertTrue(App.describe(page), page is MoneyHistoryActivity)
            App.waitUntil("the ${text(entry)}") { amount in shown(page) }
            assertEquals(text(entry), listOf(amount), amounts.filter { it in shown(page) })
            if (entry == R.string.recharge_record) {
                // dragging at the end of the list asks for the next page
                val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
                // Position 50 is the last loaded row, so 1050 must still be missing before the
                // drag.
                list.scrollToPosition(50)
                App.idle()
                assertFalse("1050" in shown(page))
                dragUp(list)
                App.waitUntil("the next page") {
                    // Each poll scrolls to 50 again and idles, because the appended row only binds
                    // once it is scrolled into view.
                    list.scrollToPosition(50); App.idle(); "1050" in shown(page)
                }
            }
            // Returns to the main screen, so the next entry is tapped from the Funds tab again.
            page.onBackPressed()
            App.idle()
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    fun aPullToRefreshWhileTheNextRecordsPageLoadsShowsPageOneOnceThatPageLands() {
        val now = System.currentTimeMillis()
        val user = AccountSupport.register(app.backend).apply {
            for (i in 0..50) records("deposit") += deposit("D$i", 1000.0 + i, now - i * 60_000L)
        }
        // the records as the server lists them, but the second page's answer waits until the test lets it go
        val secondAsked = java.util.concurrent.CountDownLatch(1)
        val release = java.util.concurrent.CountDownLatch(1)
        // Replaces the deposit list route. Records are sorted newest first on every call, so
        // records added later are included, and the list is sliced 50 per page: page 2 is
        // drop(50).take(50), which gives one record, with the full count as total.
        app.backend.route("POST", "/api/front/userrech/list") { req ->
            val pageNo = req.param("page")?.toIntOrNull() ?: 1
            // Blocks the backend's request thread, not the main looper, for up to 30 seconds until
            // release is counted down.
            if (pageNo == 2) secondAsked.countDown().also { release.await(30, java.util.concurrent.TimeUnit.SECONDS) }
            val records = user.records("deposit").sortedByDescending { it["rechTime"] as Long }
            stubs.backend.StubBackend.rows(records.drop((pageNo - 1) * 50).take(50), records.size)
        }
        val page = App.tap(app, openFundTab(), text(R.string.recharge_record))
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        fun shown() = App.texts(list).map { it.replace(",", "").substringBefore('.').substringBefore(' ') }
        App.waitUntil("the first page") { "1000" in shown() }

        // dragging at the end of the list asks for the next page; a pull to refresh comes while it loads
        list.scrollToPosition(50)
        App.idle()
        dragUp(list)
        App.waitUntil("the next page asked for") { secondAsked.count == 0L }
        // Added while page two is held; at now + 1 second it is newer than every deposit, so it
        // must head page one after the refresh.
        user.records("deposit") += deposit("DN", 999.0, now + 1_000)
        page.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        // Advances the main looper's clock by two seconds, so the refresh starts and runs while
        // the page-two reply is still held.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Page two's answer now lands after the refresh has begun; the check below requires page
        // one, with 999 on top, to be what is showing in the end.
        release.countDown()
        App.waitUntil("page one again, the new record first") { list.scrollToPosition(0); App.idle(); "999" in shown() }
    }

    @Test
    fun theFundPageAsAnActivityOffersAGuestTheLogin() {
        // nothing in the app opens MoneyActivity (the Fund tab shows the same page): started directly
        val page = Robolectric.buildActivity(MoneyActivity::class.java).setup().get()
        App.waitUntil("the guest's buttons") { page.findViewById<android.view.View>(R.id.btn_login)?.isShown == true }
        page.findViewById<android.view.View>(R.id.btn_login).performClick()
        App.waitUntil("the login page") { App.peekStarted() != null }
        // The login button must start LoginActivity; the started intent's component class is
        // compared by name.
        assertEquals(LoginActivity::class.java.name, App.peekStarted()!!.component?.className)
    }

    @Test
    fun theBankCardCheckPageKeepsItsDrawerMenuWhenRecreated() {
        // the page a deposit opens first when the platform asks for a bank card (LoadingHelper.showBankCardCheck): started directly
        AccountSupport.logIn(app.backend)
        // Logged in before the build; setup then recreate destroys the activity and builds a new
        // one, whose fragment manager is the one inspected.
        val page = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup().recreate()
        App.idle()
        // The drawer menu is looked up by the SkinFragment simple-name tag and must be added again
        // after recreation.
        val menu = page.get().supportFragmentManager.findFragmentByTag(SkinFragment::class.java.simpleName)
        assertTrue(menu?.isAdded == true)
    }

    @Test
    fun theFundTabOffersAGuestTheLoginAfterTheScreenIsRecreated() {
        val main = app.launchToMain()
        App.tap(app, main, text(R.string.nav_funds))
        // Finds the controller that AppRule tracks for this main activity and recreates it; the
        // controller stays in the list, so AppRule still tears it down after the test.
        val again = app.controllers.last { it.get() === main }.recreate().get()
        // The Funds tab is tapped again on the rebuilt screen before looking for the guest
        // buttons.
        App.tap(app, again, text(R.string.nav_funds))
        App.waitUntil("the guest's buttons") { again.findViewById<android.view.View>(R.id.btn_login)?.isShown == true }
        again.findViewById<android.view.View>(R.id.btn_login).performClick()
        App.waitUntil("the login page") { App.peekStarted() != null }
        assertEquals(LoginActivity::class.java.name, App.peekStarted()!!.component?.className)
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    fun fundingDetailsShowTheBillsOfTheChosenTypeAndDays() {
        AccountSupport.register(app.backend).let {
            WalletRoutes.addBill(it, WalletRoutes.BILL_DEPOSIT, 500.0, "D1")
            // 86,400,000 ms is one day, so this deposit is two days old and falls outside the
            // default today-only range.
            WalletRoutes.addBill(it, WalletRoutes.BILL_DEPOSIT, 700.0, "D0", System.currentTimeMillis() - 86_400_000L * 2)
            WalletRoutes.addBill(it, WalletRoutes.BILL_WITHDRAW, -200.0, "W1")
        }
        val details = App.tap(app, openFundTab(), text(R.string.money_menu_funding_detail))
        assertTrue(App.describe(details), details is FundingDetailActivity)

        // the first bill type (deposits), today only
        App.waitUntil("today's deposit") { "500" in App.screenTexts(details) }
        // The default filter is the first bill type over today: the older deposit and the
        // withdrawal are both left out.
        assertFalse("700" in App.screenTexts(details) || "-200" in App.screenTexts(details))

        // Spinner index 1 is the withdrawal bill type; its -200 must show and the deposit must go.
        details.findViewById<Spinner>(R.id.spinner).setSelection(1)
        App.waitUntil("the withdrawal") { "-200" in App.screenTexts(details) }
        assertFalse("500" in App.screenTexts(details))
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    fun yuebaoTakesMoneyInAndOutAndPaysItsInterest() {
        AccountSupport.register(app.backend).apply {
            balance = 1000.0
            // An unclaimed 12.5 interest dated yesterday, which the page shows as the amount to
            // receive.
            records("yebInterest") += mutableMapOf<String, Any?>(
                "interestTime" to java.time.LocalDate.now().minusDays(1).toString(), "money" to 12.5, "claimed" to false,
            )
        }
        // A var, because the rebuild in transfer replaces the activity; the lambdas read whatever
        // screen is current.
        var yuebao = App.tap(app, openFundTab(), text(R.string.yuebao))
        assertTrue(App.describe(yuebao), yuebao is YueBaoActivity)
        val principal = { yuebao.findViewById<TextView>(R.id.tv_principal_amount).text.toString() }
        App.waitUntil("the interest to receive") { yuebao.findViewById<TextView>(R.id.tv_earnings_amount).text.toString() == "12.5" }

        fun transfer(button: Int, amount: String, rebuild: Boolean = false) {
            App.click(yuebao, text(button))
            App.waitUntil("the amount dialog") { App.dialogs().any { it.findViewById<EditText>(R.id.et_amount) != null } }
            if (rebuild) {
                // rotated: the dialog comes back over the rebuilt screen
                val before = yuebao
                // Recreates the screen while the amount dialog is open; the dialog must come back
                // over the new activity before the amount is typed.
                yuebao = app.controllers.last { it.get() === before }.recreate().get()
                App.waitUntil("the amount dialog again") { App.dialogs().any { it.findViewById<EditText>(R.id.et_amount) != null } }
            }
            App.dialogs().last().findViewById<EditText>(R.id.et_amount).setText(amount)
            App.dialogs().last().findViewById<android.view.View>(R.id.btn_confirm).performClick()
            App.idle()
        }
        // what the buttons check first: the wallet balance (transfer in) and the deposit info's principal (transfer out)
        fun fragments(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> =
            fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        // Walks nested child fragment managers to find YuebaoTopInfoFragment, reads its private
        // depositData field by reflection, and parses getDepositMoney. It returns null if the
        // fragment, data or number is missing.
        fun heldPrincipal(): Double? = fragments((yuebao as androidx.fragment.app.FragmentActivity).supportFragmentManager)
            .filterIsInstance<org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao.YuebaoTopInfoFragment>().firstOrNull()
            ?.let { f -> f.javaClass.getDeclaredField("depositData").apply { isAccessible = true }.get(f) }
            ?.let { (it.javaClass.getMethod("getDepositMoney").invoke(it) as String?)?.toDoubleOrNull() }
        // Waits until the app holds the 1000 balance, so the transfer-in check has a balance to
        // check against.
        App.waitUntil("the wallet balance") { UserDataManager.getMoney() == 1000.0 }
        transfer(R.string.yuebao_transfer_in, "300")
        App.waitUntil("the principal after the transfer in") { principal() == "300" && heldPrincipal() == 300.0 }
        // Transferring 300 in moves it out of the wallet: 1000 − 300 = 700.
        assertEquals(700.0, user().balance, 0.001)

        transfer(R.string.yuebao_transfer_out, "100", rebuild = true)
        App.waitUntil("the principal after the transfer out") { principal() == "200" }
        // 100 out after the rebuild: principal 300 − 100 = 200, balance 700 + 100 = 800.
        assertEquals(800.0, user().balance, 0.001)

        App.click(yuebao, text(R.string.yuebao_receive))
        App.waitUntil("the interest dialog") { App.dialogTexts().any { it.contains("12.5") } }
        App.dialogs().last().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        // Claiming the 12.5 interest adds it to the balance: 800 + 12.5 = 812.5.
        App.waitUntil("the interest received") { user().balance == 812.5 }
    }

    @Test
    @Config(qualifiers = "w480dp-h1600dp")
    fun yuebaoHistoryShowsTheTabsTransfersOfTheChosenDays() {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        AccountSupport.register(app.backend).records("yeb").apply {
            // detail 0 marks a transfer in and detail 1 a transfer out; createTime is epoch millis
            // stored as a string.
            add(mutableMapOf("detail" to 0, "amount" to 300.0, "createTime" to now.toString()))
            add(mutableMapOf("detail" to 0, "amount" to 400.0, "createTime" to (now - day).toString()))
            add(mutableMapOf("detail" to 1, "amount" to 100.0, "createTime" to now.toString()))
        }
        val yuebao = App.tap(app, openFundTab(), text(R.string.yuebao))
        yuebao.findViewById<android.view.View>(R.id.ll_detail).performClick()
        App.waitUntil("the history page") { App.peekStarted() != null }
        val history = App.follow(app)!!
        assertTrue(App.describe(history), history is YueBaoDetailActivity)
        val rows = { App.texts(history.findViewById(R.id.recycler_view)) }

        // the transfers in (first tab), today only
        App.waitUntil("today's transfer in") { "300" in rows() }
        // The 400 transfer is a day old, so today's default range leaves it out.
        assertFalse("400" in rows())

        // from yesterday on: the start date picked on its calendar, then the search
        fun grids(v: android.view.View): List<GridView> = when (v) {
            is GridView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Collects every GridView inside the open dialogs' windows; the calendar's days are looked
        // for there.
        val calendars = { App.dialogs().flatMap { grids(it.window!!.decorView) } }
        history.findViewById<android.view.View>(R.id.btn_start_date).performClick()
        App.waitUntil("the calendar") { calendars().isNotEmpty() }
        val yesterday = java.time.LocalDate.now().minusDays(1)
        // Picks the first grid that has an item whose Date, read in the system zone, is yesterday.
        // firstNotNullOf fails the test if no calendar shows that day.
        val (grid, position) = calendars().firstNotNullOf { g ->
            (0 until g.adapter.count).firstOrNull {
                java.time.Instant.ofEpochMilli((g.adapter.getItem(it) as java.util.Date).time)
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate() == yesterday
            }?.let { g to it }
        }
        // Falls back to the grid itself when that position has no laid-out child view.
        grid.performItemClick(grid.getChildAt(position) ?: grid, position, position.toLong())
        App.idle()
        history.findViewById<android.view.View>(R.id.btn_search).performClick()
        App.waitUntil("yesterday's transfer in") { rows().containsAll(listOf("300", "400")) }

        // the transfers out tab
        history.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // The transfers-out tab shows the outgoing 100 as -100 and must not show the incoming 300.
        App.waitUntil("the transfer out") { "-100" in rows() }
        assertFalse("300" in rows())
    }

    @Test
    fun withdrawToTheCardTakesTheAmountFromTheBalance() {
        val page = openWithdraw()
        App.waitUntil("the account") { page.findViewById<Spinner>(R.id.spinner_account).adapter?.count == 1 }

        type(page, R.id.et_amount, "300")
        type(page, R.id.et_fund_password, "246810")
        submit(page)
        App.waitUntil("the order") { user().records("withdraw").isNotEmpty() }
        // Exactly one withdraw order must exist: 300 applied, to the seeded card's number, and 300
        // taken from the 1000 balance.
        val order = user().records("withdraw").single()
        assertEquals(300.0, order["applyMoney"])
        assertEquals("0011002233", order["bankCard"])
        assertEquals(700.0, user().balance, 0.001)
        // After a successful order the withdraw page finishes itself.
        App.waitUntil("the page to close") { page.isFinishing }
    }

    @Test
    fun withdrawChecksTheBalanceTheMinimumAndTheFundPassword() {
        // With a 500 balance the three refusals are checked in turn: over balance, under minimum,
        // wrong fund password.
        val page = openWithdraw(balance = 500.0)
        App.waitUntil("the account") { page.findViewById<Spinner>(R.id.spinner_account).adapter?.count == 1 }
        type(page, R.id.et_fund_password, "246810")

        type(page, R.id.et_amount, "800")
        submit(page)
        // Asserted right after submit and its idle, without waiting for any backend reply.
        assertTrue(told(text(R.string.withdraw_over_balance)))

        // bankCard takes 100 at least
        type(page, R.id.et_amount, "50")
        submit(page)
        assertTrue(App.dialogTexts().toString(), told(text(R.string.withdraw_under_minimum, "100")))

        type(page, R.id.et_amount, "200")
        type(page, R.id.et_fund_password, "111111")
        submit(page)
        // This refusal comes from the backend reply, so it is waited for; afterwards no order
        // exists and the balance is still 500.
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
        // At least two banks are needed because index 1 is selected below; that entry must be
        // saved as Techcombank.
        App.waitUntil("the banks") { add.findViewById<Spinner>(R.id.spinner_bank).adapter?.count ?: 0 >= 2 }

        type(add, R.id.et_full_name, "NGUYEN VAN KHACH")
        add.findViewById<Spinner>(R.id.spinner_bank).setSelection(1)
        type(add, R.id.et_sub_address, "Ha Noi")
        type(add, R.id.et_card_no, "1234567890")
        type(add, R.id.et_confirm_card_no, "1234567899")
        // The mismatch message shows while typing, with no submit.
        assertTrue(text(R.string.card_no_not_match) in App.screenTexts(add))
        type(add, R.id.et_confirm_card_no, "1234567890")

        // a wrong fund password is refused by the platform
        type(add, R.id.et_bank_fund_password, "000000")
        add.findViewById<android.view.View>(R.id.btn_submit).performClick()
        App.waitUntil("the refusal") { told("Wrong fund password") }
        // The refused submit must leave no account on the backend.
        assertTrue(user().records("uwAccount").isEmpty())

        type(add, R.id.et_bank_fund_password, "246810")
        add.findViewById<android.view.View>(R.id.btn_submit).performClick()
        App.waitUntil("the account added") { user().records("uwAccount").isNotEmpty() }
        val card = user().records("uwAccount").single()
        // The saved account carries the type, the bank picked at index 1 and the typed number.
        assertEquals(listOf("bankCard", "Techcombank", "1234567890"), listOf(card["uwType"], card["bankName"], card["accountNo"]))
        App.waitUntil("the add page to close") { add.isFinishing }
    }

    @Test
    fun theTurnoverCheckListsTheDepositsStillToBePlayed() {
        // A 500 deposit is seeded before openWithdraw, so the turnover link and its rows can list
        // it.
        AccountSupport.register(app.backend).records("deposit") += mutableMapOf(
            "orderNo" to "D1", "status" to 1, "rechMoney" to 500.0, "actualMoney" to 500.0, "rechTime" to System.currentTimeMillis(),
        )
        val page = openWithdraw()
        App.waitUntil("the turnover link") { page.findViewById<android.view.View>(R.id.tv_turnover).isShown }
        page.findViewById<android.view.View>(R.id.tv_turnover).performClick()
        App.waitUntil("the turnover page") { App.peekStarted() != null }
        val check = App.follow(app)!!
        assertTrue(App.describe(check), check is MoneyGetCommissionNewActivity)
        // Any row text containing 500 counts as the seeded deposit being listed.
        App.waitUntil("the rows") { App.screenTexts(check).any { it.contains("500") } }
    }
}
