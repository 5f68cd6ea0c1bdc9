package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.appearance.AppConfig
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager

/**
 * A loading overlay over an activity's content (a spinner that also blocks touches), and the
 * recharge entry of the home screen.
 */
object LoadingHelper {

    private const val OVERLAY_TAG = "loading_overlay"

    fun show(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.findViewWithTag<View>(OVERLAY_TAG) != null) return
        val overlay = FrameLayout(activity).apply {
            tag = OVERLAY_TAG
            isClickable = true
            addView(
                ProgressBar(activity),
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun hide(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewWithTag<View>(OVERLAY_TAG)?.let { content.removeView(it) }
    }

    /** The deposit screen; a visitor is sent to the login screen first. */
    fun showRecharge(context: Context) {
        if (!LoginManager.isLogin()) {
            NavigationHelper.openLogin(context, true)
            return
        }
        val intent = Intent(context, AppConfig.getDepositActivity())
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Deposits ask for a withdrawal account first (LoginManager.isRechargeCheckBankCard): the user's
     * details page, which goes on to the account form and from there to the deposit screen.
     */
    fun showBankCardCheck(context: Context) {
        val intent = Intent(context, lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.UserInfoSettingActivity::class.java)
            .putExtra("FROM_GLOBAL_DEPOSIT", true)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
