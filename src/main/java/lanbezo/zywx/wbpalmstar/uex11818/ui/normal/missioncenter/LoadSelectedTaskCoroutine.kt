/*
 * Finds the first selected task type and smoothly scrolls the task list to that position, doing
 * the scroll on the main thread.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import com.fuzh.vnsx3.vnsxv3.databinding.MissionCenterBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodel.MissionViewModel

private class LoadSelectedTaskCoroutine(
    private val binding: MissionCenterBinding
) {

    suspend operator fun invoke() {
        // The selection comes from MissionViewModel's task types, not from the binding.
        val selectedIndex = MissionViewModel.taskTypes().indexOfFirst { it.isSelected }
        withContext(Dispatchers.Main) {
            binding.taskList.smoothScrollToPosition(selectedIndex)
        }
    }
}
