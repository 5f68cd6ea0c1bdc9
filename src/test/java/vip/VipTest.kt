/*
 * Drives the app from the main screen's Mine tab to the VIP page for a logged-in user whose
 * backend profile has a set vipGrowth, then reads what the page renders. The growth is written
 * after login but before the VIP page opens, so the page's first load already sees it. One test
 * checks a middle level, the level row and switching to another level's privileges; the other
 * checks a growth beyond the top level, where the page names no next level and fills its progress
 * bar.
 */
package vip

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** VIP: Mine tab → VIP → the user's level, the growth to the next, the levels; a picked level's privileges. */
@RunWith(RobolectricTestRunner::class)
class VipTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun vipPageShowsTheLevelAndAPickedLevelsPrivileges() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        app.state.user(AccountSupport.ACCOUNT)!!.profile["vipGrowth"] = 6_000L
        App.tap(app, main, "Mine")
        val vip = App.tap(app, main, app.context.getString(R.string.mine_vip))
        assertTrue(App.describe(vip), vip is VipActivity)
        // The level comes from the backend asynchronously, so the exact-text checks below run only
        // after this wait.
        App.waitUntil("the VIP levels") { App.screenTexts(vip).contains("VIP2") }

        // 6,000 growth: VIP2 (needs 5,000), VIP3 needs 20,000; the level row starts at VIP1.
        val shown = App.screenTexts(vip)
        assertTrue(shown.toString(), shown.contains("Growth 6,000 / 20,000 to VIP3"))
        assertTrue(shown.toString(), shown.contains("VIP2 privileges"))
        assertTrue(shown.toString(), shown.contains("Upgrade reward: 200"))
        val levels = vip.findViewById<RecyclerView>(R.id.rv_vip_level)
        // The row holds 8 levels, which is why the second test's growth ends on VIP8 as the
        // highest.
        assertEquals(8, levels.adapter!!.itemCount)

        // Picking VIP3 shows its privileges.
        App.click(vip, "VIP3")
        val after = App.screenTexts(vip)
        assertTrue(after.toString(), after.contains("VIP3 privileges"))
        assertTrue(after.toString(), after.contains("Weekly reward: 30"))
        // The growth bar stays visible while another level's privileges are being viewed.
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun topLevelShowsNoNextLevelAndAFullBar() {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        // 2,000,000 is past every level's growth, so the page shows the highest level and no "to
        // VIPn" target.
        app.state.user(AccountSupport.ACCOUNT)!!.profile["vipGrowth"] = 2_000_000L
        App.tap(app, main, "Mine")
        val vip = App.tap(app, main, app.context.getString(R.string.mine_vip))
        App.waitUntil("the VIP levels") { App.screenTexts(vip).contains("VIP8 privileges") }
        assertTrue(App.screenTexts(vip).contains("Growth 2,000,000 (highest level)"))
        val bar = vip.findViewById<ProgressBar>(R.id.progress)
        // A full bar means progress equals max, not any particular number.
        assertEquals(bar.max, bar.progress)
    }
}
