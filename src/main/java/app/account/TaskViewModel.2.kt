package app.account

import androidx.lifecycle.viewModelScope
import app.appearance.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.DeliverStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.repository.TaskRepository
import fx.IoDispatcher
import util.JsonParser

class TaskViewModel(
    private val repository: TaskRepository
) : BaseViewModel() {

    /**
     * This holds the last loaded quest data. It stays null until a load succeeds, and local
     * marking does nothing while it is null.
     */
    private var questInfoData: QuestInfoData? = null

    /**
     * There is no replay, so events emitted while nothing is collecting are lost.
     */
    private val questListEvents = MutableSharedFlow<UiState>()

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
                    fun markDelivered(list: List<QuestRewardData>, id: String): QuestRewardData? {
                        return list.firstOrNull { it.rewardIdV2 == id }?.apply {
                            this.deliverStatus = DeliverStatus.COMPLETED.code
                        }
                    }

                    // The reward is marked locally before the refresh replaces the cached data
                    // with the server's copy.
                    questInfoData?.t?.let { questData ->
                        questData.rewards?.let { markDelivered(it, rewardId) }
                    }
                    refreshRewards(onRewardReceived = { remaining ->
                        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
                            // The second argument is true only when the refresh finds no quests
                            // left to count.
                            questListEvents.emit(UiState.RetrieveSuccess(data, remaining == 0))
                        }
                    })
                }
            }
        )
    }

    private fun ClaimRewardFlow(rewardId: String) =
        flow { emit(repository.claimReward(rewardId)) }
            // Turns the raw response into an API result, reading the error body when the call failed
            .map { response ->
                val mapped: RepoApiResult<BaseResponseData<*>> =
                    if (response.isSuccessful) {
                        val body = response.body()
                        // An HTTP success whose body does not report success is still an Error,
                        // and the body is kept as base.
                        if (body?.isSuccess() == true) {
                            RepoApiResult.Success(body)
                        } else {
                            RepoApiResult.Error(
                                error = response.toErrorOutput(),
                                data = body
                            )
                        }
                    } else {
                        // The error body is read into a string once and parsed twice from it,
                        // because an OkHttp response body can only be consumed once.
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

    private fun QuestInfoFlow() = flow { emit(repository.getQuestInfo()) }

    fun completeQuestDetail(questData: QuestInfoDetailData, rewardId: String) {
        viewModelScope.launch {
            // Only the first entry with a matching id in each list is marked. The same id is
            // checked in all five categories.
            fun markDelivered(list: List<QuestInfoDetailData>, rewardId: String): QuestInfoDetailData? {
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
            // Takes one off the reward count, clamped to between zero and the old count, so 3
            // becomes 2 and 0 stays 0. A null count stays null.
            questInfoData?.t?.let { data ->
                data.rewardCount = data.rewardCount?.let {
                    (it - 1).coerceIn(0, data.rewardCount)
                }
            }
            // The refresh runs on its own, so Success is emitted without waiting for the reloaded
            // data.
            refreshRewards()
            questListEvents.emit(UiState.Success(questData))
        }
    }

    fun refreshRewards(showLoading: Boolean = false, onRewardReceived: ((Int) -> Unit)? = null) {
        QuestRequest.launchQuest(
            viewModelScope,
            QuestInfoFlow(),
            {
                viewModelScope.launch {
                    questListEvents.emit(UiState.Loading)
                }
            },
            { dataResponse ->
                questInfoData = dataResponse
                // Number of quests that can still be delivered
                val qulified = listOf(dataResponse?.t?.basic, dataResponse?.t?.daily,
                    dataResponse?.t?.weekly, dataResponse?.t?.monthly, dataResponse?.t?.limitedTime).sumOf { quests ->
                    quests?.count {
                        // Rule "0" counts quests that can be delivered now, rule "1" counts quests
                        // neither reached nor deliverable, and any other rule counts quests not
                        // yet reached.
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
}
