package app.setup

/**
 * The bottom navigation bar style configure() registers (AppConfig.setNavigationStyle) and
 * BottomNavBar applies to its container.
 */
object NavigationStyles
