/*
 * A deferred callback that passes a successful result's dialog-closed flag to
 * RewardRecoveryActivity.onDialogCloseChanged; the result must be a Success or the cast throws.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import viewmodel.TaskViewModel

class ThirdResultAction(
    private val activity: RewardRecoveryActivity,
    private val result: TaskViewModel.Result,
) : Function0<Unit> {

    override fun invoke() {
        RewardRecoveryActivity.onDialogCloseChanged(activity, (result as TaskViewModel.Result.Success).isDialogClosed)
    }
}
