/*
 * Emits a Loading event on the view model's quest-list event stream.
 */
package app.account

class RefreshTriggerEmitter(
    private val taskViewModel: TaskViewModel
) {
    suspend fun emitRefresh() {
        taskViewModel.getQuestListEvents().emit(TaskViewModel.Event.Loading)
    }
}
