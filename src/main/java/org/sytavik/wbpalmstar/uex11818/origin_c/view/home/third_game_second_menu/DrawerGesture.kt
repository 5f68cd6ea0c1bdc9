package org.sytavik.wbpalmstar.uex11818.origin_c.view.home.third_game_second_menu

import androidx.drawerlayout.widget.DrawerLayout

/** Lets the drawer open and close with an edge swipe ([enable]) or only from code. */
fun DrawerLayout.setGestureEnable(enable: Boolean) =
    setDrawerLockMode(if (enable) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
