/*
 * Runs an Android service that polls a timeline endpoint on a java.util.Timer and dispatches each
 * successful TimelineOutput to companion flows, manager singletons and EventBus events. Each timer
 * tick only launches a coroutine in lifecycleScope, so the request and all handling run off the
 * timer thread. The companion object holds the state that bound screens read (StateFlows,
 * SharedFlows, the jackpot notice, the mission record map and the loaded odds version), and it
 * outlives any single service instance. Binding and starting both call startTimerSchedule, which
 * creates at most one timer per instance. onDestroy cancels the timer, and a LogoutEvent closes
 * the red-envelope rain and stops the service.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.lifecycleScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.UserMsgEntity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.RedEnpRainManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.gameplayMaxRewardNotices
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UserDataRepository
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.ErrorMsgEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameplayMaxRewardNoticeEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NotifyPixelVOEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.RedEnpRainEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.RefreshRechCfgEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateThirdGameStateEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus
import lanbezo.zywx.wbpalmstar.uex11818.data.service.BaseService
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager as OddsVersions
import app.appearance.ThemeManager as AppearanceManager
import yj.DispatcherProvider
import wm.StringRes
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import app.common.AppsFlyerEvents as AppsFlyerHelper
import app.common.ToastUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.asSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DiscoverOutput
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Polls the timeline every 10 s while running (the main screen starts it). It spreads each response
 * across the companion flows, the managers and the event objects, and loads the odds again when
 * their version changes.
 */
