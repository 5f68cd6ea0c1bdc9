/*
 * Wraps one AppViewModelFactory: view-model creation goes straight to it through class delegation,
 * and each service getter asks its provide for the requested class on every read, so this class
 * keeps no service of its own. The companion builds a single shared component lazily on first use.
 */
package bt

import androidx.lifecycle.ViewModelProvider
import app.account.AppViewModelFactory
import app.api.AppDataService
import app.api.BetApi
import app.api.ChatApi
import app.api.ThirdGameApi
import app.api.UserApi
import app.api.WithdrawApi
import org.sytavik.wbpalmstar.uex11818.base.model.repository.QuestRepository

/**
 * Version B's service locator: the view-model factory of the app (it makes view models the same
 * way as [AppViewModelFactory]) and the Retrofit services B's screens call directly.
 */
class AppComponent private constructor(private val factory: AppViewModelFactory) :
    ViewModelProvider.Factory by factory {

    /**
     * A getter, not a stored field; each read calls factory.provide again.
     */
    val appApi: AppDataService get() = factory.provide(AppDataService::class.java)

    val apiService: WithdrawApi get() = factory.provide(WithdrawApi::class.java)

    val settleService: BetApi get() = factory.provide(BetApi::class.java)

    /**
     * The JvmName keeps this getter from clashing with the companion's static getComponent() of
     * the same JVM signature.
     */
    @get:JvmName("componentValue")
    val component: AppComponent get() = this

    fun api(): UserApi = factory.provide(UserApi::class.java)

    fun getServerApiService(): UserApi = api()

    fun getBalanceApi(): ThirdGameApi = factory.provide(ThirdGameApi::class.java)

    fun getChatApi(): ChatApi = factory.provide(ChatApi::class.java)

    fun questRepository(): QuestRepository = factory.provide(QuestRepository::class.java)

    companion object {
        private val shared by lazy { AppComponent(AppViewModelFactory.getInstance()) }

        @get:JvmName("instanceValue")
        val instance: AppComponent get() = shared

        // Each static accessor returns the same lazily built shared component.
        @JvmStatic
        fun getInstance(): AppComponent = shared

        @JvmStatic
        fun get(): AppComponent = shared

        @JvmStatic
        fun getComponent(): AppComponent = shared

        @JvmStatic
        fun provide(): AppComponent = shared

        @JvmStatic
        fun provideFactory(): AppComponent = shared

        @JvmStatic
        fun viewModelFactory(): AppComponent = shared

        @JvmStatic
        fun getViewModelFactory(): AppComponent = shared
    }
}
