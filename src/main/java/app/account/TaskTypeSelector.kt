/*
 * Switches the selected task type. Only the requested type is flagged as selected, and every type
 * is applied to the view model. It then publishes the list and the chosen type's details with the
 * refresh flag, and finally records the type as current.
 */
package app.account

import app.account.TaskViewModel.Companion.TASK_TYPES
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType

class TaskTypeSelector(
    private val taskType: TaskType?,
    private val taskViewModel: TaskViewModel,
    private val refresh: Boolean
) {
    suspend fun select() {
        val taskTypes = TASK_TYPES
        // A null or unknown type returns before any state changes.
        if (!taskTypes.contains(taskType) || taskType == null) {
            return
        }
        for (type in TASK_TYPES) {
            type.selected = type == taskType
            taskViewModel.applyTaskType(type)
        }
        taskViewModel.getRewardClaimEvents().emit(TASK_TYPES)
        taskViewModel.getRewardDetailEvents().emit(
            Triple(
                taskType,
                taskViewModel.getInfoDetailListFor(taskType),
                refresh
            )
        )
        taskViewModel.setCurrentTaskType(taskType)
    }
}
