package app.home3

import android.app.Application

/**
 * The application base: runs the start configuration (configure(), in AppInitializer.kt) once the
 * subclass has initialized ThemeManager, before any screen starts.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        configure()
    }
}
