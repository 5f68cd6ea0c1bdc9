package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ChatApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * The chat room's HTTP requests (the rest goes over ChatService's socket): sending a red packet
 * into a group and muting or unmuting it. Each answer is delivered once on its flow.
 */
class ChatViewModel(private val chatApi: ChatApi) : ViewModel() {

    private val addPacketState = Channel<RepoApiResult<Unit>>(Channel.UNLIMITED)
    private val muteStatusState = Channel<RepoApiResult<Unit>>(Channel.UNLIMITED)

    fun addPacketResult(): Flow<RepoApiResult<Unit>> = addPacketState.receiveAsFlow()

    fun muteStatusResult(): Flow<RepoApiResult<Unit>> = muteStatusState.receiveAsFlow()

    private fun Channel<RepoApiResult<Unit>>.request(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            send(RepoApiResult.Loading)
            send(try { block(); RepoApiResult.Success(Unit) } catch (e: Exception) { RepoApiResult.Error(e.toErrorOutput()) })
        }
    }

    fun addPacket(input: Map<String, String>) = addPacketState.request { chatApi.addGroupPacket(input) }

    fun updateMuteStatus(input: Map<String, String>) = muteStatusState.request { chatApi.updateGroupMuteStatus(input) }
}
