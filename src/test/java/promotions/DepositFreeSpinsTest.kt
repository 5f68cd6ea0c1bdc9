/*
 * Robolectric test that adds a free-spin deposit promotion to the stub DepositRoutes, logs in and
 * waits for the firms' game catalogue. It then opens the deposit page from the Mine tab and taps
 * the offer. The dialog must show the spin's name, the PG Soft firm, both listed games in upper
 * case, the spin count and the validity, and no game outside the list.
 */
package promotions

import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import stubs.backend.DepositRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** A deposit promotion that gives free spins: its row on the deposit page opens the dialog of the spins' firm and games. */
@RunWith(RobolectricTestRunner::class)
class DepositFreeSpinsTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theFreeSpinOfferListsItsGames() {
        // prizeList holds one prize: a required amount of 100 with reward type 3. Its config names
        // firm PG, two game ids, 10 spins and a voucher duration of 7.
        DepositRoutes.promotions += mutableMapOf<String, Any?>(
            "id" to "F1", "activityName" to "Deposit free spins", "channels" to "bankTransfer", "sort" to "2", "h5Image" to "",
            "prizeList" to listOf(mapOf(
                "requireAmount" to "100", "rewardValueType" to "3",
                "config" to mapOf(
                    "spinName" to "PG spins", "firmCode" to "PG", "gameIdList" to listOf("PG-MahjongWays", "PG-LuckyNeko"),
                    "freeCount" to 10, "voucherValidDuration" to 7,
                ),
            )),
        )
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        // Waits until the game catalogue has a PG entry before going to the Mine tab.
        App.waitUntil("the games of the firms") { GameConfigManager.getThirdGameData()?.thirdDictMap?.get("PG") != null }
        App.tap(app, main, "Mine")
        val deposit = App.tap(app, main, app.context.getString(R.string.mine_deposit))
        App.waitUntil("the free-spin offer (screen shows ${App.describe(deposit)})") { "PG spins" in App.screenTexts(deposit) }

        App.click(deposit, "PG spins")
        App.waitUntil("the offer's games (dialogs show ${App.dialogTexts()})") {
            // Game ids show as display names, so PG-MahjongWays appears as MAHJONG WAYS. The 10
            // and 7 are the config's freeCount and voucherValidDuration.
            App.dialogTexts().containsAll(listOf("PG spins", "PG Soft", "MAHJONG WAYS", "LUCKY NEKO", "10", "7"))
        }
        // A game not in gameIdList must not appear in the dialog.
        assertFalse(App.dialogTexts().contains("SUPER ACE"))
    }
}
