/*
 * Runs a repeating quest check in a coroutine tied to this service's lifecycle, started either by
 * binding or by a start command. Both entry points go through startTimerSchedule, which refuses to
 * launch while a job is active, and a logout event or destruction cancels the job and clears the
 * reference.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.lifecycleScope
import bt.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import lanbezo.zywx.wbpalmstar.uex11818.data.service.BaseService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import yj.DispatcherProvider
import util.request

class MissionCheckService : BaseService() {
    private var timerJob: Job? = null
    private val binder = LocalBinder()
    private var started: Boolean = false

    private fun startTimerSchedule() {
        // onBind and onStartCommand both call here, so a running loop is kept instead of starting
        // a second one.
        if (timerJob?.isActive == true) return
        if (!AppConfigManager.isMissionCenterOpen()) {
            stopSelf()
            return
        }

        timerJob = lifecycleScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
            // Checks the quests every five minutes while a user is logged in
            while (true) {
                // While logged out, the loop re-checks once a second, so a login is picked up
                // within about a second instead of after the five-minute wait.
                if (!LoginManager.isLogin()) {
                    delay(1000)
                    continue
                }
                this@MissionCheckService.request(
                    api = { AppComponent.Companion.getInstance().questRepository().checkQuest() },
                    success = {}
                )
                // 5 * 60 * 1000 = 300000 ms, counted from when request is invoked.
                delay(5 * 60 * 1000)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        startTimerSchedule()
        return binder
    }

    inner class LocalBinder : Binder()

    override fun onDestroy() {
        super.onDestroy()
        started = false
        timerJob?.cancel()
        timerJob = null
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: LogoutEvent) {
        timerJob?.cancel()
        timerJob = null
        // Cancelling before stopSelf ends the loop even if the service outlives this call.
        stopSelf()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        super.onStartCommand(intent, flags, startId)

        // Repeat start commands return START_NOT_STICKY and leave the running job alone; only the
        // first returns START_REDELIVER_INTENT.
        if (started) {
            return START_NOT_STICKY
        }
        started = true

        startTimerSchedule()

        return START_REDELIVER_INTENT
    }

}
