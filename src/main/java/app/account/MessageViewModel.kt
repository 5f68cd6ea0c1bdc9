/*
 * Loads, marks read and deletes the user's inbox notices, and refreshes the discovery counts. Each
 * call starts a coroutine on IoDispatcher and writes its outcome into one of three public state
 * flows, where null means the action has not run yet. The private request helper turns every
 * repository reply into Success or Error, so pages only ever see those two results, plus the
 * Loading that loadNotices sets first.
 */
package app.account

import androidx.lifecycle.viewModelScope
import fx.IoDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserNoticeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeReadOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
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
            // A thrown call becomes null here, so a failed request simply leaves the counts as
            // they were.
            val output = runCatching { messageRepository.getDiscoverCount(LOGIN_SRC_ANDROID) }.getOrNull()
            if (output?.success == true) UserMessageService.showDiscoverData(output.t)
        }
    }

    /** The inbox page: Success(append to Pair of the reply), Error with the server's message. */
    val noticeState = MutableStateFlow<RepoApiResult<Pair<Boolean, UserNoticeOutput>>?>(null)
    /**
     * Unlike noticeState, neither readState nor deleteState is set to Loading first; each changes
     * only when its request finishes.
     */
    val readState = MutableStateFlow<RepoApiResult<UserNoticeReadOutput>?>(null)
    val deleteState = MutableStateFlow<RepoApiResult<UserNoticeReadOutput>?>(null)

    fun loadNotices(append: Boolean, input: UserNoticeInput) {
        // Set before the launch, so a collector sees Loading at once, then the Success or Error
        // the coroutine writes.
        noticeState.value = RepoApiResult.Loading
        viewModelScope.launch(IoDispatcher) {
            // request returns only Success or Error, so the else branch just makes the when cover
            // every RepoApiResult.
            noticeState.value = when (val r = request { messageRepository.getNoticeList(input.toMap()) }) {
                is RepoApiResult.Success -> RepoApiResult.Success(append to r.data)
                is RepoApiResult.Error -> RepoApiResult.Error(r.error)
                else -> null
            }
        }
    }

    /** Marks the notices read on the server; the rows show read once it answers. */
    fun readNotices(items: List<UserNoticeOutput.Row>) {
        // Rows already read are dropped, and an all-read list returns without a request and
        // without touching readState.
        val unread = items.filter { !it.isRead }
        if (unread.isEmpty()) return
        viewModelScope.launch(IoDispatcher) {
            // Rows with a null id are not sent.
            val result = request { messageRepository.readNotices(unread.mapNotNull { it.id }) }
            // The caller's row objects are changed in place, so a list holding them shows them
            // read the next time it binds.
            if (result is RepoApiResult.Success) unread.forEach { it.isRead = true }
            readState.value = result
        }
    }

    fun deleteNotices(items: List<UserNoticeOutput.Row>) {
        // An empty list returns at once and leaves deleteState as it was.
        if (items.isEmpty()) return
        viewModelScope.launch(IoDispatcher) {
            deleteState.value = request { messageRepository.deleteNotices(items.mapNotNull { it.id }) }
        }
    }

    /**
     * Only success == true counts as Success; false or null gives Error with the reply's own
     * errorOutput, and a thrown exception becomes Error through toErrorOutput.
     */
    private suspend fun <T : BaseOutput> request(call: suspend () -> T): RepoApiResult<T> = try {
        val output = call()
        if (output.success == true) RepoApiResult.Success(output) else RepoApiResult.Error(output.errorOutput)
    } catch (e: Exception) {
        RepoApiResult.Error(e.toErrorOutput())
    }

    private companion object {
        /**
         * Sent as the source argument of getDiscoverCount.
         */
        const val LOGIN_SRC_ANDROID = 1
    }
}
