/*
 * Constructing an instance starts three background requests: today's settled bets, the unsettled
 * summary and the user's money. Each settle request posts a GameMenuRefreshUIEvent on the default
 * EventBus that fills only one of its two fields, so subscribers should treat a null field as not
 * updated. Failed or unsuccessful requests post a fallback value rather than nothing.
 */
package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus
import android.util.Log
import bt.AppComponent
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import kotlinx.coroutines.GlobalScope
import app.common.formatNumber
import ss.todayWin
import ss.unsettle
import kotlinx.coroutines.flow.launchIn
import yj.RequestHelper
import org.json.JSONObject
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.GameMenuRefreshUIEvent

/**
 * * 功能描述: 專門用來更新 GameMenu 上面 "所有" 數值，不局限於某一 game-tab
 */
class GameMenuRefreshEvent() {
    
    /**
     * The work starts in init and runs in GlobalScope, so it is not tied to any screen's
     * lifecycle, and the events may arrive in any order.
     */
    init {
        Log.i("MenuFragment", "GameMenuRefreshUIEvent")
        getTodaySettledList()
        unsettleSummary()
        UserDataManager.getUserMoney().launchIn(GlobalScope)
    }
    
    /**
     * * 描述: 取得 "今日已洗額度" 資料
     */
    private fun getTodaySettledList() {
        RequestHelper.request(onError = { getTodaySettledListOnError(it.toErrorOutput()) }, request = {
            return@request AppComponent.getComponent().settleService.getTodaySettledBets(JSONObject())
        }, onSuccess = {
            if (it.isSuccess) {
                Log.i("MenuFragment", "獲取 當日已結清單資料 成功!!!")
                val other = it.other
                // A null other or a null rewardRebate is stored as 0.0, and the value is cached on
                // UserDataManager before it is posted.
                UserDataManager.mTodayRewardRebate = other?.rewardRebate ?: 0.0
                // The positional argument fills todayWinMoney and leaves unsettleMoney null.
                EventBus.getDefault().post(
                    GameMenuRefreshUIEvent(
                        formatNumber(UserDataManager.mTodayRewardRebate)
                    )
                )
            } else {
                getTodaySettledListOnError(ErrorOutput(it.message, it.code))
            }
        }).launchIn(GlobalScope)
    }
    
    /**
     * * 描述: 取得 "今日已洗額度" 失敗
     */
    private fun getTodaySettledListOnError(it: ErrorOutput?) {
        // The ErrorOutput is not read; only the fallback from todayWin(0.00) is posted.
        Log.e("MenuFragment", "獲取 當日已結清單資料 失敗!!!")
        EventBus.getDefault()
            .post(GameMenuRefreshUIEvent(formatNumber(todayWin(0.00))))
    }
    
    private fun unsettleSummary() {
        RequestHelper.request(
            onError = { unsettleSummaryOnError(it.toErrorOutput()) },
            request = { return@request AppComponent.getComponent().settleService.getUnsettleSummary() },
            onSuccess = {
                if (it.success == true) {
                    Log.i("MenuFragment", "獲取 未結算統計 成功!!!")
                    // Null or empty rows give 0.00, and a null totalMoney adds nothing, so rows of
                    // 10.5, null and 4.5 sum to 15.0.
                    var totalMoney = 0.00
                    it.rows?.run {
                        forEach { item ->
                            totalMoney += item.totalMoney ?: 0.00
                        }
                    }
                    EventBus.getDefault()
                        .post(GameMenuRefreshUIEvent(unsettleMoney = formatNumber(totalMoney)))
                } else {
                    // A success of false or null takes this path.
                    unsettleSummaryOnError(it.errorOutput)
                }
            }
        ).launchIn(GlobalScope)
    }
    
    private fun unsettleSummaryOnError(it: ErrorOutput?) {
        try {
            Log.e("MenuFragment", "獲取 未結算統計 失敗!!!")
            EventBus.getDefault().post(GameMenuRefreshUIEvent(unsettleMoney = formatNumber(unsettle(0.00))))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
