/*
 * Exposes popularize invite and lower-member data to the UI as one StateFlow per kind of request,
 * filled from PopularizeInviteRepository and PopularizeLowerRepository. Each fetch or query method
 * passes its repository call to collectApiResult together with the private MutableStateFlow it
 * belongs to, and observers read the matching read-only flow. Paged queries pair the caller's
 * isRefresh flag with the page, so the flag reaches the collector together with the data it
 * belongs to. fetchUserCount differs: its result goes to a callback and is not kept in any state.
 * Both saveInvite overloads feed saveState, so save and modifyFlow report the same results.
 */
package app.account

import android.util.Log
import androidx.lifecycle.viewModelScope
import fx.CoroutineLauncher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import org.sytavik.wbpalmstar.uex11818.base.model.repository.PopularizeInviteRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.PopularizeLowerRepository
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInvitePageEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInviteSaveEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerBetListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerStatListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersAddEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserCountEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserMemberRebateEntity
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult as ApiResult
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput as ResponseSubmitInviteEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput as ResponseLowerUsersAddEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserInviteListEntity as ResponseInvitePageEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.InviteGameCate as ResponseGameCateEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.GameRebate as ResponseGameRebateEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerStatListEntity as ResponseLowerStatEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerReportListEntity as ResponseLowerReportPageEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerUsersListEntity as ResponseLowerUsersPageEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerBetListEntity as ResponseLowerBetListEntity

