package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import java.util.Calendar

/** When the missions popup was last answered "go": it shows at most once a day after that. */
class SPPopUpMessage(context: Context) {

    private val prefs = context.getSharedPreferences("pop_up_message", Context.MODE_PRIVATE)

    fun setMissionLastTime() {
        prefs.edit().putLong(KEY_MISSION_TIME, System.currentTimeMillis()).apply()
    }

    /** True when the missions popup was already answered today. */
    fun isToday(): Boolean {
        val last = prefs.getLong(KEY_MISSION_TIME, 0L)
        if (last == 0L) return false
        val then = Calendar.getInstance().apply { timeInMillis = last }
        val now = Calendar.getInstance()
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    private companion object {
        const val KEY_MISSION_TIME = "mission_last_time"
    }
}
