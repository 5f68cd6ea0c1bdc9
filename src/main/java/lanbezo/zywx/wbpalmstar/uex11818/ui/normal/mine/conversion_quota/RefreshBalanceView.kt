/*
 * Compound row that triggers a balance refresh when tapped. Its host context must implement
 * OnViewInteractionListener. This is checked on attach, where the click handler and skin colours
 * are also set. A tap animates the row and runs refreshBalanceRequest through RequestHelper in
 * GlobalScope. Loading and results go to the listener, and errors appear as toasts. The running
 * job is kept so that detaching can cancel it.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.conversion_quota

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.fuzh.vnsx3.vnsxv3.databinding.RefreshBalanceBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import ss.ButtonAnimator
import yj.ColorResolver
import yj.RequestHelper

class RefreshBalanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    private val TAG = RefreshBalanceView::class.java.simpleName

    private var listener: OnViewInteractionListener? = null

    /**
     * Holds the most recent refresh; a new tap overwrites it without cancelling the earlier one.
     */
    private var refreshJob: Job? = null

    /**
     * Passing true attaches the inflated layout as a child of this view.
     */
    private val binding = RefreshBalanceBinding.inflate(LayoutInflater.from(context), this, true)

    interface OnViewInteractionListener {
        fun showLoading()
        fun hideLoading()
        fun onBalanceLoaded(data: ApiOutput<*>)
    }

    private fun bindClickListener() {
        binding.layoutRefresh.setOnClickListener(this)
    }

    private fun requestRefresh() {
        // GlobalScope is not tied to this view, so stopping the flow depends on the cancel in
        // onDetachedFromWindow. A success flag of false or null shows the response's error message
        // instead of delivering data.
        refreshJob = RequestHelper.launchRequest(
            loading = {
                listener?.showLoading()
            },
            success = {
                listener?.hideLoading()
                if (it.success == true) {
                    listener?.onBalanceLoaded(it)
                }else{
                    Toast.makeText(context, it.errorOutput.msg, Toast.LENGTH_SHORT).show()
                }
            },
            request = ::refreshBalanceRequest,
            failure = {
                listener?.hideLoading()
                Toast.makeText(context, it.toErrorOutput().msg, Toast.LENGTH_SHORT).show()
            },
        ).launchIn(GlobalScope)
    }

    /**
     * Builds a colour name such as "skinAccentBlue" without changing the case of the style. An
     * unresolved colour falls back to a filter of 0.
     */
    fun applySkin(skinStyle: String = SystemSettingsManager.getSkinStyle()) {
        ColorResolver.setTextColorByName(binding.tvPlatName, "skinAccent${skinStyle}")
        binding.ivRefresh.setColorFilter(ColorResolver.getColorByName(context, "skinAccent${skinStyle}") ?: 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A host that does not implement the listener causes a crash as soon as the view attaches.
        if (context is OnViewInteractionListener) {
            this.listener = context as OnViewInteractionListener
            bindClickListener()
            applySkin()
        } else {
            throw RuntimeException(context.toString() + " must implement OnViewInteractionListener")
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops loading and result callbacks from reaching the listener after the
        // view leaves the window.
        refreshJob?.cancel()
        refreshJob = null
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View?) {
        // Only the refresh row's id is handled, and other clicks are ignored.
        when (v?.id) {
            binding.layoutRefresh.id -> {
                ButtonAnimator.animateClick(binding.layoutRefresh)
                requestRefresh()
            }
        }
    }
}
