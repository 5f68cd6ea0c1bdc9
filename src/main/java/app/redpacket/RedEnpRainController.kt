/*
 * Turns rain events into at most one floating view over the activity's content view, plus the rain
 * dialog found by RAIN_TAG. A TIMER event puts up the start countdown, whose end calls showRain
 * directly; showRain swaps in the grab button, whose tap opens the dialog; a grab reaches
 * onGrabbed, which finishes the id, closes everything and shows the reward. The three fields are
 * shared by every path: timerView is the view on screen, shownRainId stops repeated RAIN events
 * from rebuilding the button, and finishedIds silences ids for this controller's lifetime.
 */
package app.redpacket

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.base.FloatingRainTimerView
import app.popup.RedEnvelopeDialog
import com.fuzh.vnsx3.vnsxv3.R
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.RedEnpRainEvent
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.RedEnpRainManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/**
 * Shows the red-envelope rain that the timeline announces (UserMessageService's [RedEnpRainEvent]s)
 * over [activity]: before the rain the floating countdown to its start ([RedEnpRainTimerView]),
 * during it the floating grab button with the time left ([RainTimerView]), whose tap opens the
 * rain ([RedEnpRainDialog]); the amount won shows in the red envelope dialog. A rain that the user
 * closed or grabbed shows no more.
 */
class RedEnpRainController(private val activity: FragmentActivity) {

    /**
     * show() removes the previous view before adding a new one, so a second TIMER or RAIN replaces
     * the current view rather than stacking on it.
     */
    private var timerView: FloatingRainTimerView? = null
    /**
     * Cleared by close(), so after a close a RAIN event for the same unfinished id shows the
     * button again.
     */
    private var shownRainId: Long? = null
    /**
     * Only non-null ids are added, so an event whose info has a null id never counts as finished.
     */
    private val finishedIds = mutableSetOf<Long?>()

    fun onEvent(event: RedEnpRainEvent) {
        val info = event.redEnpRainInfoOutput
        when (event.type) {
            RedEnpRainEvent.Type.TIMER -> if (info != null && info.redenpId !in finishedIds) showTimer(info)
            // Unlike TIMER, a RAIN event for the rain already on screen is ignored, so repeats do
            // not restart its button or timer.
            RedEnpRainEvent.Type.RAIN -> if (info != null && info.redenpId !in finishedIds && shownRainId != info.redenpId) showRain(info)
            RedEnpRainEvent.Type.CLOSE_TIMER_BY_USER -> {
                // Posted by the grab button's close action; finishing the id blocks both its
                // countdown and its rain from coming back.
                info?.redenpId?.let { finishedIds += it }
                close()
            }
            RedEnpRainEvent.Type.CLOSE_RAIN -> {
                // Undoes the flag set in showTimer; the id is not finished, so later events for it
                // still show.
                RedEnpRainManager.isTimerOpen = false
                close()
            }
        }
    }

    private fun showTimer(info: TimelineOutput.RedEnpRainData) {
        show(RedEnpRainTimerView(activity)).apply {
            onCountDownEnd = { showRain(info) }
            // Milliseconds until the start: a start 10 000 ms ahead gives 10 000; a null start
            // time gives a negative value.
            setTimer((info.redenpStartTime ?: 0L) - System.currentTimeMillis())
        }
        RedEnpRainManager.isTimerOpen = true
    }

    private fun showRain(info: TimelineOutput.RedEnpRainData) {
        shownRainId = info.redenpId
        // A rain that the rebuilt screen restored reports its grab here again.
        (activity.supportFragmentManager.findFragmentByTag(RAIN_TAG) as? RedEnpRainDialog)?.let { rain ->
            info.redenpId?.let { id -> rain.onGrabbed = { amount -> onGrabbed(id, amount) } }
        }
        show(RainTimerView(activity)).apply {
            onRainTimerClicked = { openRain(info) }
            // Goes through EventBus instead of calling close(), so the id is finished the same way
            // by the CLOSE_TIMER_BY_USER branch that onEvent handles.
            onClose = { EventBus.getDefault().post(RedEnpRainEvent(RedEnpRainEvent.Type.CLOSE_TIMER_BY_USER, info)) }
            onCountDownEnd = { close() }
            // Counts down to the end time; reaching zero closes the button and any open rain
            // dialog.
            setTimer((info.redenpEndTime ?: 0L) - System.currentTimeMillis())
        }
    }

    private fun <T : FloatingRainTimerView> show(view: T): T {
        removeTimer()
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        timerView = view
        return view
    }

    private fun openRain(info: TimelineOutput.RedEnpRainData) {
        // Without an id there is nothing to grab with, so no dialog opens.
        val id = info.redenpId ?: return
        val fragmentManager = activity.supportFragmentManager
        // Repeated taps while the dialog is up open no second one.
        if (fragmentManager.findFragmentByTag(RAIN_TAG) != null) return
        RedEnpRainDialog.newInstance(id).apply {
            onGrabbed = { amount -> onGrabbed(id, amount) }
        }.show(fragmentManager, RAIN_TAG)
    }

    private fun onGrabbed(id: Long, amount: Double) {
        // Finished before close(), so any event arriving afterwards for this rain is ignored.
        finishedIds += id
        close()
        val dialog = RedEnvelopeDialog()
        dialog.setName(activity.getString(R.string.red_enp_rain_name))
        dialog.setReward(amount)
        dialog.setCollected(true)
        dialog.show(activity.supportFragmentManager, RedEnvelopeDialog::class.java.simpleName)
    }

    private fun close() {
        removeTimer()
        shownRainId = null
        (activity.supportFragmentManager.findFragmentByTag(RAIN_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    private fun removeTimer() {
        timerView?.let { view ->
            view.cancelTimer()
            (view.parent as? ViewGroup)?.removeView(view)
        }
        timerView = null
    }

    private companion object {
        /**
         * The one tag that openRain, showRain and close use to find the dialog, including after
         * the screen is rebuilt.
         */
        const val RAIN_TAG = "RedEnpRainDialog"
    }
}
