/*
 * Robolectric tests of the start path: launcher, then splash, then main screen and its bottom
 * tabs. Each test shapes app.state or backend routes first, then launches. It either follows the
 * started activities to the main screen, or stops at the splash and checks its dialog texts and
 * the next started intent. peekStarted reads that intent without building the activity. The bottom
 * bar is read from the NavItemView views in the window.
 */
package start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.nav.NavItemView
import download.ApkDownloader
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.version_update.AppVersionUpdateActivity
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.WebActivity
import org.sytavik.wbpalmstar.uex11818.origin_c.view.MainActivity
import stubs.backend.BackendState
import stubs.backend.StubBackend
import stubs.backend.StubBackend.Companion.rows
import testsupport.App
import testsupport.AppRule

/** The start: launcher → splash (host check, config, update check) → main screen and its bottom tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val app = AppRule()

    /**
     * Reads a string resource.
     */
    private fun text(id: Int) = app.context.getString(id)

    /**
     * One bottom-bar entry as the config carries it. The id and sort both come from sort, and
     * status defaults to 1.
     */
    private fun nav(value: String, name: String, sort: Int, status: Int = 1) = mapOf(
        "id" to sort, "value" to value, "entranceName" to name, "historyStatus" to 0, "gameId" to null,
        "firmType" to null, "firmCode" to null, "url" to null, "sort" to sort, "status" to status,
    )

    /** The bottom bar's items: (tag, title, selected). */
    private fun bar(main: Activity): List<Triple<String, String, Boolean>> {
        // This walk, unlike App.find, also collects items that are not visible, in layout order.
        val items = mutableListOf<NavItemView>()
        fun walk(v: android.view.View) {
            if (v is NavItemView) items += v else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(main.window.decorView)
        // Each item's tag is cast to String, so an item without a String tag fails the test.
        return items.map { Triple(it.tag as String, it.title, it.iconView.isSelected) }
    }

    /**
     * single throws unless exactly one shown fragment sits in the container, so this also checks
     * that only one tab shows.
     */
    private fun shownTab(main: Activity): androidx.fragment.app.Fragment =
        App.shownFragments(main).single { it.id == R.id.container }

    /** The home tab: MainActivity's menu presenter. */
    private fun homeTab(main: Activity) = (main as MainActivity).getMenuPresenter()

    /** A tab's fragment class, null while that tab's area has not brought it into the build. */
    private fun built(name: String): String? = runCatching { Class.forName(name).name }.getOrNull()

    @Test
    fun launchReachesTheMainScreenWithTheBackendsBottomBarAndHomeSelected() {
        // The entries are out of order and FUNDS has status 0. The expected bar is sorted by sort
        // with FUNDS dropped, and the HOME and MINE titles differ from the names given here, while
        // LIVE keeps its name.
        app.state.config["bottomNavList"] = listOf(
            nav("MINE", "Của tôi", 3), nav("HOME", "Trang chủ", 1), nav("LIVE", "Live casino", 2), nav("FUNDS", "Nạp tiền", 4, status = 0),
        )

        val main = app.launchToMain()

        assertEquals(
            listOf(Triple("HOME", "Home", true), Triple("LIVE", "Live casino", false), Triple("MINE", "Mine", false)),
            bar(main),
        )
        // assertSame requires the shown fragment to be the menu presenter object itself.
        assertSame(homeTab(main), shownTab(main))
    }

    @Test
    fun tappingEachBottomItemShowsItsTab() {
        val main = app.launchToMain()

        // Titles paired with the expected fragment class. built gives null for a class missing
        // from the classpath, and such tabs are skipped. Home is null on purpose and is checked
        // against homeTab instead.
        for ((title, tab) in listOf(
            "Mine" to "app.mine.MineFragment",
            "Funds" to built("org.sytavik.wbpalmstar.uex11818.ui.money.MoneyFragment"),
            "Discover" to built("app.discovery.DiscoveryFragment"),
            "Lottery" to "app.game.bet.GameBetFragment",
            "Home" to null,
        )) {
            if (tab == null && title != "Home") continue
            // A tab tap starts no activity, so tap hands back main itself.
            assertTrue(App.tap(app, main, title) === main)
            if (tab == null) assertSame(title, homeTab(main), shownTab(main))
            else assertEquals(title, tab, shownTab(main).javaClass.name)
            // Exactly one item is selected, and it is the tapped one.
            assertEquals(title, listOf(title), bar(main).filter { it.third }.map { it.second })
        }

        // the Lottery tab of a plain start: the game the index data recommends, its turn and plays
        App.tap(app, main, "Lottery")
        // The view is read once; the wait then polls its children until the game's name, turn
        // number and plays have loaded.
        val page = shownTab(main).requireView()
        App.waitUntil("the recommended game's turn and plays (it shows ${App.texts(page)})") {
            page.findViewById<TextView>(R.id.tvGameName).text == "Wingo 1 Min" &&
                page.findViewById<TextView>(R.id.tvTurnNum).text.isNotBlank() &&
                (page.findViewById<RecyclerView>(R.id.rvPlays).adapter?.itemCount ?: 0) > 0
        }
    }

    @Test
    fun unreachableBackendShowsTheNetworkErrorAndRetryReachesTheMainScreen() {
        // With the backend unreachable, the splash has to show the network error and start no
        // screen.
        app.offline()
        val splash = app.launch()
        App.waitUntil("the network error") { text(R.string.network_error_retry) in App.dialogTexts() }
        assertNull(App.peekStarted())

        // Confirm retries only after the backend is reachable again.
        app.online()
        App.click(splash, text(R.string.confirm))

        assertTrue(App.isMain(App.followToMain(app, splash)))
    }

    @Test
    fun requiredUpdateWithAStoreLinkShowsTheUpdateDialogAndLaterGoesOn() {
        // The dialog is recognised by the update's content text.
        app.state.update = BackendState.AppUpdate(version = "2_1.1.0", storeUrl = "https://store.example/vnsx", content = "Faster lobby")
        val splash = app.launch()
        App.waitUntil("the update dialog") { "Faster lobby" in App.dialogTexts() }
        assertNull(App.peekStarted())

        App.click(splash, text(R.string.update_later))

        assertTrue(App.isMain(App.followToMain(app, splash)))
    }

    @Test
    fun forcedUpdateOffersNoLaterAndOpensTheStoreLinkWithItsScheme() {
        // The store link has no scheme, and the assertion below expects the opened link to start
        // with https.
        app.state.requireUpdate("2_1.1.0", "store.example/vnsx")
        val splash = app.launch()
        App.waitUntil("the update dialog") { text(R.string.update_now) in App.dialogTexts() }
        assertFalse(text(R.string.update_later) in App.dialogTexts())

        App.click(splash, text(R.string.update_now))

        val opened = App.peekStarted()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://store.example/vnsx", opened.dataString)
        // With a forced update the splash stays open after opening the store.
        assertFalse(splash.isFinishing)
    }

    @Test
    fun theUpdatePageFetchesTheNewVersionsApkAndNotOneKeptFromAnEarlierUpdate() {
        // Each APK route answers with bytes that name its version, so the downloaded file shows
        // which one was fetched.
        for (v in listOf("1.1", "1.2")) {
            app.backend.route("GET", "/apk/$v.apk") { StubBackend.Reply.bytes("application/vnd.android.package-archive", "v$v".toByteArray()) }
        }
        for (v in listOf("1.1", "1.2")) {
            // Each round sets a new update and launches again. The wait holds until
            // AppConfigManager's stored update points at this round's file.
            app.state.update = BackendState.AppUpdate(version = "2_$v.0", downloadUrl = app.backend.url + "/apk/$v.apk", content = "Version $v")
            app.launch()
            App.waitUntil("the update to $v") { AppConfigManager.getAppUpdate()?.downloadUrl?.endsWith("/apk/$v.apk") == true }
            // The update page is built directly, not through the splash.
            val page = Robolectric.buildActivity(AppVersionUpdateActivity::class.java).setup().get()
            val download = page.findViewById<View>(R.id.btn_internal_download)
            App.waitUntil("the download button") { download.isShown }
            download.performClick()
            // apkFile is one path for both rounds. The second round must read "v1.2", so a file
            // left from the first round does not pass.
            App.waitUntil("the APK of $v") { ApkDownloader.apkFile(app.context).let { it.isFile && it.readText() == "v$v" } }
        }
    }

    @Test
    fun maintenanceOpensTheMaintenancePageInsteadOfTheMainScreen() {
        // Maintenance should make the splash open WebActivity on the backend's maintenance page
        // and finish itself.
        app.state.maintenance = "Back at 10:00"
        val splash = app.launch()
        App.waitUntil("the maintenance page") { App.peekStarted() != null }

        val page = App.peekStarted()!!
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertEquals(app.backend.url + "/res/wh.html", page.getStringExtra(WebActivity.KEY_URL))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun hostWithoutUsableHostsShowsTheServerErrorUntilRetryFindsOne() {
        // An empty host list makes the splash show the server error.
        app.backend.route("GET", "/api/front/host/list") { rows(emptyList()) }
        val splash = app.launch()
        App.waitUntil("the server error") { text(R.string.server_error_retry) in App.dialogTexts() }

        // The host route now returns the request's own origin as the only host, so the retry on
        // confirm finds one and goes on.
        app.backend.route("GET", "/api/front/host/list") { req -> rows(listOf(req.origin)) }
        App.click(splash, text(R.string.confirm))

        assertTrue(App.isMain(App.followToMain(app, splash)))
    }
}
