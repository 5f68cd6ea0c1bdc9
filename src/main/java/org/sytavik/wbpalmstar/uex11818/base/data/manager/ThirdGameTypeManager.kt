package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context

/**
 * How a screen shows a category's lobbies: as a grid of icons or as a list. The choice is kept per
 * screen under the screen's key (e.g. "sp_third_game_type_home").
 */
object ThirdGameTypeManager {
    const val TYPE_GRID = 0
    const val TYPE_LIST = 1

    private const val PREFS = "third_game_type"

    fun thirdGameType(context: Context?, key: String): Int =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getInt(key, TYPE_GRID) ?: TYPE_GRID

    fun setThirdGameType(context: Context, key: String, type: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, type).apply()
    }
}