class UserMessageService : BaseService() {
    // Static properties
    companion object {
        private const val TAG = "UserMessageService"

        /**
         * Holds the last jackpot notice received. The poll replaces it only when the new value is
         * not equal to this one, so a repeated, unchanged notice starts no new jackpot emission.
         */
        var jackpotNotifyData: TimelineOutput.JackpotNotifyData? = null
            /**
             * Without this rename, the property getter and getJackpotNotifyData() below would both
             * compile to the same JVM method name and clash.
             */
            @JvmName("jackpotNotifyDataValue") get
            private set

        fun getJackpotNotifyData(): TimelineOutput.JackpotNotifyData? = jackpotNotifyData

        /**
         * A MutableSharedFlow built with no replay and no buffer makes emit suspend until every
         * current subscriber takes the value. A value emitted while nobody collects is dropped.
         */
        internal val _jackpotNotifyFlow = MutableSharedFlow<Any>()
        val jackpotNotifyFlow: SharedFlow<Any> = _jackpotNotifyFlow.asSharedFlow()

        internal val _jackpotWinnerFlow = MutableSharedFlow<Map<*, *>?>()
        val jackpotWinnerFlow: SharedFlow<Map<*, *>?> = _jackpotWinnerFlow.asSharedFlow()

        /**
         * A StateFlow keeps only the latest amount and skips repeats of an equal value. It holds
         * null whenever the poll finds no BINGOGO prize named "Jackpot".
         */
        private val _bingoLiveJackpotAmount = MutableStateFlow<String?>(null)
        val bingoLiveJackpotAmount: StateFlow<String?> = _bingoLiveJackpotAmount.asStateFlow()

        internal val _winBetStatisticNoticesFlow = MutableSharedFlow<List<TimelineOutput.WinBetStatisticNoticeData>?>()
        val winBetStatisticNoticesFlow: SharedFlow<List<TimelineOutput.WinBetStatisticNoticeData>?> =
            _winBetStatisticNoticesFlow.asSharedFlow()

        /**
         * Maps a user id to the quest ids already handled. checkMissionReward skips any quest
         * whose id is in the current user's set.
         */
        internal val userMissionNotifyRecordMap = mutableMapOf<Int, MutableSet<Long?>>()

        internal val _missionNotifyFlow = MutableSharedFlow<TimelineOutput.QuestCompleteVO>()
        val missionNotifyFlow: SharedFlow<TimelineOutput.QuestCompleteVO> = _missionNotifyFlow.asSharedFlow()

        private val _showNotifyRedPointFlow = MutableSharedFlow<Any>()
        val showNotifyRedPointFlow: SharedFlow<Any> = _showNotifyRedPointFlow.asSharedFlow()

        private val _userNoticesFlow = MutableSharedFlow<UserMsgEntity?>()
        val userNoticesFlow: SharedFlow<UserMsgEntity?> = _userNoticesFlow.asSharedFlow()

        /** The Mine tab's red dot: raised by a new notice. */
        private val _showMineRedPointFlow = MutableStateFlow(false)
        val showMineRedPointFlow: StateFlow<Boolean> = _showMineRedPointFlow.asStateFlow()

        /** One signal per change of the timeline's recharge-config time (the deposit settings changed). */
        private val _rechCfgRefreshFlow = MutableSharedFlow<String?>(extraBufferCapacity = 1)
        val rechCfgRefreshFlow: SharedFlow<String?> = _rechCfgRefreshFlow.asSharedFlow()

        /** One signal per return-event level-up message (the return event page reloads on it). */
        internal val _returnEventLevelUpFlow = MutableSharedFlow<Any>(extraBufferCapacity = 1)
        val returnEventLevelUpFlow: SharedFlow<Any> = _returnEventLevelUpFlow.asSharedFlow()

        // Red dots and counts the home screens show (home area).

        /** The promotions tab's red dot: a reward is waiting to be claimed. */
        private val _showRewardRedPointFlow = MutableStateFlow(false)
        val showRewardRedPointFlow: StateFlow<Boolean> = _showRewardRedPointFlow.asStateFlow()

        fun showRewardRedPoint(show: Boolean) {
            _showRewardRedPointFlow.value = show
        }

        /** The third-party rebate entry's red dot in the home menu. */
        private val _showThirdRebateRedPointFlow = MutableStateFlow(false)
        val showThirdRebateRedPointFlow: StateFlow<Boolean> = _showThirdRebateRedPointFlow.asStateFlow()

        fun showThirdRebateRedPoint(show: Boolean) {
            _showThirdRebateRedPointFlow.value = show
        }

        /** Asks the home menu to rebuild its entries (a switch or the login changed). */
        private val _updateMenuFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
        val updateMenuFlow: SharedFlow<Boolean> = _updateMenuFlow.asSharedFlow()

        fun updateMenu() {
            // tryEmit is used so callers need no coroutine. The value carried is always true, and
            // only the arrival matters.
            _updateMenuFlow.tryEmit(true)
        }

        /** The discovery page's counts (its entries' badges); null until first loaded. */
        private val _discoverDataFlow = MutableStateFlow<DiscoverOutput.Data?>(null)
        val discoverDataFlow: StateFlow<DiscoverOutput.Data?> = _discoverDataFlow.asStateFlow()

        fun showDiscoverData(data: DiscoverOutput.Data?) {
            _discoverDataFlow.value = data
        }

        /** The missions' rewards waiting to be claimed and their unread updates. */
        private val _missionRewardCountFlow = MutableStateFlow(0)
        val missionRewardCountFlow: StateFlow<Int> = _missionRewardCountFlow.asStateFlow()

        fun showMissionRewardCount(count: Int) {
            _missionRewardCountFlow.value = count
        }

        private val _missionUnReadCountFlow = MutableStateFlow(0)
        val missionUnReadCountFlow: StateFlow<Int> = _missionUnReadCountFlow.asStateFlow()

        fun showMissionUnReadCount(count: Int) {
            _missionUnReadCountFlow.value = count
        }

        /** The odds version last loaded into PlayManager. */
        private var oddsQuotaVersion: String? = null

        /** A failed timeline poll: a 401 (the session ended) goes out as an ErrorMsgEvent. */
        internal fun onGetUserMessageError(error: ErrorOutput) {
            Log.e(TAG, "獲取 用戶餘額與訊息 失敗!!!")

            try {
                // Only a 401 is forwarded. Every other failed poll is just logged, and the timer
                // keeps polling.
                if (error.code == 401) {
                    val errorEvent = ErrorMsgEvent().apply {
                        this.error = error
                    }
                    EventBus.getDefault().post(errorEvent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Bound clients in the same process get this service instance through
     * UserMessageBinder.service.
     */
    private val binder = UserMessageBinder()
    /**
     * A null value means no schedule exists yet. startTimerSchedule creates the timer only in that
     * state.
     */
    private var mTimer: Timer? = null
    /**
     * Holds the last recharge-config time seen by this instance. It stays null until a poll
     * carries one, and checkRechCfgRefreshTime compares against it.
     */
    private var rechCfgRefreshTime: String? = null

    // Instance properties
    var onRefreshCommissionEvent: () -> Unit = {}

    // Inner class

    inner class UserMessageBinder : Binder() {
        val service: UserMessageService get() = this@UserMessageService
    }

    // Timer task
    private val getUserMessageTask = object : TimerTask() {
        override fun run() {
            // The task runs on the Timer's own thread. getUserMessage only launches a coroutine
            // and returns, so a slow request does not delay the next tick, and two polls can
            // overlap.
            getUserMessage()
        }
    }

    // Lifecycle methods
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        // Binding also starts polling. If the service was already started, the mTimer check makes
        // this call do nothing.
        startTimerSchedule()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "==> onCreate()")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "==> onDestroy()")
        // cancel stops any further ticks. A coroutine already launched by an earlier tick is not
        // stopped by this call.
        mTimer?.cancel()
        mTimer = null
    }

    // Subscribe event
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: LogoutEvent) {
        Log.i(TAG, "==> LogoutEvent: Stop UserMessageService")
        // Stored rain info is cleared before CLOSE_RAIN is posted with null data. stopSelf then
        // ends the started state, but under Android's rules the service stays alive while clients
        // are still bound.
        RedEnpRainManager.setRedEnpRainInfoOutput(null)
        closeRedEnpRain(null)
        stopSelf()
    }

    // onStartCommand
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.i(TAG, "==> onStartCommand()")
        startTimerSchedule()
        // If the process is killed, START_REDELIVER_INTENT asks the system to restart the service
        // and deliver the last intent again.
        return START_REDELIVER_INTENT
    }

