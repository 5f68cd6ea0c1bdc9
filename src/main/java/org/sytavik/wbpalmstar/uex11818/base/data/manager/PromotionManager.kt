/*
 * Splits the home load's activity list into recommended and other activities, and keeps the
 * mission popups and the roulette data as they are given. It also remembers in preferences the day
 * the roulette prompt was closed. The banner helpers look up a recommend banner's activity by id
 * and fall back to the banner's own texts. The roulette getters read whatever setRouletteData
 * stored last, and give empty or null until it is called. Each setter replaces its whole field, so
 * the latest load wins.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager

import android.content.Context
import android.widget.TextView
import java.util.Calendar
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.PromotionPopupsOutput

/**
 * The promotions of the last home load: the activities (recommended ones apart), the mission
 * popups and the roulette with the user's spins left.
 */
object PromotionManager {

    private const val ROULETTE_TYPE = "roulette"
    private const val KEY_ROULETTE_CLOSE_DATE = "roulette_close_date"

    var recommendedList: List<Promotion> = emptyList()
        @JvmName("recommendedListValue") get
        private set

    var generalList: List<Promotion> = emptyList()
        private set

    fun getRecommendedList(): List<Promotion> = recommendedList

    /**
     * Entries with isRecommend 1 go to recommendedList, and every other value, null included, goes
     * to generalList; a null data clears both.
     */
    fun setActivityData(data: PromotionOutput.Data?) {
        val activities = data?.activityList.orEmpty()
        recommendedList = activities.filter { it.isRecommend == 1 }
        generalList = activities.filter { it.isRecommend != 1 }
    }

    /** The recommended activity with that id. */
    fun filterRecommendedActivity(activityId: String): Promotion? = recommendedList.firstOrNull { it.activityId == activityId }

    /** The roulette's own activity, with its description. */
    val promotionRoulette: Promotion?
        @JvmName("promotionRouletteValue") get() = (recommendedList + generalList).firstOrNull { it.activityType == ROULETTE_TYPE }

    fun getPromotionRoulette(): Promotion? = promotionRoulette

    /** The activity type of a recommend banner, which picks its animation. */
    fun getMainRecommendActivityType(extra: ConfigOutput.ImageData): String =
        filterRecommendedActivity(extra.activityId.orEmpty())?.activityType ?: extra.imageText2.orEmpty()

    /** Shows a recommend banner's title: its activity's name, else the banner's own text. */
    fun setMainRecommendText(view: TextView, extra: ConfigOutput.ImageData) {
        // An id with no match, or a match whose name is null, shows imageText1 instead, or "" when
        // that is null too.
        view.text = filterRecommendedActivity(extra.activityId.orEmpty())?.activityName ?: extra.imageText1.orEmpty()
    }

    private var missionPromotions: List<PromotionPopupsOutput.Popup> = emptyList()

    fun setMissionPromotionData(data: List<PromotionPopupsOutput.Popup>?) {
        missionPromotions = data.orEmpty()
    }

    fun getMissionPromotionList(): List<PromotionPopupsOutput.Popup> = missionPromotions

    // ---- roulette ----

    var drawTimes: Long = 0
        @JvmName("drawTimesValue") get
        private set

    fun getDrawTimes(): Long = drawTimes

    /**
     * A null count means no spins left and becomes 0.
     */
    fun setDrawTimes(times: Long?) {
        drawTimes = times ?: 0
    }

    var rouletteData: RouletteOutput.Data? = null
        @JvmName("rouletteDataValue") get
        private set

    fun getRouletteData(): RouletteOutput.Data? = rouletteData

    fun setRouletteData(data: RouletteOutput.Data?) {
        rouletteData = data
    }

    /**
     * Null until roulette data is set, or when that data carries no limit.
     */
    val rewardMoneyLimit: Double? @JvmName("rewardMoneyLimitValue") get() = rouletteData?.rewardMoneyLimit

    fun getRewardMoneyLimit(): Double? = rewardMoneyLimit

    val rouletteWinningList: List<RouletteOutput.Winner>
        @JvmName("rouletteWinningListValue") get() = rouletteData?.winningList.orEmpty()

    fun getRouletteWinningList(): List<RouletteOutput.Winner> = rouletteWinningList

    /** Whether the user already closed the roulette's prompt today. */
    fun isRouletteCloseAtSameDay(context: Context): Boolean {
        // 0 is the default when nothing was saved, so it means the prompt was never closed.
        val saved = SharedPreferencesManager(context).get(KEY_ROULETTE_CLOSE_DATE, 0L)
        if (saved == 0L) return false
        val then = Calendar.getInstance().apply { timeInMillis = saved }
        val now = Calendar.getInstance()
        // Year and day-of-year are both compared, so the same date a year apart does not count.
        // Both dates use the device's default time zone. For example, a prompt closed at 23:59 and
        // checked at 00:01 the next day gives false.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Defaults to now and overwrites any earlier saved date.
     */
    fun saveRouletteCloseDate(context: Context, timeMillis: Long = System.currentTimeMillis()) {
        SharedPreferencesManager(context).put(KEY_ROULETTE_CLOSE_DATE, timeMillis)
    }
}
