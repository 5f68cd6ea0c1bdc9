package viewmodel

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import app.api.ChatFollowApi
import app.api.RankingApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.chat.RankFollowInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetUserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetWinOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.RanksByUserResult
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * The rankings pages' requests: the big wins list, the chat ranking (by the chat token), following a
 * ranked user or no longer (the answer is the row's position) and a player's profile. Each result goes
 * to its own flow (Loading, then Success or Error), every one delivered once, also when the screen
 * starts collecting after the answer came.
 */
class RankingViewModel(
    private val rankingApi: RankingApi,
    private val chatFollowApi: ChatFollowApi
) : BaseViewModel() {

    private val betWins = Channel<RepoApiResult<ApiOutput<BetWinOutput>>>(Channel.UNLIMITED)
    private val rankings = Channel<RepoApiResult<List<RanksByUserResult>?>>(Channel.UNLIMITED)
    private val follows = Channel<RepoApiResult<Int?>>(Channel.UNLIMITED)
    private val unfollows = Channel<RepoApiResult<Int?>>(Channel.UNLIMITED)
    private val userInfo = Channel<RepoApiResult<BetUserInfoOutput?>>(Channel.UNLIMITED)

    fun betWinsResult(): Flow<RepoApiResult<ApiOutput<BetWinOutput>>> = betWins.receiveAsFlow()

    fun rankingsResult(): Flow<RepoApiResult<List<RanksByUserResult>?>> = rankings.receiveAsFlow()

    fun followResult(): Flow<RepoApiResult<Int?>> = follows.receiveAsFlow()

    fun unfollowResult(): Flow<RepoApiResult<Int?>> = unfollows.receiveAsFlow()

    fun getUserInfoFlow(): Flow<RepoApiResult<BetUserInfoOutput?>> = userInfo.receiveAsFlow()

    /** Sends Loading, then what block gave as a [RepoApiResult] (a thrown exception as an Error). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Channel<RepoApiResult<T>>.collectApiResult(block: suspend () -> Any?) {
        viewModelScope.launch(Dispatchers.IO) {
            send(RepoApiResult.Loading)
            send(try { toRepoApiResult(block()) as RepoApiResult<T> } catch (e: Exception) { RepoApiResult.Error(e.toErrorOutput()) })
        }
    }

    fun fetchBetWins() = betWins.collectApiResult { rankingApi.getBetWinList() }

    fun fetchRankings(token: String) = rankings.collectApiResult { chatFollowApi.getRanksByUser(token) }

    fun follow(position: Int, body: RankFollowInput) = follows.collectApiResult {
        chatFollowApi.followUser(body)
        RepoApiResult.Success(position)
    }

    fun unfollow(position: Int, body: RankFollowInput) = unfollows.collectApiResult {
        chatFollowApi.unfollowUser(body)
        RepoApiResult.Success(position)
    }

    fun loadUserInfo(userId: String) = userInfo.collectApiResult { rankingApi.getPlayerInfo(userId) }
}