    // Private methods
    private fun getUserMessage() {
        Log.i(TAG, "==> 發送 用戶餘額與訊息 請求")
        lifecycleScope.launch(Dispatchers.IO + DispatcherProvider.get()) {
            // The flow emits the single value returned by invoking
            // UserMessageServiceGetUserMessage2. On an exception, the catch passes the collector
            // and the throwable to UserMessageServiceGetUserMessage1, and collect runs only for
            // values that are actually emitted.
            flow { emit(UserMessageServiceGetUserMessage2()()) }
                .catch { UserMessageServiceGetUserMessage1()(this, it) }
                .collect { getUserMessageOutput ->
                try {
                    // success must be exactly true. A false or null result skips all handling
                    // below, including the odds check.
                    if (getUserMessageOutput.success == true) {
                        Log.i(TAG, "獲取 用戶餘額與訊息 成功!!!")

                        getUserMessageOutput.data?.winBetStatisticNotices?.let { storeList ->
                            lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                                UserMessageServiceOnWinBetStatisticNotice211(storeList)(this)
                            }
                        }

                        getUserMessageOutput.data?.jackpotNotifyVO?.let {
                            if (it != jackpotNotifyData) {
                                jackpotNotifyData = it
                                lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                                    UserMessageServiceOnJackpotNotify21()(this)
                                }
                            }
                        }

                        // This coroutine is launched on every successful poll, whether or not a
                        // jackpot notice changed.
                        lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                            UserMessageServiceOnJackpotNotify3(getUserMessageOutput)(this)

                            // The chain takes the amount of the first BINGOGO entry whose
                            // prizeName equals "Jackpot". If any link is null, it yields null, and
                            // the StateFlow then holds null.
                            val bingogoJackpotAmount = getUserMessageOutput
                                .data
                                ?.thirdJackpot
                                ?.BINGOGO
                                ?.firstOrNull { it.prizeName == "Jackpot" }
                                ?.amount
                            _bingoLiveJackpotAmount.emit(bingogoJackpotAmount)
                        }

                        // This is local time minus server time. For example, local 1 000 500 and
                        // server 1 000 000 give 500, meaning the local clock is 500 ms ahead. A
                        // missing serverTime counts as 0, so diffTime then equals the full local
                        // time.
                        UserDataManager.diffTime = System.currentTimeMillis() -
                                (getUserMessageOutput.data?.serverTime ?: 0L)

                        UserDataManager.userInfo.let { data ->
                            val testFlag = data.testFlag
                            // Any testFlag other than 0 or 2 skips the toast, the red dots and the
                            // notice flow entirely.
                            if (testFlag == 0 || testFlag == 2) {
                                // Only the first notice of type 1 or 2 is looked at, so a poll
                                // shows one toast however many such notices it carries.
                                val commissionMsg = getUserMessageOutput.data?.userNotices?.firstOrNull {
                                    (it.msgShowType == 1 ||
                                    it.msgShowType == 2)
                                }
                                if (commissionMsg != null) {
                                    onRefreshCommissionEvent()
                                    AppearanceManager.let {
                                        ToastUtils.show(
                                            it.context,
                                            it.context.getString(StringRes.new_notice_message)
                                        )
                                    }
                                }

                                // Only notices of msgShowType 3 go to userNoticesFlow, and they
                                // are sent only inside the red-dot branch below.
                                val storeList = mutableListOf<TimelineOutput.UserNotice>()
                                getUserMessageOutput.data?.userNotices?.forEach {
                                    if (it.msgShowType == 3) {
                                        storeList.add(it)
                                    }
                                }

                                // The stored notices are only emitted together with the red point
                                getUserMessageOutput.data?.userNotices?.let {
                                    // Any notice of type 1 to 4 raises the red dots. For example,
                                    // a list holding only type-5 notices changes nothing.
                                    if (it.isNotEmpty() &&
                                        it.any { items ->
                                            when (items.msgShowType) {
                                                1 -> true
                                                2 -> true
                                                3 -> true
                                                4 -> true
                                                else -> false
                                            }
                                        }) {
                                        MessageManager.notifyRedPoint = true
                                        _showMineRedPointFlow.value = true
                                        // This emit suspends until every subscriber takes the
                                        // value. The rest of the handler waits for that, while the
                                        // notice flow emission just after it waits as well.
                                        _showNotifyRedPointFlow.emit(Any())
                                        if (storeList.isNotEmpty()) {
                                            _userNoticesFlow.emit(UserMsgEntity(data = storeList))
                                        }
                                    }
                                }
                            }
                        }

                        // The money is pushed only when it differs from UserDataManager.money.
                        // Both returned flows are started in lifecycleScope rather than collected
                        // here.
                        if (getUserMessageOutput.data?.userMoney != null &&
                            UserDataManager.money != getUserMessageOutput.data!!.userMoney
                        ) {
                            // 更新餘額並 emit
                            UserDataManager.updateMoneyFromTimeline(getUserMessageOutput.data!!.userMoney!!).launchIn(lifecycleScope)
                            UserDataManager.userMoney.launchIn(lifecycleScope)
                        }

                        val data = getUserMessageOutput.data?.betWinNotices
                        // An empty or missing list leaves the stored bet-win notices as they were.
                        if (data != null && data.isNotEmpty()) {
                            UserDataRepository.setBetWinNotice(data)
                        }

                        // This is a plain let rather than ?.let, so a null redEnpRainVO reaches
                        // the block, and the else branch below posts CLOSE_RAIN for it.
                        getUserMessageOutput.data?.redEnpRainVO.let { redEnpRainInfo ->
                            if (LoginManager.isLogin()) {
                                if (RedEnpRainManager.isNeedQueryRedEnpInfo()) {
                                    if (redEnpRainInfo != null) {
                                        RedEnpRainManager.setRedEnpRainInfoOutput(redEnpRainInfo)

                                        val startTime = redEnpRainInfo.redenpStartTime ?: 0L
                                        val endTime = redEnpRainInfo.redenpEndTime ?: 0L
                                        val currentTime = System.currentTimeMillis()
                                        // The range 1..300_000 means the start is 1 ms to 5
                                        // minutes away. For example, a start 120 000 ms ahead
                                        // shows the countdown unless one is already open. A start
                                        // 400 000 ms ahead, or a time after the end, closes the
                                        // rain. A start exactly at the current time falls to the
                                        // next branch and shows the rain.
                                        if ((startTime - currentTime) in 1..300_000) {
                                            // 開始 倒數計時器
                                            if (!RedEnpRainManager.isOpenTimer()) {
                                                showRedEnpRainTimer(redEnpRainInfo)
                                            }
                                        } else if (startTime <= currentTime && currentTime <= endTime) {
                                            // 顯示紅包雨
                                            showRedEnpRain(redEnpRainInfo)
                                        } else {
                                            // 關閉紅包雨
                                            closeRedEnpRain(redEnpRainInfo)
                                        }
                                    } else {
                                        // 關閉紅包雨
                                        closeRedEnpRain(redEnpRainInfo)
                                    }
                                }
                            }
                        }

                        // These steps run in order on the collector's coroutine. They do not wait
                        // for the coroutines launched above.
                        setGameplayMaxRewardNotices(getUserMessageOutput)
                        setGameOnlineUserCountList(getUserMessageOutput)
                        setGameFirmMainTainMap(getUserMessageOutput)
                        checkRechCfgRefreshTime(getUserMessageOutput)
                        checkPixelVO(getUserMessageOutput)
                        getUserMessageOutput.data?.let {
                            checkMissionReward(it)
                        }
                        // This runs last because it suspends for a network round trip when the
                        // version changes.
                        checkOddsQuota()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** Loads the odds and quotas again when the config's odds version is not the one loaded. */
    private suspend fun checkOddsQuota() {
        // A null oddsVersion means nothing is loaded yet.
        val version = OddsVersions.oddsVersion ?: return
        if (version == oddsQuotaVersion) return
        flow { emit(UserMessageServiceOddsQuota2(version)()) }
            .catch { UserMessageServiceOddsQuota1()(this, it) }
            .collect {
                // The version is recorded only when a value is collected. A failed request goes to
                // the catch, so the next poll tries the same version again.
                oddsQuotaVersion = version
                UserMessageServiceOddsQuota3(version)(it)
            }
    }

    private fun setGameFirmMainTainMap(getUserMessageOutput: TimelineOutput) {
        val gameFirmMainTainMap = getUserMessageOutput.data?.gameFirmMainTainMap

        if (!gameFirmMainTainMap.isNullOrEmpty()) {
            // Without third-game data, the fallback empty map makes every lookup miss, so nothing
            // is updated.
            val gameFirmMap = GameConfigManager.getThirdGameData()?.gameFirmMap ?: mutableMapOf()

            gameFirmMainTainMap.forEach { (targetGameCode, targetGameFirm) ->
                val nowGameFirm = gameFirmMap[targetGameCode]

                Log.d("setGameFirmMainTainMap", "${targetGameCode}: ${nowGameFirm?.sysOpen}, ${targetGameFirm.sysOpen}")
                // nowGameFirm is the same object held in gameFirmMap, so after run it already
                // carries the new sysOpen. The log and the event both see the updated value, and
                // one event is posted per firm that changed.
                if (nowGameFirm != null && nowGameFirm.sysOpen != targetGameFirm.sysOpen) {
                    gameFirmMap[targetGameCode]?.run {
                        sysOpen = targetGameFirm.sysOpen
                    }

                    Log.d("三方維護動態更新", "${targetGameCode}: ${nowGameFirm.sysOpen}")

                    EventBus.getDefault().post(
                        UpdateThirdGameStateEvent(nowGameFirm)
                    )
                }
            }
        }
    }

    private fun setGameOnlineUserCountList(getUserMessageOutput: TimelineOutput) {
        // A missing list is stored as an empty list, which clears the previous counts.
        val gameOnlineUserCountList = getUserMessageOutput.data?.gameOnlineUserCountList ?: arrayListOf()
        VietnamGameManager.gameOnlineUserCountList = gameOnlineUserCountList
    }

    private fun setGameplayMaxRewardNotices(getUserMessageOutput: TimelineOutput) {
        val addDataList = getUserMessageOutput.data?.maxRewardNotices
        if (!addDataList.isNullOrEmpty()) {
            // Notices are appended to the shared list and never removed here. One event is posted
            // per non-empty batch.
            gameplayMaxRewardNotices.addAll(addDataList)
            EventBus.getDefault().post(GameplayMaxRewardNoticeEvent())
        }
    }

    private fun checkRechCfgRefreshTime(getUserMessageOutput: TimelineOutput) {
        val newRechCfgRefreshTime = getUserMessageOutput.data?.rechCfgRefreshTime

        Log.d("checkRechCfgRefreshTime", "$rechCfgRefreshTime => $newRechCfgRefreshTime")
        // Here is a trace. A first value "A" is only stored, and no event is posted. A later "A"
        // does nothing. "B" stores B and posts the event and the flow signal. A later null counts
        // as a change too, so the stored value becomes null and the next "B" is stored again with
        // no event.
        if (rechCfgRefreshTime != null && rechCfgRefreshTime != newRechCfgRefreshTime) {
            rechCfgRefreshTime = newRechCfgRefreshTime
            EventBus.getDefault().post(
                RefreshRechCfgEvent()
            )
            _rechCfgRefreshFlow.tryEmit(newRechCfgRefreshTime)
        }

        if (rechCfgRefreshTime == null) {
            rechCfgRefreshTime = newRechCfgRefreshTime
        }
    }

    private fun checkPixelVO(getUserMessageOutput: TimelineOutput) {
        // The type-1 event needs a non-empty order number, but the AppsFlyer record below is made
        // even when both values are empty strings.
        if (getUserMessageOutput.data?.firstPixelVO != null) {
            val firstPixelVO = getUserMessageOutput.data?.firstPixelVO
            val firstOrderNo = firstPixelVO?.orderNo ?: ""
            val money = firstPixelVO?.money ?: ""

            if (firstOrderNo.isNotEmpty()) {
                EventBus.getDefault().post(
                    NotifyPixelVOEvent(
                        1,
                        mutableListOf(firstOrderNo)
                    )
                )
            }


            val eventValue = hashMapOf<String, String>().apply {
                put("order_no", firstOrderNo)
                put("money", money)
            }

            Log.v(
                "recordCheckPixelVOAppsFlyer - First",
                "${eventValue["order_no"]}, ${eventValue["money"]}"
            )
            AppsFlyerHelper.recordFirstPixelVO(eventValue)
        }

        if (!getUserMessageOutput.data?.pixelVOList.isNullOrEmpty()) {
            val orderList = getUserMessageOutput.data?.pixelVOList
            // A null order number becomes "", so this list is non-empty whenever pixelVOList is.
            // That means the type-2 event is always posted in this branch.
            val orderNoList = orderList?.map { it.orderNo ?: "" }?.toMutableList() ?: arrayListOf()
            if (orderNoList.isNotEmpty()) {
                EventBus.getDefault().post(
                    NotifyPixelVOEvent(
                        2,
                        orderNoList
                    )
                )
            }

            // One AppsFlyer record is made for each entry, in list order.
            orderList?.forEach { items ->
                val eventValue = hashMapOf<String, String>().apply {
                    put("order_no", items.orderNo ?: "")
                    put("money", items.money ?: "")
                }

                Log.v(
                    "recordCheckPixelVOAppsFlyer",
                    "${eventValue["order_no"]}, ${eventValue["money"]}"
                )
                AppsFlyerHelper.recordPixelVO(eventValue)
            }
        }
    }

    private fun checkMissionReward(timelineOutput: TimelineOutput.Data) {
        // Mission notices are handled only while a user is logged in.
        if (!LoginManager.isLogin()) return

        val userId = UserDataManager.getUserInfo().userId?.toInt()
        if (userId != null) {
            val filteredData = timelineOutput.questCompleteVOList?.filter { data ->
                val isDeliverStatus = data.deliverStatusEnum == DeliverStatus.CLAIMABLE ||
                        data.deliverStatusEnum == DeliverStatus.DELIVERING

                // A quest already in this user's set is skipped, so a quest is passed on again
                // only while its id is not yet recorded.
                val isRecorded = userMissionNotifyRecordMap[userId]?.contains(data.questId) == true

                !isRecorded && (isDeliverStatus == true)
            }

            if (!filteredData.isNullOrEmpty()) {
                lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                    UserMessageServiceCheckMissionReward1(userId, filteredData)(this)
                }
            }
        }
    }

    private fun startTimerSchedule() {
        if (mTimer == null) {
            mTimer = Timer().also {
                // A delay of 0 makes the first poll run at once. After that, Timer.schedule with a
                // period runs the task with a fixed 10 000 ms delay, timed from each previous run.
                it.schedule(getUserMessageTask, 0, 10000)
            }
            // Stored rain info is reset only when a new timer is created, not on later calls.
            RedEnpRainManager.setRedEnpRainInfoOutput(null)
        }
    }

    /**
     * showRedEnpRain, showRedEnpRainTimer and closeRedEnpRain differ only in the
     * RedEnpRainEvent.Type they post: RAIN, TIMER or CLOSE_RAIN. Each passes the rain data, which
     * may be null, unchanged.
     */
    private fun showRedEnpRain(redEnpRainInfoOutput: TimelineOutput.RedEnpRainData?) {
        EventBus.getDefault().post(
            RedEnpRainEvent(
                RedEnpRainEvent.Type.RAIN,
                redEnpRainInfoOutput
            )
        )
    }

    private fun showRedEnpRainTimer(redEnpRainInfoOutput: TimelineOutput.RedEnpRainData?) {
        EventBus.getDefault().post(
            RedEnpRainEvent(
                RedEnpRainEvent.Type.TIMER,
                redEnpRainInfoOutput
            )
        )
    }

    private fun closeRedEnpRain(redEnpRainInfoOutput: TimelineOutput.RedEnpRainData?) {
        EventBus.getDefault().post(
            RedEnpRainEvent(
                RedEnpRainEvent.Type.CLOSE_RAIN,
                redEnpRainInfoOutput
            )
        )
    }
}
