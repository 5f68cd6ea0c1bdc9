/*
 * Emits a Fail event on the view model's quest-info event stream.
 */
package app.account

class ResetToastEmitter(
    private val taskViewModel: TaskViewModel
) {
    suspend fun emitReset() {
        taskViewModel.getQuestInfoEvents().emit(TaskViewModel.Event.Fail(""))
    }
}
