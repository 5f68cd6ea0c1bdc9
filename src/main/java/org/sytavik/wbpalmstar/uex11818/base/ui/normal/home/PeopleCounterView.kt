/*
 * Shows the online user count in a text view, refreshed every 30 seconds while the view is
 * attached to a window. Attaching posts refreshTask, which requests the count and then reschedules
 * itself; detaching removes the pending task. Each successful reply updates the text and tells the
 * CounterListener whether there is a count to show.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import bt.AppComponent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OnlineUserOutput
import yj.RequestHelper.request as requestFlow

/**
 * 在線人數
 */
class PeopleCounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var count: Int = 0 // 最近取得的在線人數

    private val handler = Handler()
    /**
     * Runs at once on attach, then reposts itself 30 000 ms later for as long as it is not
     * removed.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            getOnlineUser()
            handler.postDelayed(this, 30_000L)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 開始定時器
        handler.post(refreshTask)
    }

    /**
     * Removing the pending task breaks the self-reposting chain, so no new requests start until
     * the view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 移除定時器
        handler.removeCallbacks(refreshTask)
    }

    private fun getOnlineUser() {
        requestFlow(
            onError = {
                Log.e("PeopleCounterView", "獲取 在線人數 失敗!!!")
            },
            request = { AppComponent.getInstance().appApi.getOnlineUser() },
            onSuccess = { data: OnlineUserOutput ->
                if (data.success == true) {
                    // A success with null t counts as zero, which hides the counter; a null
                    // data.success is handled like false.
                    val online = data.t ?: 0
                    // The text and listener are updated through post so they run on this view's UI
                    // thread.
                    post {
                    if (online > 0) {
                        count = online
                        // 顯示人數加上 0~10 的隨機值
                        setText((count + (0..10).random()).toString())
                        getListener()?.onVisibilityChanged(true)
                    } else {
                        getListener()?.onVisibilityChanged(false)
                    }
                    }
                } else {
                    Log.e("PeopleCounterView", "獲取 在線人數 失敗!!!")
                }
            },
        ).launchIn(GlobalScope)
    }

    private var listener: CounterListener? = null

    fun setListener(listener: CounterListener?) {
        this.listener = listener
    }

    fun getListener(): CounterListener? {
        return listener
    }

    /** Told whether there is a count to show (the icon beside the counter follows it). */
    fun interface CounterListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Adds no members, so any VisibilityCallback can be passed to setListener.
     */
    interface VisibilityCallback : CounterListener

    companion object
}
