package viewmodel

import android.widget.EditText
import app.account.BaseViewModel
import app.api.FeedbackApi
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserFeedbackListInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserReplyFeedbackInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.UserFeedbackWithLoadingData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackData

/**
 * The feedback screens' requests: a new feedback, the history pages, a thread and a reply to it.
 * Each result goes to its own flow (Loading, then Success or Error), every one delivered once, also
 * when the screen starts collecting after the answer came (a request made in onCreate).
 */
class FeedbackViewModel(private val feedbackApi: FeedbackApi) : BaseViewModel() {

    /** A reply's answer with the input it was typed in (cleared once it went through). */
    class FeedbackReply(val editText: EditText, val response: BaseResponseData?)

    private val listState = Channel<RepoApiResult<UserFeedbackWithLoadingData>>(Channel.UNLIMITED)
    private val detailState = Channel<RepoApiResult<UserFeedbackData?>>(Channel.UNLIMITED)
    private val replyState = Channel<RepoApiResult<FeedbackReply?>>(Channel.UNLIMITED)
    private val submitState = Channel<RepoApiResult<BaseResponseData>>(Channel.UNLIMITED)

    fun getFeedbackListResult(): Flow<RepoApiResult<UserFeedbackWithLoadingData>> = listState.receiveAsFlow()

    fun detailFlow(): Flow<RepoApiResult<UserFeedbackData?>> = detailState.receiveAsFlow()

    fun replyFlow(): Flow<RepoApiResult<FeedbackReply?>> = replyState.receiveAsFlow()

    fun submitFlow(): Flow<RepoApiResult<BaseResponseData>> = submitState.receiveAsFlow()

    /** Sends Loading, then what block gave as a [RepoApiResult] (a thrown exception as an Error). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Channel<RepoApiResult<T>>.collectApiResult(block: suspend () -> Any?) {
        viewModelScope.launch(Dispatchers.IO) {
            send(RepoApiResult.Loading)
            send(try { toRepoApiResult(block()) as RepoApiResult<T> } catch (e: Exception) { RepoApiResult.Error(e.toErrorOutput()) })
        }
    }

    /** A page of the user's feedback; isMoreLoading comes back with it (append rather than replace). */
    fun fetchFeedbackList(isMoreLoading: Boolean, input: UserFeedbackListInput) = listState.collectApiResult {
        when (val reply = toRepoApiResult(feedbackApi.listFeedback(input.toMap()))) {
            is RepoApiResult.Success -> RepoApiResult.Success(UserFeedbackWithLoadingData(isMoreLoading, reply.data as UserFeedbackData))
            else -> reply
        }
    }

    fun getFeedbackDetail(feedbackId: String) = detailState.collectApiResult {
        feedbackApi.getFeedbackDetail(feedbackId)
    }

    fun replyFeedback(editText: EditText, input: UserReplyFeedbackInput) = replyState.collectApiResult {
        RepoApiResult.Success(FeedbackReply(editText, feedbackApi.replyFeedback(input.toMap())))
    }

    /** Sends a new feedback (its type and text). */
    fun submitFeedback(input: UserReplyFeedbackInput) = submitState.collectApiResult {
        feedbackApi.saveFeedback(input.toMap())
    }
}
