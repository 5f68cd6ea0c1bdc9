package app.account

import androidx.lifecycle.viewModelScope
import fx.IoDispatcher
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.model.repository.MessageRepository

/**
 * The user's messages and the discovery page's counts. refreshActivityCount() asks the server for
 * the counts and hands them to UserMessageService.discoverDataFlow (failures keep the last counts).
 */
class MessageViewModel(
    private val messageRepository: MessageRepository,
) : BaseViewModel() {

    fun refreshActivityCount() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching { messageRepository.getDiscoverCount(LOGIN_SRC_ANDROID) }.getOrNull()
            if (output?.success == true) UserMessageService.showDiscoverData(output.t)
        }
    }

    private companion object {
        const val LOGIN_SRC_ANDROID = 1
    }
}
