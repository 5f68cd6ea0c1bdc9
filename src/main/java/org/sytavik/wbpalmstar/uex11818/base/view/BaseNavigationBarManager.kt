package org.sytavik.wbpalmstar.uex11818.base.view

import android.view.View

/**
 * The main activity's bottom navigation bar. The subclass builds the items (one per entry of the
 * server's bottom-nav configuration, tagged with the entry's value) and routes their clicks; this
 * base keeps the selection on the tab the main activity shows.
 */
abstract class BaseNavigationBarManager {

    /** The tabs shown inside the main activity, with the bar item that stands for each. */
    enum class AdditionalSelectionType(val itemName: String) {
        HOME("HOME"),
        MINE("MINE"),
        FUND("FUNDS"),
        DZ_LOBBY("DZ"),
        CASINO_LOBBY("ONSEXY"),
        DISCOVERY_LOBBY("DISCOVER"),
    }

    abstract fun bindView(view: View)
    abstract fun clearItems()
    abstract fun hasItem(name: String): Boolean
    abstract fun deselectAll()
    abstract fun selectItem(name: String)
    abstract fun setQuestRedDot(subtle: Boolean)
    abstract fun setMineRedDot(show: Boolean)
    abstract fun setNoticeRedDot(subtle: Boolean)
    abstract fun setProductRedDot(subtle: Boolean)
    abstract fun setPromotionRedDot(subtle: Boolean)
    abstract fun setDiscoverBadge(count: Int)
    abstract fun setChatUnreadCount(count: Int)
    abstract fun onNavClick(view: View)

    /** Marks [type]'s item as the only selected one; none is marked when the bar lacks it. */
    fun setAdditionalSelection(type: AdditionalSelectionType) {
        deselectAll()
        if (hasItem(type.itemName)) selectItem(type.itemName)
    }

    /** The unread chat count from ChatUnreadCountEvent. */
    fun setChatBadge(count: Int) = setChatUnreadCount(count)
}
