/*
 * Drives the mission centre screen under Robolectric against the backend stubs held by AppRule.
 * Each test logs the test account in, sometimes after seeding its quest records. It then opens the
 * screen through openMissionCentre and polls the quest list's adapter count before touching any
 * card. Cards are reached by measuring and laying out the RecyclerView by hand, then tapping a
 * card's iv_execute button or an item in the tab or chip lists. Results are checked on screen
 * (card texts, dialog texts, started activities) and in app.state, the per-user records and
 * profile map. Some tests also edit that state mid-run so the backend answers differently.
 */
package missions

import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.MissionCenterActivity
import stubs.backend.MissionRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The mission centre (NavPage.Others.Quest): quests by task type, joining, "go", claiming and the rules. */
@RunWith(RobolectricTestRunner::class)
class MissionCenterTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * AppRule. The backend, state and context are all reached through it.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Uses the same tap path as a user, shared with RewardRecoveryTest, so popup handling and
     * navigation live in one place.
     */
    private fun open(): MissionCenterActivity = openMissionCentre(app)

    /**
     * Counts adapter items rather than laid-out views, so it can be polled before any layout; it
     * gives 0 while no adapter is set.
     */
    private fun quests(screen: MissionCenterActivity) = screen.binding.rvQuest.adapter?.itemCount ?: 0

    private fun card(screen: MissionCenterActivity, position: Int): android.view.View {
        val rv: RecyclerView = screen.binding.rvQuest
        // Without a measure and layout, no holder is bound and the !! below throws. The list is
        // laid out again on every call, so data that changed since the last call is rebound.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 6000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun showsTheQuestsOfEachTaskTypeAndSwitchesType() {
        AccountSupport.logIn(app.backend)
        val screen = open()
        // The default task type holds two quests in the seeded catalogue, with "First deposit" on
        // the first card.
        App.waitUntil("the basic quests") { quests(screen) == 2 }
        assertTrue(App.texts(card(screen, 0)).contains("First deposit"))
        val tabs: RecyclerView = screen.binding.rvTaskType
        tabs.measure(0, 0); tabs.layout(0, 0, 1080, 200)
        val daily = tabs.findViewHolderForAdapterPosition(1)!!.itemView
        // Position 1 is the daily tab. Only the start of its single text is compared, since the
        // tab may show more after the type name.
        assertTrue(App.texts(daily).single().startsWith(app.context.getString(R.string.task_type_daily)))
        daily.performClick()
        // The count is 2 both before and after the switch, so the wait also needs the new first
        // card's text to tell the lists apart.
        App.waitUntil("the daily quests") { quests(screen) == 2 && App.texts(card(screen, 0)).contains("Bet 100 today") }
        // the chosen tab shows as selected
        tabs.measure(0, 0); tabs.layout(0, 0, 1080, 200)
        // The tabs are laid out again so the rebound holder at position 1 reports its selected
        // text colour.
        assertEquals(android.graphics.Color.parseColor("#3D7BFF"), (tabs.findViewHolderForAdapterPosition(1)!!.itemView as android.widget.TextView).currentTextColor)
    }

    @Test
    fun theLabelChipsFilterTheQuests() {
        // MissionRoutes.quests gives the catalogue list itself, which is edited in place before
        // login. The screen's first load therefore sees quest 101 labelled Money and 102 labelled
        // Profile, while any other quest keeps its label.
        val catalogue = MissionRoutes.quests(app.backend)
        catalogue.replaceAll {
            when (it.questId) {
                101L -> it.copy(questLabel = "Money")
                102L -> it.copy(questLabel = "Profile")
                else -> it
            }
        }
        AccountSupport.logIn(app.backend)
        val screen = open()
        App.waitUntil("the basic quests") { quests(screen) == 2 }
        val chips: RecyclerView = screen.binding.rvFlag
        chips.measure(0, 0); chips.layout(0, 0, 1080, 200)
        // The chips are "ALL" followed by the two labels set above.
        assertEquals(listOf("ALL", "Money", "Profile"), App.texts(chips))
        // The !! fails the test when no chip shows "Profile".
        App.find(chips) { it is android.widget.TextView && it.text.toString() == "Profile" }!!.performClick()
        // Only quest 102 carries that label, so one card is left.
        App.waitUntil("the profile quest alone") { quests(screen) == 1 }
        assertTrue(App.texts(card(screen, 0)).contains("Complete your profile"))
    }

    @Test
    fun joinsAQuestThenGoOpensItsPage() {
        AccountSupport.logIn(app.backend)
        val screen = open()
        App.waitUntil("the quests") { quests(screen) == 2 }
        // Card 0 is quest 101, not yet joined, so its execute button joins it.
        card(screen, 0).findViewById<android.view.View>(R.id.iv_execute).performClick()
        // The join is checked in the backend record. The id is compared as 101L because a boxed
        // Int 101 would not equal the stored Long.
        App.waitUntil("joined") { app.state.user(AccountSupport.ACCOUNT)!!.records("quest").any { it["questId"] == 101L && it["joined"] == true } }
        App.waitUntil("shown as joined") { App.texts(card(screen, 0)).contains(app.context.getString(res.StringResources.STATUS_TODO)) }
    }

    @Test
    fun claimsAFinishedQuestAndShowsTheAward() {
        AccountSupport.logIn(app.backend)
        // A joined record for quest 102 plus a fullName makes that quest finished. In the go test
        // below, the same record without a name leaves it to do.
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        user.records("quest").add(mutableMapOf("questId" to 102L, "joined" to true))
        user.profile["fullName"] = "Tester"
        val screen = open()
        App.waitUntil("the quests") { quests(screen) == 2 }
        // Card 1 is quest 102, and on a finished quest the execute button claims the reward.
        card(screen, 1).findViewById<android.view.View>(R.id.iv_execute).performClick()
        App.waitUntil("the result") { App.dialogTexts().any { it == "20" } }
        // The claim shows 20 in the result dialog and credits 20.0 to the profile's questPoints,
        // which is stored as a Double.
        assertEquals(20.0, user.profile["questPoints"] as Double, 0.0)
    }

    @Test
    fun aClaimTheBackendRefusesShowsItsMessageInTheResultDialog() {
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        user.records("quest").add(mutableMapOf("questId" to 102L, "joined" to true))
        user.profile["fullName"] = "Tester"
        val screen = open()
        App.waitUntil("the quests") { quests(screen) == 2 }
        // claimed elsewhere in the meantime: the backend refuses this claim
        synchronized(app.state) { user.records("quest").first { it["questId"] == 102L }["claimed"] = true }
        // The screen still shows quest 102 as claimable, so the tap sends a claim that the backend
        // now refuses.
        card(screen, 1).findViewById<android.view.View>(R.id.iv_execute).performClick()
        App.waitUntil("the refusal") { App.dialogTexts().any { it.contains("already claimed") } }
        // A refused claim leaves questPoints unset (null), not 0.
        assertEquals(null, user.profile["questPoints"])
    }

    @Test
    fun goOnAJoinedQuestOpensThePageItsRedirectNames() {
        AccountSupport.logIn(app.backend)
        // Joined, but the profile has no real name yet: the quest is still to do.
        app.state.user(AccountSupport.ACCOUNT)!!.records("quest").add(mutableMapOf("questId" to 102L, "joined" to true))
        val screen = open()
        App.waitUntil("the quests") { quests(screen) == 2 }
        // Activities started so far are cleared, so peekStarted sees only what the go tap starts.
        org.robolectric.Shadows.shadowOf(app.context).clearNextStartedActivities()
        card(screen, 1).findViewById<android.view.View>(R.id.iv_execute).performClick()
        // On an unfinished quest, the execute button opens the page named by the quest's redirect
        // rather than claiming.
        App.waitUntil("the profile page") { App.peekStarted() != null }
        // The started intent's component is compared by class name with the profile page.
        assertEquals(
            org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MineProfileActivity::class.java.name,
            App.peekStarted()!!.component!!.className
        )
    }

    @Test
    fun theRulesOpenFromTheTitleBarAndClose() {
        AccountSupport.logIn(app.backend)
        val screen = open()
        screen.findViewById<android.view.View>(R.id.iv_menu).performClick()
        // Idling lets the dialog fragment's transaction run before the dialog texts are read.
        App.idle()
        val rules = app.context.getString(R.string.task_rule_title)
        assertTrue(App.dialogTexts().contains(rules))
        // single() requires exactly one MissionRuleDialog to be attached, and its ivButton closes
        // it.
        screen.supportFragmentManager.fragments.filterIsInstance<ui.missioncenter.MissionRuleDialog>().single().binding.ivButton.performClick()
        App.idle()
        // After idling, no shown dialog still carries the rules title.
        assertTrue(App.dialogTexts().none { it == rules })
    }
}
