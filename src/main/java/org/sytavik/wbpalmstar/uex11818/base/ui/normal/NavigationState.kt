package org.sytavik.wbpalmstar.uex11818.base.ui.normal

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

/** The page the router last sent the user to (null before the first navigation). */
object NavigationState {
    private var lastPage: NavPage? = null

    fun getLastPage(): NavPage? = lastPage

    internal fun setLastPage(page: NavPage) {
        lastPage = page
    }
}
