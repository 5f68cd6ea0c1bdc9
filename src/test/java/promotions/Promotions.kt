/*
 * Shared navigation for the promotions tests. open launches the main screen, logs in, goes to the
 * Mine tab and taps Promotions, and openRecommended builds on open to reach one promotion's own
 * page. Both wait for text to appear before each tap and return the activity the last tap started.
 */
package promotions

import android.app.Activity
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.PromotionActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The way to the promotions: logged in, Mine tab → Promotions, and from its "Recommended" tab a promotion's own page. */
object Promotions {

    /**
     * Logs in after the launch, and treats the Mine tab as ready once it shows the account name.
     */
    fun open(app: AppRule): PromotionActivity {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Mine")
        App.waitUntil("the Mine tab") { App.screenTexts(main).contains(AccountSupport.ACCOUNT) }
        val page: Activity = App.tap(app, main, app.context.getString(R.string.mine_promotion))
        // Fails at once if the tap opened anything other than PromotionActivity, which the cast
        // below relies on.
        assertEquals(PromotionActivity::class.java, page.javaClass)
        return page as PromotionActivity
    }

    fun openRecommended(app: AppRule, title: String): Activity {
        val promotions = open(app)
        val recommended = app.context.getString(R.string.promotion_tab_recommended)
        App.waitUntil("the tabs (screen shows ${App.describe(promotions)})") { App.screenTexts(promotions).contains(recommended) }
        App.click(promotions, recommended)
        App.waitUntil("$title in the recommended promotions (screen shows ${App.describe(promotions)})") {
            App.screenTexts(promotions).contains(title)
        }
        // Returns whatever activity the title's row opens, and callers check its type.
        return App.tap(app, promotions, title)
    }
}
