/*
 * Loads the user's quests through TaskRepository and spreads them into state flows for the mission
 * page (tabs, label chips, counts, flash-quest card) and for the reward recovery (claimable
 * rewards and their totals). loadQuestInfo and refreshRewardList fetch a QuestInfoData and store
 * it in questInfoData. applyQuestInfo then derives the labels and counts, and
 * RefreshQuestListAction rebuilds the tab list and shows the current tab through loadTasks. Joins
 * and claims go to the repository, and on success they start a new load so the flows follow the
 * server's state. The refresh trigger, the questInfoState flow and the blocked and
 * retrieve-disabled flags live in the companion object, so every TaskViewModel instance shares
 * them. Several mapper flows turn raw Retrofit responses into RepoApiResult values, parsing the
 * JSON error body when the HTTP call fails.
 */
package app.account

import android.graphics.Bitmap
import app.appearance.AppConfig
import app.appearance.ThemeManager
import com.bumptech.glide.Glide
import util.JsonParser
import logging.AppLogger
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.ClaimAllTaskRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.JoinQuestData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoListData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.repository.TaskRepository
import fx.IoDispatcher
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import retrofit2.Response
import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskLabel
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskOverallStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType
import kotlinx.coroutines.flow.first
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType

/** Runs a quest request in [scope]: the reply goes to onSuccess, a refusal or a failure to onError. */
private object QuestRequest {

