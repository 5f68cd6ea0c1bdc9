/*
 * Handles a Boolean and message pair: true opens a confirmation dialog, false shows the message,
 * and either way data for the activity's ID is fetched again.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund

import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding
import wm.StringRes
import app.dialog.ConfirmDialog

internal class PairResultHandler(
    private val binding: ReliefFundBinding,
    private val activity: DranoDorActivity,
) {
    /**
     * A member extension, so it can be called only with a PairResultHandler in scope, such as
     * inside with(handler).
     */
    suspend fun (Pair<Boolean, String>).invokeWithPair() {
        if (first) {
            with(ConfirmDialog(binding.root.context)) {
                setTitle(activity.getString(StringRes.dialogTitle))
                setContent(activity.getString(StringRes.dialogMessage))
                setButtonText(activity.getString(StringRes.dialogConfirm))
                setListener(null)
                setCanceledOnTouchOutside(true)
                setCancelable(true)
                show()
            }
        } else {
            activity.showMessage(second)
        }
    activity.viewModel.fetchData(activity.activityID)
    }
}
