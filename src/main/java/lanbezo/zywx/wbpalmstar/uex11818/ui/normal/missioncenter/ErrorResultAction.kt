/*
 * A deferred callback that passes a failed result's dialog-closed flag to
 * RewardRecoveryActivity.onDialogCloseChanged; the result must be a Failure or the cast throws.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import viewmodel.TaskViewModel

class ErrorResultAction(
    private val activity: RewardRecoveryActivity,
    private val result: TaskViewModel.Result,
) : Function0<Unit> {

    override fun invoke() {
        RewardRecoveryActivity.onDialogCloseChanged(activity, (result as TaskViewModel.Result.Failure).isDialogClosed)
    }
}
