/*
 * Tests the reward recovery screen, which is reached through the mission centre's retrieve button.
 * The finished helper seeds the backend with joined quests whose progress meets their condition,
 * and each test polls the rewards list's adapter count. Rewards are claimed one at a time through
 * a card's iv_execute or all at once through ivRetrieveButton. Results are checked in dialog texts
 * and in the user's questPoints and balance in app.state. A refusal is produced by marking a quest
 * record claimed after the screen has loaded.
 */
package missions

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.RewardRecoveryActivity
import stubs.backend.MissionRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Reward recovery: the unclaimed quest rewards with their totals; claim one, then claim the rest at once. */
@RunWith(RobolectricTestRunner::class)
class RewardRecoveryTest {

    /**
     * Each test method gets a new AppRule, and with it its own backend and state.
     */
    @get:Rule
    val app = AppRule()

    /** Logs in and makes the quests [ids] finished (joined and reached) for the user. */
    private fun finished(vararg ids: Long) {
        // Login comes first, because the user lookup on the next line expects the account in
        // state.
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        val quests = MissionRoutes.quests(app.backend)
        for (id in ids) {
            // first() throws when an id is not in the catalogue, which fails the test early.
            val quest = quests.first { it.questId == id }
            user.records("quest").add(mutableMapOf("questId" to id, "joined" to true))
            // Progress is set to the quest's own conditionValue, so the quest counts as reached.
            MissionRoutes.setProgress(user, id, quest.conditionValue)
        }
    }

    private fun open(): RewardRecoveryActivity = openRewardRecovery(app)

    /**
     * Gives 0 while the list has no adapter, so it can be polled from the start.
     */
    private fun cards(activity: RewardRecoveryActivity) = activity.binding.rvRewards.adapter?.itemCount ?: 0

    @Test
    fun listsTheUnclaimedRewardsWithTotalsAndClaimsOneThenAll() {
        // Three finished quests give three reward cards.
        finished(201, 202, 501)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        val screen = open()
        App.waitUntil("the rewards") { cards(screen) == 3 }
        // 201 is an award (50), 202 and 501 bonuses (15 + 30).
        assertEquals("50", screen.binding.tvAwardAmount.text.toString().trim())
        // The bonus text may carry more before the number, so only its ending 45 (15 + 30) is
        // checked, while the award is compared exactly after trimming.
        assertTrue(screen.binding.tvBonusAmount.text.toString().endsWith("45"))

        // Claim one: its card's claim button.
        val rv: RecyclerView = screen.binding.rvRewards
        // Without this measure and layout, no holder is bound and the !! below throws.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // Card 0 is the award from quest 201, which is why the claim adds 50.0 to questPoints.
        first.findViewById<android.view.View>(com.fuzh.vnsx3.vnsxv3.R.id.iv_execute).performClick()
        App.waitUntil("the claim result") { App.dialogTexts().isNotEmpty() }
        // The claimed card leaves the list, so the count goes from 3 to 2.
        App.waitUntil("two rewards left") { cards(screen) == 2 }
        assertEquals(50.0, user.profile["questPoints"] as Double, 0.0)

        // Claim the rest at once: the result shows the bonus total and the balance has it.
        App.dialogs().forEach { it.dismiss() }
        // The old result dialogs are closed first, so the later dialog check can only match the
        // new result.
        App.idle()
        screen.binding.ivRetrieveButton.performClick()
        App.waitUntil("everything claimed") { cards(screen) == 0 }
        // The two bonuses left (15 + 30) go to balance rather than questPoints.
        assertEquals(45.0, user.balance, 0.0)
        // The wait's description lists the shown dialogs, so a timeout reports what was on screen.
        App.waitUntil("the claimed total (dialogs show ${App.dialogTexts()})") { App.dialogTexts().any { it.endsWith("45") } }
    }

    @Test
    fun aRefusedClaimShowsTheBackendsMessage() {
        // One finished award quest gives one card.
        finished(201)
        val screen = open()
        App.waitUntil("the reward") { cards(screen) == 1 }
        // Claimed elsewhere in the meantime: the backend refuses the second claim.
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        // The record is changed after the list has loaded, so the screen still offers a reward the
        // backend will refuse.
        user.records("quest").first { it["questId"] == 201L }["claimed"] = true
        screen.binding.ivRetrieveButton.performClick()
        // The backend's refusal text reaches a dialog.
        App.waitUntil("the refusal") { App.dialogTexts().any { it.contains("No reward to claim") } }
    }

    @Test
    fun theRulesOpenFromTheTitleBarAndClose() {
        AccountSupport.logIn(app.backend)
        val screen = open()
        // Idling lets the screen finish its first load before the title bar is tapped.
        App.idle()
        screen.findViewById<android.view.View>(com.fuzh.vnsx3.vnsxv3.R.id.iv_menu).performClick()
        App.idle()
        val rules = app.context.getString(com.fuzh.vnsx3.vnsxv3.R.string.task_rule_title)
        assertTrue(App.dialogTexts().contains(rules))
        // Exactly one MissionRuleDialog must be attached, or single() throws.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<ui.missioncenter.MissionRuleDialog>().single()
        sheet.binding.ivButton.performClick()
        App.idle()
        // Once the close button's work has run, no dialog shows the rules title.
        assertTrue(App.dialogTexts().none { it == rules })
    }
}
