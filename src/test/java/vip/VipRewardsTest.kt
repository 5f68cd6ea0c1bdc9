package vip

import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.vip_details.VipDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.vip.vip_receive_rewards.VipReceiveRewardsActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** VIP page → rewards (three tabs, claim one) and details (levels, rules). */
@RunWith(RobolectricTestRunner::class)
class VipRewardsTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun rewardsAreClaimedAndDetailsShowLevelsAndRules() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        val user = app.state.user(AccountSupport.ACCOUNT)!!
        user.profile["vipGrowth"] = 6_000L
        val before = user.balance
        App.tap(app, main, "Mine")
        val vip = App.tap(app, main, app.context.getString(R.string.mine_vip))
        App.waitUntil("the VIP levels") { App.screenTexts(vip).contains("VIP2 privileges") }

        // VIP2: upgrade awards of VIP1 (100) and VIP2 (200), claimable.
        val rewards = App.tap(app, vip, app.context.getString(R.string.vip_rewards))
        assertTrue(App.describe(rewards), rewards is VipReceiveRewardsActivity)
        App.waitUntil("the upgrade awards") { App.screenTexts(rewards).count { it == "Claim" } == 2 }
        assertTrue(App.screenTexts(rewards).containsAll(listOf("100", "200")))
        App.click(rewards, "Claim")
        // The button reads "Claimed" from the tap on; the claim is paid when its reply comes (the page's message).
        App.waitUntil("the claim's reply") {
            ShadowToast.getTextOfLatestToast()?.toString() == app.context.getString(R.string.vip_claim_success)
        }
        // the backend writes the balance under its state lock: read it under that lock too
        assertEquals(before + 100.0, synchronized(app.state) { user.balance }, 0.001)
        App.waitUntil("the reloaded awards") { App.screenTexts(rewards).count { it == "Claim" } == 1 }
        assertTrue(App.screenTexts(rewards).contains("Claimed"))

        // The weekly tab: VIP2's weekly award.
        App.click(rewards, app.context.getString(R.string.vip_rewards_weekly))
        App.waitUntil("the weekly award") { App.screenTexts(rewards).contains("20") }
        rewards.finish()

        val details = App.tap(app, vip, app.context.getString(R.string.vip_details))
        assertTrue(App.describe(details), details is VipDetailActivity)
        App.waitUntil("the level cards") { App.screenTexts(details).contains("Growth needed: 5,000") }
        App.click(details, app.context.getString(R.string.vip_detail_rules))
        App.waitUntil("the rules") { App.screenTexts(details).contains(app.context.getString(R.string.vip_rule_growth)) }
    }
}