class PopularizeViewModel(
    private val popularizeInviteRepository: PopularizeInviteRepository,
    private val popularizeLowerRepository: PopularizeLowerRepository
) : BaseViewModel() {
    /**
     * Every state starts at null, which is the value before any result is written. Collectors of
     * the public flows must handle that null, while rebateFlow and modifyFlow drop it. Only this
     * class can write the states, because the public side is exposed through asStateFlow.
     */
    private val invitePageState = MutableStateFlow<ApiResult<Pair<Boolean, ResponseInvitePageEntity>>?>(null)
    val invitePage: StateFlow<ApiResult<Pair<Boolean, ResponseInvitePageEntity>>?> = invitePageState.asStateFlow()

    private val rebateState = MutableStateFlow<ApiResult<String>?>(null)
    val rebate: StateFlow<ApiResult<String>?> = rebateState.asStateFlow()

    private val lowerRebateState = MutableStateFlow<ApiResult<String>?>(null)
    val lowerRebate: StateFlow<ApiResult<String>?> = lowerRebateState.asStateFlow()

    private val gameCateState = MutableStateFlow<ApiResult<List<ResponseGameCateEntity>>?>(null)
    val gameCate: StateFlow<ApiResult<List<ResponseGameCateEntity>>?> = gameCateState.asStateFlow()

    private val gameRebateState = MutableStateFlow<ApiResult<List<ResponseGameRebateEntity>>?>(null)
    val gameRebate: StateFlow<ApiResult<List<ResponseGameRebateEntity>>?> = gameRebateState.asStateFlow()

    /**
     * This state is shared by both saveInvite overloads and read through both save and modifyFlow,
     * so a result from either save path appears on both flows.
     */
    private val saveState = MutableStateFlow<ApiResult<ResponseSubmitInviteEntity>?>(null)
    val save: StateFlow<ApiResult<ResponseSubmitInviteEntity>?> = saveState.asStateFlow()

    private val statState = MutableStateFlow<ApiResult<ResponseLowerStatEntity>?>(null)
    val stat: StateFlow<ApiResult<ResponseLowerStatEntity>?> = statState.asStateFlow()

    private val reportListState = MutableStateFlow<ApiResult<Pair<Boolean, ResponseLowerReportPageEntity>>?>(null)
    val reportList: StateFlow<ApiResult<Pair<Boolean, ResponseLowerReportPageEntity>>?> = reportListState.asStateFlow()

    private val usersListState = MutableStateFlow<ApiResult<Pair<Boolean, ResponseLowerUsersPageEntity>>?>(null)
    val usersList: StateFlow<ApiResult<Pair<Boolean, ResponseLowerUsersPageEntity>>?> = usersListState.asStateFlow()

    private val usersAddState = MutableStateFlow<ApiResult<ResponseLowerUsersAddEntity>?>(null)
    val usersAdd: StateFlow<ApiResult<ResponseLowerUsersAddEntity>?> = usersAddState.asStateFlow()

    private val betListState = MutableStateFlow<ApiResult<Pair<Boolean, ResponseLowerBetListEntity>>?>(null)
    val betList: StateFlow<ApiResult<Pair<Boolean, ResponseLowerBetListEntity>>?> = betListState.asStateFlow()


    /**
     * The block's Pair becomes the ApiResult payload, as betListState's type requires. isRefresh
     * is captured when the call is made, so two overlapping calls each carry their own flag. A
     * StateFlow keeps only its latest value, so a slow collector may see only the last page
     * written.
     */
    fun queryBetList(request: RequestUserLowerBetListEntity, isRefresh: Boolean) {
        collectApiResult(betListState) {
            isRefresh to popularizeLowerRepository.betList(request)
        }
    }


    fun fetchGameCate() {
        collectApiResult(gameCateState) {
            popularizeInviteRepository.gameCate()
        }
    }

    /**
     * agentId is passed through unchecked. The ids for this call and for fetchStat come from the
     * caller.
     */
    fun fetchGameRebate(agentId: Int) {
        collectApiResult(gameRebateState) {
            popularizeInviteRepository.gameRebate(agentId)
        }
    }

    /**
     * The same refresh pairing as queryBetList is used here, with invitePageState as the target.
     */
    fun queryInvitePage(request: RequestUserInvitePageEntity, isRefresh: Boolean) {
        collectApiResult(invitePageState) {
            isRefresh to popularizeInviteRepository.list(request)
        }
    }

    fun fetchLowerRebate() {
        collectApiResult(lowerRebateState) {
            popularizeInviteRepository.lowerRebate()
        }
    }

    fun fetchRebate() {
        collectApiResult(rebateState) {
            popularizeInviteRepository.rebate()
        }
    }

    fun queryReportList(request: RequestUserLowerStatListEntity, isRefresh: Boolean) {
        collectApiResult(reportListState) {
            isRefresh to popularizeLowerRepository.reportList(request)
        }
    }

    /**
     * This overload writes request as given. The userId overload sets the id on the request first
     * and then calls this one.
     */
    fun saveInvite(request: RequestUserInviteSaveEntity) {
        collectApiResult(saveState) {
            popularizeInviteRepository.save(request)
        }
    }

    fun fetchStat(agentId: Int) {
        collectApiResult(statState) {
            popularizeLowerRepository.stat(agentId)
        }
    }

    /**
     * Unlike the other methods, this one keeps no state. block is handed to onSuccess, and the
     * onError handler only writes a debug log tagged with the class name of its first argument, so
     * the caller gets no error signal.
     */
    fun fetchUserCount(block: (ResponseUserCountEntity) -> Unit) {
        CoroutineLauncher.requestFlow(onError = { com, th ->
            Log.d(com.javaClass.simpleName, "userCount error: $th")
        }, doWork = {
            popularizeLowerRepository.userCount()
        }, onSuccess = {
            block(it)
        }).launchIn(viewModelScope)
    }

    /**
     * This method does not query usersList again. A caller that wants the updated list must call
     * queryLowerUsers itself.
     */
    fun addLowerUsers(request: RequestUserLowerUsersAddEntity) {
        collectApiResult(usersAddState) {
            popularizeLowerRepository.usersAdd(request)
        }
    }

    /**
     * The same refresh pairing as queryBetList is used here, with usersListState as the target.
     */
    fun queryLowerUsers(request: RequestUserLowerUsersListEntity, isRefresh: Boolean) {
        collectApiResult(usersListState) {
            isRefresh to popularizeLowerRepository.usersList(request)
        }
    }

    /**
     * This state is kept apart from saveState, is written only by loadRebates, and is read only
     * through rebateFlow.
     */
    private val memberRebateState = MutableStateFlow<ApiResult<ResponseUserMemberRebateEntity>?>(null)

    /** A lower member's type and rebates, as loadRebates brought them. */
    fun rebateFlow(): Flow<ApiResult<ResponseUserMemberRebateEntity>> = memberRebateState.filterNotNull()

    fun loadRebates(userId: String) {
        collectApiResult(memberRebateState) {
            popularizeInviteRepository.memberRebate(userId)
        }
    }

    /** Results of saving a lower member's rebates (the same state as saveInvite's). */
    fun modifyFlow(): Flow<ApiResult<ResponseSubmitInviteEntity>> = saveState.filterNotNull()

    /** Saves the rebates and type of the lower member userId. */
    fun saveInvite(userId: String, request: RequestUserInviteSaveEntity) {
        // The caller's request object is changed in place before the shared save path runs. If the
        // caller reuses that object later, it still carries this userId.
        request.userId = userId
        saveInvite(request)
    }
}