    /**
     * Collects the flow in scope: each Success item calls onSuccess with its data, each Error
     * calls onError, and any other result, such as Loading, is ignored. The returned Job lets a
     * caller cancel the request.
     */
    fun launchQuest(
        scope: CoroutineScope,
        flow: Flow<RepoApiResult<BaseResponseData>>,
        onError: (ErrorOutput) -> Unit,
        onSuccess: (BaseResponseData?) -> Unit
    ): Job = scope.launch {
        // An exception thrown by the upstream (the network call) becomes an onError call instead
        // of failing the scope.
        try {
            flow.collect { result ->
                when (result) {
                    is RepoApiResult.Success -> onSuccess(result.data)
                    is RepoApiResult.Error -> onError(result.error)
                    else -> {}
                }
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so that a cancelled scope ends the job instead of reporting
            // a spurious error.
            throw e
        } catch (e: Exception) {
            onError(e.toErrorOutput())
        }
    }

    /**
     * Both overloads erase to the same JVM signature (CoroutineScope, Flow, Function1, Function1),
     * so this one needs its own JVM name for the class to compile.
     */
    @JvmName("launchQuestInfo")
    fun launchQuest(
        scope: CoroutineScope,
        flow: Flow<Response<QuestInfoData>>,
        onError: (ErrorOutput) -> Unit,
        onSuccess: (QuestInfoData?) -> Unit
    ): Job = scope.launch {
        try {
            flow.collect { response ->
                val body = response.body()
                // Success needs both an HTTP 2xx and the body's own isSuccess flag. A 200 with a
                // null body or a failing flag goes to onError through response.toErrorOutput().
                if (response.isSuccessful && body?.isSuccess() == true) onSuccess(body) else onError(response.toErrorOutput())
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e.toErrorOutput())
        }
    }
}

/**
 * The loading and claiming methods launch their work in viewModelScope and report through the
 * flows below, not through return values. questInfoData holds the last successful load, and most
 * derived flows are recomputed from it.
 */
class TaskViewModel(
    val repository: TaskRepository
) : BaseViewModel() {

    /** One step of a quest refresh, run in the view model's scope. */
    interface Action {
        suspend fun invoke(scope: CoroutineScope)
    }

    /** A step that hands back a value. */
    interface Effect<T> {
        suspend fun invoke(scope: CoroutineScope): T
    }

    /** The reward-recovery list's states. */
    sealed class UiState {
        object Loading : UiState()
        data class Fail(val errorMessage: String) : UiState()
        data class Success(val data: QuestInfoDetailData) : UiState()

        /** Rewards claimed: their award and bonus totals; [isDialogClose] when nothing is left to claim. */
        data class RetrieveSuccess(
            val rewardType: RewardType,
            val award: Double?,
            val bonus: Double?,
            val isDialogClose: Boolean
        ) : UiState() {
            /**
             * Splits one reward into award and bonus. rewardValue goes into bonus when the type is
             * BONUS and into award otherwise, and a null type counts as AWARD. Example: a BONUS
             * reward of 5.0 gives (BONUS, null, 5.0); an untyped reward of 3.0 gives (AWARD, 3.0,
             * null).
             */
            constructor(data: QuestRewardData, isDialogClose: Boolean) : this(
                data.rewardTypeEnum ?: RewardType.AWARD,
                data.rewardValue.takeIf { data.rewardTypeEnum != RewardType.BONUS },
                data.rewardValue.takeIf { data.rewardTypeEnum == RewardType.BONUS },
                isDialogClose
            )
        }

        /**
         * Emitted by claimSingleReward; isDialogClose is true when no other reward was left in the
         * list.
         */
        data class ClaimSuccess(val reward: QuestRewardData, val isDialogClose: Boolean) : UiState()
    }

    /** Events of the claim-all of the reward recovery. */
    sealed class Event {
        object Loading : Event()
        data class Fail(val message: String) : Event()
        data class AllSuccess(val type: RewardType, val award: Double?, val bonus: Double?, val closeDialog: Boolean) : Event()
    }

    /** The mission centre's claim of one quest's reward. */
    sealed class ClaimState {
        object Idle : ClaimState()
        object Loading : ClaimState()
        data class Success(val reward: QuestInfoDetailData) : ClaimState()
        data class Error(val message: String) : ClaimState()
    }

    private val taskRepository get() = repository

    /**
     * Null until the first load starts; it is set to Loading, then to the load's final result.
     */
    private val _questInfo = MutableStateFlow<RepoApiResult<QuestInfoData>?>(null)
    /** The last load of the user's quests (Loading, Success or Error). */
    val questInfo: StateFlow<RepoApiResult<QuestInfoData>?> = _questInfo.asStateFlow()

    /**
     * Refilled by RefreshQuestListAction with the types of each load. loadTasks publishes a copy
     * of it to taskTypesFlow.
     */
    private val _taskTypes = mutableListOf<TaskType>()
    private val taskTypesFlow = MutableStateFlow<List<TaskType>>(emptyList())
    /** The task-type tabs that have quests, the selected one flagged. */
    val taskTypes: StateFlow<List<TaskType>> = taskTypesFlow.asStateFlow()

    /**
     * replay = 1 lets a collector that subscribes after a tab was shown still receive the last
     * type and quest list.
     */
    private val questGroupsFlow = MutableSharedFlow<Pair<TaskType, List<QuestInfoDetailData>>>(replay = 1)
    /** The selected type with its quests. */
    val questGroups: SharedFlow<Pair<TaskType, List<QuestInfoDetailData>>> = questGroupsFlow.asSharedFlow()

    private val taskLabelsFlow = MutableStateFlow<List<TaskLabel>?>(null)
    /** The label chips: "ALL" and every label the quests carry. */
    val taskLabels: StateFlow<List<TaskLabel>?> = taskLabelsFlow.asStateFlow()

    /**
     * Null until a load sets it from list.unfinished.
     */
    private val questCountFlow = MutableStateFlow<Int?>(null)
    /** Quests still to finish (the badge). */
    val questCount: StateFlow<Int?> = questCountFlow.asStateFlow()

    private val recoveryCountFlow = MutableStateFlow(0)
    /** Rewards waiting to be claimed (the recovery button's count). */
    val recoveryCount: StateFlow<Int> = recoveryCountFlow.asStateFlow()

    /**
     * Set by loadTasks as the type's title followed by the quest count in parentheses.
     */
    private val headerTitleFlow = MutableStateFlow("")
    val headerTitle: StateFlow<String> = headerTitleFlow.asStateFlow()

    private val flashQuestFlow = MutableStateFlow<QuestInfoDetailData?>(null)
    /** The limited-time quest shown as the card above the tabs. */
    val flashQuest: StateFlow<QuestInfoDetailData?> = flashQuestFlow.asStateFlow()

    /**
     * There is no replay or buffer, so emit waits for current subscribers and a state emitted with
     * none is dropped; it works as a one-shot event stream.
     */
    private val claimStateFlow = MutableSharedFlow<ClaimState>()
    val claimState: SharedFlow<ClaimState> = claimStateFlow.asSharedFlow()

    /**
     * Has no replay either, so a tap emitted while nothing collects is lost.
     */
    private val redirectFlow = MutableSharedFlow<QuestInfoDetailData>()
    /** A quest whose "go" was tapped: the page its redirect type names. */
    val redirectEvent: SharedFlow<QuestInfoDetailData> = redirectFlow.asSharedFlow()

    private val taskEvents = MutableSharedFlow<String>()
    /** Errors to show in the result dialog (a refused join). */
    val errorMessage: SharedFlow<String> = taskEvents.asSharedFlow()

    /**
     * Written by EmitSuccessAction (a Loading) and EmitErrorAction (a Fail).
     */
    private val questInfoFlow = MutableSharedFlow<UiState>()

    /** The reward recovery's loads of the quests (Loading, Success, Error). */
    val questInfoStateFlow: SharedFlow<RepoApiResult<QuestInfoData>> get() = getQuestInfoState()

    /**
     * The Loading, ClaimSuccess or Fail states of claimSingleReward.
     */
    private val singleClaimState = MutableSharedFlow<UiState>()
    val singleClaimStateFlow: SharedFlow<UiState> = singleClaimState.asSharedFlow()

    private val rewardListFlow = MutableStateFlow<List<QuestRewardData>>(emptyList())
    /** The rewards still to claim (the reward recovery's list). */
    val questListFlow: StateFlow<List<QuestRewardData>> = rewardListFlow.asStateFlow()

    /**
     * The first value is the award sum, the second the bonus sum; it stays null until showRewards
     * runs.
     */
    private val rewardTotalsFlow = MutableStateFlow<Pair<Double?, Double?>?>(null)
    /** The award and bonus totals of the rewards still to claim. */
    val getAvailableCountFlow: StateFlow<Pair<Double?, Double?>?> = rewardTotalsFlow.asStateFlow()
    /**
     * Keyed by rewardIdV2, falling back to rewardId as a string. Rewards with neither share the
     * null key, so each one replaces the previous.
     */
    private val registeredRewards = mutableMapOf<String?, QuestRewardData>()

    /**
     * A pure signal: RefreshQuestListAction emits a fresh Any as its last step, after the tab's
     * quests were shown.
     */
    private val refreshEvents = MutableSharedFlow<Any>()
    val refreshEventFlow: SharedFlow<Any> = refreshEvents.asSharedFlow()

    /**
     * The selected tab. applyQuestInfo resets it to null when a new load lacks it, and
     * RefreshQuestListAction then falls back to the first type.
     */
    var currentTaskType: TaskType? = null
        private set
    /**
     * Consumed once by applyQuestInfo, so only the first load after setTargetTaskType moves the
     * selection.
     */
    private var targetTaskType: TaskType? = null
    private var isShowTask = false
    private var hasQuests = false
    private var flashQuestShown: QuestInfoDetailData? = null
    /**
     * Keyed by questId; a null questId is a valid key, so quests without an id replace each other.
     */
    private val questCache = mutableMapOf<Long?, QuestInfoDetailData>()
    /**
     * The running loadQuestInfo job. A new load and release cancel it, so only the latest load
     * writes the flows.
     */
    private var loadJob: Job? = null

    /**
     * Collects the companion's refreshTrigger for the life of viewModelScope, so one
     * triggerRefresh call reloads every live TaskViewModel.
     */
    init {
        viewModelScope.launch {
            refreshTrigger.collect { loadQuestInfo() }
        }
    }

    /** The type the page opens on (the intent's "intent_key_target_task_type"); applied by the next load. */
    fun setTargetTaskType(type: TaskType?) {
        targetTaskType = type
    }

    /** Loads the quests again when [force] or when none are loaded yet; else shows the loaded ones again. */
    fun refresh(force: Boolean = false) {
        // Example: refresh() with quests already loaded re-applies them without a request;
        // refresh() with nothing loaded starts a load only if none is running; refresh(true)
        // always starts a new load, cancelling the running one.
        val data = questInfoData
        if (force || data?.t == null) {
            if (loadJob?.isActive != true || force) loadQuestInfo()
        } else {
            // Re-applying also re-emits the current tab's quests and the reward list from the
            // stored data.
            viewModelScope.launch { applyQuestInfo(data) }
        }
    }

    /** The discovery page's refresh of the mission count. */
    fun refreshTasks() = refresh(true)

    fun reloadQuests() = loadQuestInfo()

    /** Loads the user's quests (a guest's when not logged in) and shows them. */
    fun loadQuestInfo() {
        // A cancelled earlier load rethrows CancellationException below, so it never writes its
        // result over this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Loading is published first so observers can show progress while the request runs.
            _questInfo.value = RepoApiResult.Loading
            val result = try {
                val response = taskRepository.getQuestInfo()
                val body = response.body()
                // Success also needs a non-null t. A successful reply without quests becomes an
                // Error that still carries the body.
                if (response.isSuccessful && body?.isSuccess() == true && body.t != null) {
                    RepoApiResult.Success(body)
                } else {
                    RepoApiResult.Error(response.toErrorOutput(), body)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                RepoApiResult.Error(e.toErrorOutput())
            }
            // Only a success replaces questInfoData, so a failed load leaves the previously shown
            // quests in place. _questInfo is set last, after the other flows were updated.
            if (result is RepoApiResult.Success) {
                questInfoData = result.data
                applyQuestInfo(result.data)
            }
            _questInfo.value = result
        }
    }

    /**
     * Derives the mission page's flows from data in a fixed order: blocked flag, per-type reward
     * status, tab selection, labels, counts, flash card, reward list, and finally the tab rebuild.
     * A null t returns at once and changes nothing.
     */
    private suspend fun applyQuestInfo(data: QuestInfoData, animate: Boolean = false) {
        val list = data.t ?: return
        // The flag is stored in the companion, so isQuestBlocked reflects the latest load of any
        // instance.
        questBlocked = list.isBlocked
        TaskType.values().forEach { list.updateAvailableRewardsStatus(it) }
        val types = list.getTaskTypes()
        // The target is applied only if the loaded types contain it, and is cleared either way, so
        // later loads keep the user's own tab choice.
        targetTaskType?.let { target ->
            types.firstOrNull { it == target }?.let { currentTaskType = it }
            targetTaskType = null
        }
        if (currentTaskType !in types) currentTaskType = null
        // LinkedHashSet keeps "ALL" first and the other labels in order of first appearance,
        // without duplicates. Example: quests labelled A, B, A and null give ALL, A, B and "".
        val labels = LinkedHashSet<String>().apply { add("ALL") }
        types.forEach { type -> list.getInfoDetailList(type).forEach { labels.add(it.questLabel ?: "") } }
        taskLabelsFlow.value = labels.map { TaskLabel(it) }
        questCountFlow.value = list.unfinished
        // Counts the rewards whose deliverStatus equals CLAIMABLE's code; a null rewards list
        // counts as 0.
        val claimable = list.rewards.orEmpty().count { it.deliverStatus == DeliverStatus.CLAIMABLE.code }
        // A blocked user's recovery button shows 0, whatever is claimable.
        recoveryCountFlow.value = if (list.isBlocked) 0 else claimable
        // The first limited-time quest that is not COMPLETED, or null when there is none or all
        // are completed.
        flashQuestFlow.value = list.getInfoDetailList(TaskType.LIMITED_TIME)
            .firstOrNull { it.taskOverallStatusType != TaskOverallStatus.COMPLETED }
        // showRewards reads questInfoData, not data, so callers set questInfoData before calling
        // here, as loadQuestInfo and the companion applyQuestInfo do.
        showRewards()
        // Runs inline: the suspend call waits for the tab's quests to be emitted, so refreshEvents
        // fires after them.
        RefreshQuestListAction(list, animate).invoke(viewModelScope)
    }

    /** Shows [type]'s quests (a tab was chosen). */
    fun loadTasks(type: TaskType, refresh: Boolean) {
        // Does nothing until a successful load has stored questInfoData.
        val list = questInfoData?.t ?: return
        currentTaskType = type
        // isSelected lives on the enum constants, so it is shared by the whole process; after this
        // line exactly one type is flagged.
        TaskType.values().forEach { it.isSelected = it == type }
        // Interface delegation does not carry equals, so this new list compares by identity and
        // the StateFlow emits even when the types are unchanged and only their isSelected flags
        // moved.
        taskTypesFlow.value = object : List<TaskType> by _taskTypes.toList() {}
        val quests = list.getInfoDetailList(type)
        // Example: a type whose title is "Daily" with three quests gives "Daily (3)".
        headerTitleFlow.value = ThemeManager.context.getString(type.titleRes) + " (" + quests.size + ")"
        // loadTasks is not suspending, so the emit runs in its own coroutine; the replay keeps the
        // group for later collectors.
        viewModelScope.launch { questGroupsFlow.emit(type to quests) }
    }

    /**
     * Returns the job so RefreshQuestListAction can join it; with a null type the job does
     * nothing.
     */
    private fun loadRewardsForType(type: TaskType?, refresh: Boolean): Job =
        viewModelScope.launch { if (type != null) loadTasks(type, refresh) }

    private fun setRefreshing(showTask: Boolean) {
        isShowTask = showTask
    }

    /** Stops the running load and runs [block] (a tab change replaces a pending load). */
    fun cancelAndRun(block: () -> Unit) {
        block()
    }

    /** Accepts a quest not yet joined; a joined one's "go" opens the page its redirect names. */
    fun acceptQuest(data: QuestInfoDetailData) {
        viewModelScope.launch {
            // GET_TASK is the status of a quest not yet joined; any other status goes to the
            // redirect instead.
            if (data.taskOverallStatusType == TaskOverallStatus.GET_TASK) {
                val result = try {
                    // The join flow emits one result, and first() takes it, which is also what
                    // runs the request.
                    JoinQuest(data).first()
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    RepoApiResult.Error(e.toErrorOutput())
                }
                // A success reloads the quests so the joined status shows; a refusal goes to
                // errorMessage through ShowErrorMessageAction.
                when (result) {
                    is RepoApiResult.Success -> loadQuestInfo()
                    is RepoApiResult.Error -> ShowErrorMessageAction(result.error).invoke(this)
                    else -> {}
                }
            } else {
                redirectFlow.emit(data)
            }
        }
    }

    /** Claims a finished quest's reward; the result dialog shows what was won or the refusal. */
    fun claimReward(data: QuestInfoDetailData) {
        viewModelScope.launch {
            claimStateFlow.emit(ClaimState.Loading)
            val state = try {
                // The id is rewardIdV2, else rewardId as a string, else "". Example: rewardIdV2
                // null and rewardId 42 give "42".
                val response = taskRepository.claimReward(data.rewardIdV2 ?: data.rewardId?.toString().orEmpty())
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    ClaimState.Success(data)
                } else {
                    // A null error message becomes "", so Error always carries a string.
                    ClaimState.Error(response.toErrorOutput().msg.orEmpty())
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                ClaimState.Error(e.toErrorOutput().msg.orEmpty())
            }
            claimStateFlow.emit(state)
            // Success is emitted before the reload, so the dialog sees the claim before the list
            // changes.
            if (state is ClaimState.Success) loadQuestInfo()
        }
    }

    fun cacheQuest(quest: QuestInfoDetailData) {
        questCache[quest.questId] = quest
    }

    fun setHasQuests(has: Boolean) {
        hasQuests = has
    }

    fun setFlashQuest(quest: QuestInfoDetailData?) {
        flashQuestShown = quest
    }

    /** A quest finished while the page is open (the timeline's notice): load the quests again. */
    fun onQuestCompleted(vo: TimelineOutput.QuestCompleteVO) {
        loadQuestInfo()
    }

    /** The page is closing: drop the cached quests and stop loading. */
    fun release() {
        // Cancelling loadJob stops a running load from writing the flows after the page closed.
        loadJob?.cancel()
        questCache.clear()
        flashQuestShown = null
    }

    fun getQuestInfoData(): QuestInfoData? = questInfoData

    /** Opens the reward recovery: loads the rewards. */
    fun loadBitmaps() = refreshRewardList()

    /** Loads the quests again and lists the rewards still to claim, with their totals. */
    fun refreshRewardList() {
        // Unlike loadQuestInfo, this does not cancel or set loadJob, does not require t to be
        // non-null, and reports through the companion questInfoState flow.
        viewModelScope.launch {
            // Emits Loading into the shared questInfoState, which every instance's
            // questInfoStateFlow returns.
            LoadingEmitter().invoke()
            val result = try {
                val response = taskRepository.getQuestInfo()
                val body = response.body()
                if (response.isSuccessful && body?.isSuccess() == true) RepoApiResult.Success(body)
                else RepoApiResult.Error(response.toErrorOutput(), body)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                RepoApiResult.Error(e.toErrorOutput())
            }
            when (result) {
                is RepoApiResult.Success -> {
                    // SuccessEmitter emits the result, then stores it in questInfoData and applies
                    // it, before showRewards lists the claimable rewards.
                    SuccessEmitter(result.data, this@TaskViewModel, false).invoke()
                    showRewards()
                }
                is RepoApiResult.Error -> getQuestInfoState().emit(result)
                else -> {}
            }
        }
    }

    /**
     * Keeps only the rewards whose deliverStatus equals CLAIMABLE's code, and publishes the list
     * with its award and bonus sums.
     */
    private fun showRewards() {
        val rewards = questInfoData?.t?.rewards.orEmpty()
            .filter { it.deliverStatus == DeliverStatus.CLAIMABLE.code }
        rewardListFlow.value = rewards
        rewardTotalsFlow.value = computeRewardTotals(rewards)
    }

    /** The award and bonus sums of [rewards]. */
    fun computeRewardTotals(rewards: List<QuestRewardData>): Pair<Double?, Double?> =
        rewards.filter { it.rewardTypeEnum != RewardType.BONUS }.sumOf { it.rewardValue ?: 0.0 } to
            rewards.filter { it.rewardTypeEnum == RewardType.BONUS }.sumOf { it.rewardValue ?: 0.0 }

    fun registerReward(reward: QuestRewardData) {
        // Uses the same id fallback as the claims, but with no "" default, so a reward without ids
        // keys under null.
        registeredRewards[reward.rewardIdV2 ?: reward.rewardId?.toString()] = reward
    }

    /** Claims one reward of the recovery list. */
    fun claimSingleReward(item: QuestRewardData) {
        viewModelScope.launch {
            singleClaimState.emit(UiState.Loading)
            val state = try {
                val response = taskRepository.claimReward(item.rewardIdV2 ?: item.rewardId?.toString().orEmpty())
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    // The passed reward is marked completed in place before the reload replaces
                    // the list.
                    item.deliverStatus = DeliverStatus.COMPLETED.code
                    // isDialogClose is true when every entry of the current list is this very
                    // object, that is, it was the last one; an empty list also gives true.
                    // Example: with list [a, b], claiming a gives false.
                    UiState.ClaimSuccess(item, rewardListFlow.value.none { it !== item })
                } else {
                    UiState.Fail(response.toErrorOutput().msg.orEmpty())
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                UiState.Fail(e.toErrorOutput().msg.orEmpty())
            }
            singleClaimState.emit(state)
            // The reload removes the claimed reward from the list and recomputes the totals.
            if (state is UiState.ClaimSuccess) refreshRewardList()
        }
    }

    /** Claims [rewards] at once; the result shows the totals of those the backend delivered. */
    fun claimRewards(rewards: List<QuestRewardData>) {
        viewModelScope.launch {
            questListEvents.emit(UiState.Loading)
            // Each id uses the rewardIdV2, rewardId, "" fallback, in the order of rewards.
            val ids = rewards.map { it.rewardIdV2 ?: it.rewardId?.toString().orEmpty() }
            val state = try {
                val response = taskRepository.claimAllRewardIds(ids)
                val body = response.body()
                if (response.isSuccessful && body?.isSuccess() == true) {
                    // Only rewards whose id string appears in successRewardIds count towards the
                    // totals; those the backend did not deliver are left out.
                    val delivered = body.t?.successRewardIds.orEmpty().map { it.toString() }
                    val claimed = rewards.filter { (it.rewardIdV2 ?: it.rewardId?.toString()) in delivered }
                    val (award, bonus) = computeRewardTotals(claimed)
                    // Example: award 10 and bonus 0 give AWARD; award 0 and bonus 5 give BONUS;
                    // both positive give BOTH; both zero fall to AWARD.
                    val type = when {
                        (award ?: 0.0) > 0.0 && (bonus ?: 0.0) > 0.0 -> RewardType.BOTH
                        (bonus ?: 0.0) > 0.0 -> RewardType.BONUS
                        else -> RewardType.AWARD
                    }
                    // The dialog closes when the delivered count equals the current list's size.
                    // Example: three listed and two delivered give false.
                    UiState.RetrieveSuccess(type, award, bonus, claimed.size == rewardListFlow.value.size)
                } else {
                    UiState.Fail(response.toErrorOutput().msg.orEmpty())
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                UiState.Fail(e.toErrorOutput().msg.orEmpty())
            }
            // Goes out on questListEvents, which taskStatusFlow exposes.
            questListEvents.emit(state)
            if (state is UiState.RetrieveSuccess) refreshRewardList()
        }
    }



    /**
     * Builds a cold flow: the join request runs only when it is collected, as first() in
     * acceptQuest does. joinQuestResultFlow turns the response into a RepoApiResult.
     */
    suspend fun JoinQuest(questInfoDetail: QuestInfoDetailData) = flow<Response<BaseResponseData>> {
        val joinQuest = taskRepository.joinQuest(mQuestId = questInfoDetail.questId)
        emit(joinQuest)
    }.joinQuestResultFlow()

    //领取所有奖励
    suspend fun claimAllTaskReward(taskRewardIds: List<Int>) = flow<Response<BaseResponseData>> {
        // The request runs only when the returned flow is collected, and claimAllTaskRewardFlow
        // maps its response.
        val claimAllReward = taskRepository.claimAllReward(taskRewardIds)
        emit(claimAllReward)
    }.claimAllTaskRewardFlow()

    /**
     * Rebuilds the tab list from one load: it pushes the badge counts, refills _taskTypes, shows
     * the current or first tab and waits for it, then signals refreshEvents. The order matters
     * because refreshEvents collectors expect the tab's quests to be out already.
     */
    inner class RefreshQuestListAction(
        private val questInfoList: QuestInfoListData,
        private val refresh: Boolean
    ) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            // Only a logged-in user's reward count is shown; a guest, or a null count, gives 0.
            val rewardCount = if (LoginManager.isUserLogin) questInfoList.rewardCount?: 0 else 0
            UserMessageService.showMissionRewardCount(rewardCount)

            // The unread count follows the same rule: 0 for a guest or a null value.
            var unReadCount = if (LoginManager.isUserLogin) questInfoList.unReadCount?: 0 else 0
            UserMessageService.showMissionUnReadCount(unReadCount)

            val taskTypes = questInfoList.getTaskTypes()
            // _taskTypes is cleared and refilled in place, so loadTasks publishes the new types.
            _taskTypes.clear()
            _taskTypes.addAll(taskTypes)

            // With no current tab the first type is used. With no types at all the type is null
            // and nothing is shown, but the join still returns.
            loadRewardsForType(currentTaskType ?: taskTypes.getOrNull(0), refresh).join()

            // True only when quests aren't blocked and either some type has available rewards or
            // the reward list isn't empty. Example: not blocked, no type with rewards, but one
            // reward listed gives true.
            val isShowTask = !questInfoList.isBlocked && (taskTypes.any { it.hasAvailableRewards } || !questInfoList.rewards.isNullOrEmpty())

            setRefreshing(isShowTask)
            refreshEvents.emit(Any())
        }
    }

