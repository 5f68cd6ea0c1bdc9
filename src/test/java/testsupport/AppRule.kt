package testsupport

import android.app.Activity
import android.app.Application
import android.content.Context
import app.account.AppViewModelFactory
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import stubs.backend.BackendState
import stubs.backend.StubBackend

/**
 * Each test gets the stand-in backend started on a free port with the app pointed at it (the
 * "host"/"host_url" preference that HostManager.loadHostUrl() reads), and app state that no earlier test
 * left behind. Activities started through [App] are destroyed after the test.
 *
 *     @get:Rule val app = AppRule()
 *     @Test fun x() { app.state.requireUpdate(...); val main = app.launchToMain(); ... }
 */
class AppRule(private val startBackend: Boolean = true) : TestRule {

    val backend = StubBackend()

    /** The backend's in-memory state (users, config, update, maintenance): change it before launching. */
    val state: BackendState get() = backend.state

    val context: Application get() = RuntimeEnvironment.getApplication()

    internal val controllers = mutableListOf<ActivityController<out Activity>>()

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            resetAppState()
            if (startBackend) online()
            try {
                base.evaluate()
            } finally {
                controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
                controllers.clear()
                // the destroyed screens' collectors end on the main looper: else they stay subscribed to the
                // app's shared flows (UserDataManager.userBalanceFlow…) and hold up every later emit in this JVM
                runCatching { App.idle() }
                backend.stop()
                resetAppState()
            }
        }
    }

    /** Starts the backend (again, on a new free port) and points the app at it. */
    fun online() {
        backend.start()
        backend.applyTo(context)
    }

    /**
     * Stops the backend: the app's setting still names its address, which now refuses connections
     * (the backend unreachable). [online] brings it back.
     */
    fun offline() {
        if (runCatching { backend.url }.isFailure) {
            backend.start()
            backend.applyTo(context)
        }
        backend.stop()
    }

    /** A user on the backend (registered there, not logged in on the app). */
    fun user(account: String = "tester01", password: String = "pass1234", balance: Double = 0.0): BackendState.User =
        synchronized(state) {
            (state.user(account) ?: state.register(account, password)!!).also { it.balance = balance }
        }

    // ---- driving the app (see App.kt) ----

    /** Starts the manifest's launcher activity (created, started, resumed). */
    fun launch(): Activity = App.launch(this)

    /** Launches the app and follows the screens it opens until the main screen is showing. */
    fun launchToMain(timeoutMs: Long = App.TIMEOUT): Activity = App.launchToMain(this, timeoutMs)

    /** Builds and resumes the activity [from] started last (null when it started none). */
    fun follow(from: Activity): Activity? = App.follow(this, from)

    companion object {
        /**
         * Clears what the app keeps in memory between runs of the same process (the managers' objects and
         * the app-wide view models and repositories); preferences are fresh per test already.
         */
        fun resetAppState() {
            GameConfigManager.host = null
            GameConfigManager.navGameInfoData = null
            GameConfigManager.thirdGameData = null
            AppConfigManager.setAppConfig(null)
            AppConfigManager.setAppUpdateConfigEmpty(false)
            runCatching { UserDataManager.clear() }
            UserDataManager.setLoginData(null)
            val factory = AppViewModelFactory.getInstance()
            factory.viewModelStore.clear()
            // repositories hold Retrofit services made for the previous test's backend address
            AppViewModelFactory::class.java.getDeclaredField("singletons").apply { isAccessible = true }
                .let { (it.get(factory) as MutableMap<*, *>).clear() }
        }

        val Context.prefsHost: String? get() = getSharedPreferences("host", Context.MODE_PRIVATE).getString("host_url", null)
    }
}
