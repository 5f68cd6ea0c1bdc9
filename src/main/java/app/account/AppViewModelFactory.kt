package app.account

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.appearance.ThemeManager
import app.network.ServiceCreator
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import org.sytavik.wbpalmstar.uex11818.base.model.repository.AccountRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.OddsRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.TimelineRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UserRepository

/**
 * Makes the app's view models and hands each the repositories its constructor asks for. A
 * constructor parameter is filled with: the application context, a Retrofit service (an
 * interface, made by ServiceCreator) or a repository (made the same way from its own
 * constructor); each is made once and shared. It is also an app-wide ViewModelStoreOwner, for
 * view models that outlive a screen.
 */
class AppViewModelFactory private constructor() : ViewModelProvider.Factory, ViewModelStoreOwner {

    private val store = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = store

    private val singletons = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = construct(modelClass, HashSet()) as T

    /** The shared instance of a service or repository. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> provide(type: Class<T>): T = synchronized(singletons) {
        singletons[type] as T? ?: (resolve(type, HashSet()) as T).also { singletons[type] = it }
    }

    val accountRepository: AccountRepository get() = provide(AccountRepository::class.java)

    val userRepository: UserRepository get() = provide(UserRepository::class.java)

    fun provideOddsRepository(): OddsRepository = provide(OddsRepository::class.java)

    fun provideTimelineRepository(): TimelineRepository = provide(TimelineRepository::class.java)

    private fun resolve(type: Class<*>, making: MutableSet<Class<*>>): Any = when {
        type == Context::class.java -> ThemeManager.context
        type == Application::class.java -> ThemeManager.context.applicationContext
        type.isInterface -> ServiceCreator.create(type)
        else -> synchronized(singletons) { singletons[type] } ?: construct(type, making).also {
            synchronized(singletons) { singletons[type] = it }
        }
    }

    /** Calls the fullest public constructor whose parameters can all be made. */
    private fun construct(type: Class<*>, making: MutableSet<Class<*>>): Any {
        require(making.add(type)) { "Circular dependency on ${type.name}" }
        try {
            val constructors = type.constructors
                .filter { Modifier.isPublic(it.modifiers) }
                .sortedByDescending { it.parameterCount }
            var failure: Exception? = null
            for (constructor in constructors) {
                try {
                    return newInstance(constructor, making)
                } catch (e: IllegalArgumentException) {
                    failure = e
                }
            }
            throw IllegalArgumentException("Cannot create ${type.name}", failure)
        } finally {
            making.remove(type)
        }
    }

    private fun newInstance(constructor: Constructor<*>, making: MutableSet<Class<*>>): Any {
        val args = constructor.parameterTypes.map { parameter ->
            if (parameter.isPrimitive || parameter == String::class.java) {
                throw IllegalArgumentException("No value for ${parameter.name}")
            }
            resolve(parameter, making)
        }
        return constructor.newInstance(*args.toTypedArray())
    }

    companion object {
        private val factory by lazy { AppViewModelFactory() }

        @JvmStatic
        fun getInstance(): AppViewModelFactory = factory

        @JvmStatic
        fun instance(): AppViewModelFactory = factory

        @JvmStatic
        fun getOrCreate(): AppViewModelFactory = factory

        @JvmStatic
        fun get(): AppViewModelFactory = factory
    }
}