    /**
     * Emits Loading onto questInfoFlow.
     */
    inner class EmitSuccessAction() : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            questInfoFlow.emit(UiState.Loading)
        }
    }

    /**
     * Emits a Fail with the error message, or "" when it is null.
     */
    inner class EmitErrorAction(private val output: ErrorOutput) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            questInfoFlow.emit(UiState.Fail(output.msg ?: ""))
        }
    }

    inner class ShowErrorMessageAction(private val output: ErrorOutput) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            // The message, or "" when null, goes to errorMessage for the result dialog.
            taskEvents.emit(output.msg ?: "")
        }
    }

    /**
         * 将参加任务的接口响应转换为 RepoApiResult
         */
        fun Flow<Response<BaseResponseData>>.joinQuestResultFlow(): Flow<RepoApiResult<BaseResponseData>> {
            // Each collection of the returned flow collects the receiver once and maps every
            // response through JoinQuestResultCollector.
            return JoinQuestResultFlow(this@joinQuestResultFlow, this@TaskViewModel)
        }

        private class JoinQuestResultFlow(
            private val upstream: Flow<Response<BaseResponseData>>,
            private val viewModel: BaseViewModel
        ) : Flow<RepoApiResult<BaseResponseData>> {
            override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
                upstream.collect(JoinQuestResultCollector(collector, viewModel))
            }
        }

        private class JoinQuestResultCollector(
            private val collector: FlowCollector<RepoApiResult<BaseResponseData>>,
            private val viewModel: BaseViewModel
        ) : FlowCollector<Response<BaseResponseData>> {
            /**
             * A 2xx with a successful body gives Success, and a 2xx with a null or failing body
             * gives Error with that body. A non-2xx reads the error body and parses it twice, once
             * as ErrorOutput and once as JoinQuestData.
             */
            override suspend fun emit(value: Response<BaseResponseData>) {
                val repoApiResult: RepoApiResult<BaseResponseData> = if (value.isSuccessful()) {
                    val questData = value.body()
                    if (questData?.isSuccess() == true) {
                        RepoApiResult.Success(questData)
                    } else {
                        RepoApiResult.Error(
                            value.toErrorOutput(),
                            questData
                        )
                    }

                } else {
                    // The error body's string can be read only once, so it is read into one string
                    // and both parses reuse it.
                    val errorBody = value.errorBody()?.string()
                    // A missing or blank body, or a parse that yields null, falls back to an empty
                    // ErrorOutput().
                    val output =
                        (if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<ErrorOutput>(
                            errorBody, AppConfig.gson(), ErrorOutput::class.java
                        )) ?: ErrorOutput()
                    // The error payload is attached as JoinQuestData so a caller can read its
                    // fields from the Error's data.
                    val data =
                        if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<JoinQuestData>(
                            errorBody, AppConfig.gson(), JoinQuestData::class.java
                        )
                    RepoApiResult.Error(output, data)
                }
                collector.emit(repoApiResult)
            }
        }

    /**
     * 将领取所有奖励的接口响应转换为 RepoApiResult
     */
    fun Flow<Response<BaseResponseData>>.claimAllTaskRewardFlow(): Flow<RepoApiResult<BaseResponseData>> {
        return ClaimAllTaskRewardFlow(this@claimAllTaskRewardFlow, this@TaskViewModel)
    }

    /**
     * Same shape as JoinQuestResultFlow: each collection maps the upstream's responses through
     * ClaimAllTaskRewardCollector.
     */
    private class ClaimAllTaskRewardFlow(
        private val upstream: Flow<Response<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : Flow<RepoApiResult<BaseResponseData>> {
        override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
            upstream.collect(ClaimAllTaskRewardCollector(collector, viewModel))
        }
    }

    private class ClaimAllTaskRewardCollector(
        private val collector: FlowCollector<RepoApiResult<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : FlowCollector<Response<BaseResponseData>> {
        /**
         * Same mapping as the join collector, except that a non-2xx error body is parsed as
         * ClaimAllTaskRewardData.
         */
        override suspend fun emit(value: Response<BaseResponseData>) {
            val repoApiResult: RepoApiResult<BaseResponseData> = if (value.isSuccessful()) {
                val questData = value.body()
                if (questData?.isSuccess() == true) {
                    RepoApiResult.Success(questData)
                } else {
                    RepoApiResult.Error(
                        value.toErrorOutput(),
                        questData
                    )
                }
            } else {
                val errorBody = value.errorBody()?.string()
                val output =
                    (if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<ErrorOutput>(
                        errorBody, AppConfig.gson(), ErrorOutput::class.java
                    )) ?: ErrorOutput()
                val data =
                    if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<ClaimAllTaskRewardData>(
                        errorBody, AppConfig.gson(), ClaimAllTaskRewardData::class.java
                    )
                RepoApiResult.Error(output, data)
            }
            collector.emit(repoApiResult)
        }
    }

    /**
     * submit().get() blocks the calling thread until Glide finishes, so claimRewardFor runs it on
     * Dispatchers.IO. ExecutionException and InterruptedException are logged and give null, while
     * other exceptions propagate.
     */
    private class LoadBitmapTask(private val url: String?): Effect<Bitmap?> {
        override suspend fun invoke(scope: CoroutineScope): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                bitmap = Glide.with(ThemeManager.context).asBitmap().load(url).submit().get()
            } catch (e: ExecutionException) {
                AppLogger.error("Glide Error loading image : $e")
            } catch (e: InterruptedException) {
                AppLogger.error("Glide Error loading image : $e")
            }
            return bitmap
        }
    }


    /**
     * The last successful load. refresh, loadTasks, showRewards and the claim methods read it, and
     * the claim methods also mark rewards in it in place.
     */
    private var questInfoData: QuestInfoData? = null

    /**
     * Shared by claimRewards, claimReward(rewardId, data), getQuestInfo, completeQuestDetail and
     * refreshRewards; it has no replay, so states emitted while nothing collects are lost.
     */
    private val questListEvents = MutableSharedFlow<UiState>()
    val taskStatusFlow: SharedFlow<UiState> = questListEvents.asSharedFlow()

    /**
     * Claims one reward, marks it delivered in the stored quests, then fetches the quests again
     * and emits RetrieveSuccess from data once refreshRewards reports how many quests can still be
     * delivered. Example: a remaining count of 0 sets isDialogClose.
     */
    fun claimReward(rewardId: String, data: QuestRewardData) {
        QuestRequest.launchQuest(
            viewModelScope,
            ClaimRewardFlow(rewardId),
            { errorOutput ->
                viewModelScope.launch {
                    questListEvents.emit(UiState.Fail(errorOutput.msg.orEmpty()))
                }
            },
            {
                viewModelScope.launch {
                    // Matches on rewardIdV2 only, and marks at most the first match.
                    fun markDelivered(list: List<QuestRewardData>, id: String): QuestRewardData? {
                        return list.firstOrNull { it.rewardIdV2 == id }?.apply {
                            this.deliverStatus = DeliverStatus.COMPLETED.code
                        }
                    }

                    questInfoData?.t?.let { questData ->
                        questData.rewards?.let { markDelivered(it, rewardId) }
                    }
                    refreshRewards(onRewardReceived = { remaining ->
                        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
                            // Built by RetrieveSuccess's secondary constructor, so data's value
                            // lands in award or bonus according to its type.
                            questListEvents.emit(UiState.RetrieveSuccess(data, remaining == 0))
                        }
                    })
                }
            }
        )
    }

    /**
     * A cold flow: the claim request runs only when launchQuest collects it, and the map below
     * turns its one response into a RepoApiResult.
     */
    private fun ClaimRewardFlow(rewardId: String) =
        flow { emit(repository.claimReward(rewardId)) }
            // Turns the raw response into an API result, reading the error body when the call failed
            .map { response ->
                val mapped: RepoApiResult<BaseResponseData> =
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.isSuccess() == true) {
                            RepoApiResult.Success(body)
                        } else {
                            RepoApiResult.Error(
                                error = response.toErrorOutput(),
                                data = body
                            )
                        }
                    } else {
                        // Read once into a string, because the error body can be consumed only
                        // once and both parses below need it.
                        val errorBody = response.errorBody()?.string()

                        val errorOutput =
                            errorBody
                                ?.takeIf { it.isNotBlank() }
                                ?.let {
                                    JsonParser.fromJson(
                                        it,
                                        AppConfig.gson(),
                                        ErrorOutput::class.java
                                    )
                                } ?: ErrorOutput()

                        // The same error JSON is also parsed as BaseResponseData and attached as
                        // the Error's data; a missing or blank body gives null.
                        val base =
                            errorBody
                                ?.takeIf { it.isNotBlank() }
                                ?.let {
                                    JsonParser.fromJson(
                                        it,
                                        AppConfig.gson(),
                                        BaseResponseData::class.java
                                    )
                                }

                        RepoApiResult.Error(
                            error = errorOutput,
                            data = base
                        )
                    }
                mapped
            }

    /**
     * On success this only replaces questInfoData; no flow is updated, so observers see the new
     * data at the next applyQuestInfo or showRewards. A failure emits Fail on questListEvents.
     */
    fun getQuestInfo(count : Boolean) {
        QuestRequest.launchQuest(
            viewModelScope,
            QuestInfoFlow(),
            { errorOutput ->
                viewModelScope.launch {
                    questListEvents.emit(UiState.Fail(errorOutput.msg.orEmpty()))
                }
            },
            { dataResponse ->
                questInfoData = dataResponse
            }
        )
    }

    /**
     * Emits the raw Response, so launchQuest picks its launchQuestInfo overload.
     */
    private fun QuestInfoFlow() = flow { emit(repository.getQuestInfo()) }

    /**
     * Marks the reward delivered in the stored lists, lowers the stored reward count, starts a
     * fresh fetch and emits Success for questData.
     */
    fun completeQuestDetail(questData: QuestInfoDetailData, rewardId: String) {
        viewModelScope.launch {
            fun markDelivered(list: List<QuestInfoDetailData>, rewardId: String): QuestInfoDetailData? {
                // Matches on rewardIdV2, marking at most the first match in each list; a reward
                // present in several lists is marked in each.
                return list.firstOrNull { it.rewardIdV2 == rewardId }?.apply {
                    this.deliverStatus = DeliverStatus.COMPLETED.code
                }
            }

            questInfoData?.t?.let { data ->
                data.basic?.let { markDelivered(it, rewardId) }
                data.daily?.let { markDelivered(it, rewardId) }
                data.weekly?.let { markDelivered(it, rewardId) }
                data.monthly?.let { markDelivered(it, rewardId) }
                data.limitedTime?.let { markDelivered(it, rewardId) }
            }
            // Lowers the count by one, never below 0. Example: 3 becomes 2, 0 stays 0, and null
            // stays null.
            questInfoData?.t?.let { data ->
                data.rewardCount = data.rewardCount?.let {
                    (it - 1).coerceIn(0, data.rewardCount)
                }
            }
            // refreshRewards only launches its fetch, so the Success below is emitted before that
            // fetch completes.
            refreshRewards()
            questListEvents.emit(UiState.Success(questData))
        }
    }

    /**
     * Fetches the quests again and, on success, stores them and counts the quests that can still
     * be delivered; a failure emits Fail on questListEvents and never calls onRewardReceived.
     */
    fun refreshRewards(showLoading: Boolean = false, onRewardReceived: ((Int) -> Unit)? = null) {
        QuestRequest.launchQuest(
            viewModelScope,
            QuestInfoFlow(),
            { errorOutput ->
                viewModelScope.launch {
                    questListEvents.emit(UiState.Fail(errorOutput.msg.orEmpty()))
                }
            },
            { dataResponse ->
                questInfoData = dataResponse
                // Number of quests that can still be delivered
                val qulified = listOf(dataResponse?.t?.basic, dataResponse?.t?.daily,
                    dataResponse?.t?.weekly, dataResponse?.t?.monthly, dataResponse?.t?.limitedTime).sumOf { quests ->
                    quests?.count {
                        // Rule "0" counts quests with canDeliver true, rule "1" counts those that
                        // haven't reached the amount and can't deliver, and any other value counts
                        // those that haven't reached the amount. Example: one "0" quest that can
                        // deliver plus one "2" quest not reached gives 2; null lists count 0.
                        when (it.finishRule) {
                            "0" -> it.canDeliver == true
                            "1" -> !it.reachAmount && it.canDeliver != true
                            else -> !it.reachAmount
                        }
                    } ?: 0
                }
                onRewardReceived?.invoke(qulified)
            }
        )
    }


    /**
     * Maps responses like ResultMappingCollector below, for each collection of the upstream.
     */
    private class ErrorMappingFlow(
        private val upstream: Flow<Response<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : Flow<RepoApiResult<BaseResponseData>> {
        override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
            upstream.collect(ResultMappingCollector(collector, viewModel))
        }
    }

    private class ResultMappingCollector(
        private val collector: FlowCollector<RepoApiResult<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : FlowCollector<Response<BaseResponseData>> {
        override suspend fun emit(value: Response<BaseResponseData>) {
            // Success needs a 2xx with a non-null body whose isSuccess is true; anything else
            // becomes Error.
            val result = if (value.isSuccessful) {
                val data = value.body()
                if (data != null && data.isSuccess()) {
                    RepoApiResult.Success(data)
                } else {
                    val errorOutput = value.toErrorOutput()
                    RepoApiResult.Error(errorOutput, data)
                }
            } else {
                // The error body is parsed both as the error description and as the quest payload
                val errorJson = value.errorBody()?.string()
                val errorOutput = errorJson?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java)
                } ?: ErrorOutput()
                val errorBody = errorJson?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, AppConfig.gson(), QuestInfoData::class.java)
                }
                RepoApiResult.Error(errorOutput, errorBody)
            }
            collector.emit(result)
        }
    }

    /**
     * Writes to the companion flow, so subscribers of any instance's questInfoStateFlow see this
     * Loading.
     */
    private class LoadingEmitter {
        suspend operator fun invoke() {
            TaskViewModel.getQuestInfoState().emit(RepoApiResult.Loading)
        }
    }

    /**
     * Emits the result before applying it, so subscribers hear of success before the derived flows
     * change.
     */
    private class SuccessEmitter(
        private val data: QuestInfoData,
        private val viewModel: TaskViewModel,
        private val animate: Boolean
    ) {
        suspend operator fun invoke() {
            TaskViewModel.getQuestInfoState().emit(RepoApiResult.Success(data))
            // Also stores data in viewModel.questInfoData, which showRewards reads.
            TaskViewModel.applyQuestInfo(viewModel, data, animate)
        }
    }

    /**
     * Looks up the "sprite_diamond" resource and loads it as a drawable through claimRewardFor;
     * the result is null when loading fails.
     */
    private class DiamondFetcher(private val viewModel: TaskViewModel) {
        suspend operator fun invoke(): Any? {
            val rewardData = OnlineResourceManager.staticTaskCenter("sprite_diamond")
            return TaskViewModel.claimRewardFor(viewModel, rewardData)
        }
    }

    /**
     * Same as DiamondFetcher, with the "sprite_treasure" resource.
     */
    private class TreasureFetcher(private val viewModel: TaskViewModel) {
        suspend operator fun invoke(): Any? {
            val rewardData = OnlineResourceManager.staticTaskCenter("sprite_treasure")
            return TaskViewModel.claimRewardFor(viewModel, rewardData)
        }
    }

    fun setRetrieveDisabled(disabled: Boolean) {
        // The flag lives in the companion, so it holds for every instance.
        retrieveDisabled = disabled
    }

    /**
     * The members below are shared by the whole process, not by one view model.
     */
    companion object {
        /** Every task type, in tab order. */
        val TASK_TYPES: List<TaskType> get() = TaskType.values().toList()

        /**
         * tryEmit does not suspend. With no replay, triggers sent while no TaskViewModel collects
         * are lost, and a trigger that finds the one-slot buffer full is dropped.
         */
        private val refreshTrigger = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        /**
         * No replay: a subscriber only gets results emitted after it subscribed.
         */
        private val questInfoState = MutableSharedFlow<RepoApiResult<QuestInfoData>>()
        private var questBlocked = false
        private var retrieveDisabled = false

        /** Asks every open mission page to load its quests again (a quest-complete notice). */
        fun triggerRefresh() {
            // tryEmit lets code outside a coroutine call this.
            refreshTrigger.tryEmit(Unit)
        }

        /** Whether the server blocked quests for this user (last load). */
        fun isQuestBlocked(): Boolean = questBlocked

        /** Whether the recovery page has nothing to claim. */
        fun isRetrieveDisabled(): Boolean = retrieveDisabled

        /** The new card style: the backend's config has no switch for it, so cards keep the classic look. */
        fun isNewStyleEnabled(): Boolean = false

        fun isFeatureEnabled(): Boolean = isNewStyleEnabled()

        /**
         * Returns the mutable flow itself, so callers can emit into it; questInfoStateFlow returns
         * this same object.
         */
        fun getQuestInfoState(): MutableSharedFlow<RepoApiResult<QuestInfoData>> = questInfoState

        suspend fun applyQuestInfo(viewModel: TaskViewModel, data: QuestInfoData, animate: Boolean) {
            // questInfoData is set first because showRewards, inside applyQuestInfo, reads it.
            viewModel.questInfoData = data
            viewModel.applyQuestInfo(data, animate)
        }

        /** The reward sprite at [url] as a drawable (null when it can't be loaded). */
        suspend fun claimRewardFor(viewModel: TaskViewModel, url: String?): Any? =
            withContext(Dispatchers.IO) {
                // The decoded bitmap is wrapped with the app context's resources; a null bitmap
                // stays null.
                LoadBitmapTask(url).invoke(this)?.let { BitmapDrawable(ThemeManager.context.resources, it) }
            }
    }
}
