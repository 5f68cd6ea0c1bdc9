package org.sytavik.wbpalmstar.uex11818.base.data.enum_

import androidx.annotation.StringRes
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The entries the server may put in the bottom navigation bar (ConfigOutput.BottomNav.value).
 * A [stringResId] of 0 means the bar shows the server's entranceName instead: those entries name
 * a game, firm or outside link that only the server knows.
 */
enum class BottomNavItems(@StringRes val stringResId: Int) {
    HOME(R.string.nav_home),
    MINE(R.string.nav_mine),
    FUNDS(R.string.nav_funds),
    LOTTERY(R.string.nav_lottery),
    MINIGAME(0),
    CHAT(R.string.nav_chat),
    LIVE(0),
    SP(0),
    BINGO(0),
    PROMOTIONS(R.string.nav_promotions),
    DZ(0),
    AGENT(R.string.nav_agent),
    MARKETING(R.string.nav_marketing),
    VIP(R.string.nav_vip),
    QUEST(R.string.nav_quest),
    PRODUCT(R.string.nav_product),
    NOTICE(R.string.nav_notice),
    TG(0),
    FB(0),
    SPONSOR(R.string.nav_sponsor),
    CUSTOMER(R.string.nav_customer),
    ONSEXY(0),
    DISCOVER(R.string.nav_discover);

    companion object {
        /** The entry with exactly this name, or null. */
        fun fromName(name: String?): BottomNavItems? = values().firstOrNull { it.name == name }
    }
}
