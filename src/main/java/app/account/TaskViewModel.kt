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
import network.ApiResponse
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

class TaskViewModel : BaseViewModel() {

    /**
     * The flow is cold, so the request runs only when the result is collected.
     */
    suspend fun JoinQuest(questInfoDetail: QuestInfoDetailData) = flow<ApiResponse<BaseResponseData>> {
        val joinQuest = taskRepository.joinQuest(mQuestId = questInfoDetail.questId)
        emit(joinQuest)
    }.joinQuestResultFlow()

    //领取所有奖励
    suspend fun claimAllTaskReward(taskRewardIds: List<Int>) = flow<ApiResponse<BaseResponseData>> {
        val claimAllReward = taskRepository.claimAllReward(taskRewardIds)
        emit(claimAllReward)
    }.claimAllTaskRewardFlow()

    inner class RefreshQuestListAction(
        private val questInfoList: QuestInfoListData,
        private val refresh: Boolean
    ) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            // A logged-out user always sees 0, whatever the server sent. A null count also becomes
            // 0.
            val rewardCount = if (LoginManager.isUserLogin) questInfoList.rewardCount?: 0 else 0
            UserMessageService.showMissionRewardCount(rewardCount)

            var unReadCount = if (LoginManager.isUserLogin) questInfoList.unReadCount?: 0 else 0
            UserMessageService.showMissionUnReadCount(unReadCount)

            val taskTypes = questInfoList.taskTypes
            // Replaces the cached types rather than appending, so a refresh never duplicates
            // entries.
            _taskTypes.clear()
            _taskTypes.addAll(taskTypes)

            // Waits for the rewards of the selected type, or of the first type when none is
            // selected, before working out visibility and emitting the refresh event. Listeners
            // therefore see the loaded rewards.
            loadRewardsForType(currentTaskType ?: taskTypes.getOrNull(0), refresh).join()

            // The task area shows only when the list is not blocked and either some type has a
            // nonzero reward count or the rewards list is non-empty. For example, types with
            // counts 0 and 2 give true, but blocked always gives false.
            val isShowTask = !questInfoList.isBlocked && ((taskTypes?.any{it.rewardCount != 0} ?: false) || !questInfoList.rewards.isNullOrEmpty())

            setRefreshing(isShowTask)
            refreshEvents.emit(Any())
        }
    }

    inner class EmitSuccessAction() : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            questInfoFlow.emit(UiState.Loading)
        }
    }

    inner class EmitErrorAction(private val output: ErrorOutput) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            // A missing message becomes an empty string, so the Fail state always has text.
            questInfoFlow.emit(UiState.Fail(output.msg ?: ""))
        }
    }

    inner class ShowErrorMessageAction(private val output: ErrorOutput) : Action {
        override suspend fun invoke(scope: CoroutineScope) {
            taskEvents.emit(output.msg ?: "")
        }
    }

    /**
         * 将参加任务的接口响应转换为 RepoApiResult
         */
        fun Flow<ApiResponse<BaseResponseData>>.joinQuestResultFlow(): Flow<RepoApiResult<BaseResponseData>> {
            return JoinQuestResultFlow(this@joinQuestResultFlow, this@TaskViewModel)
        }

        private class JoinQuestResultFlow(
            private val upstream: Flow<ApiResponse<BaseResponseData>>,
            private val viewModel: BaseViewModel
        ) : Flow<RepoApiResult<BaseResponseData>> {
            override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
                upstream.collect(JoinQuestResultCollector(collector, viewModel))
            }
        }

        private class JoinQuestResultCollector(
            private val collector: FlowCollector<RepoApiResult<BaseResponseData>>,
            private val viewModel: BaseViewModel
        ) : FlowCollector<ApiResponse<BaseResponseData>> {
            override suspend fun emit(value: ApiResponse<BaseResponseData>) {
                // An HTTP success whose body is null or reports failure still becomes an Error,
                // and the body, possibly null, is kept as its data.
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
                    // The error body is read once into this string, and both parses below reuse
                    // it. A null or blank body gives a default ErrorOutput and null data.
                    val errorBody = value.errorBody()?.string()
                    val output =
                        (if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<ErrorOutput>(
                            errorBody, AppConfig.gson(), ErrorOutput::class.java
                        )) ?: ErrorOutput()
                    val data =
                        if (errorBody.isNullOrBlank()) null else JsonParser.fromJson<JoinQuestData>(
                            errorBody, AppConfig.gson(), JoinQuestData::class.java
                        )
                    RepoApiResult.Error(output, data)
                }
                // Exactly one result is emitted for each upstream response.
                collector.emit(repoApiResult)
            }
        }

    /**
     * 将领取所有奖励的接口响应转换为 RepoApiResult
     */
    fun Flow<ApiResponse<BaseResponseData>>.claimAllTaskRewardFlow(): Flow<RepoApiResult<BaseResponseData>> {
        return ClaimAllTaskRewardFlow(this@claimAllTaskRewardFlow, this@TaskViewModel)
    }

    private class ClaimAllTaskRewardFlow(
        private val upstream: Flow<ApiResponse<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : Flow<RepoApiResult<BaseResponseData>> {
        override suspend fun collect(collector: FlowCollector<RepoApiResult<BaseResponseData>>) {
            upstream.collect(ClaimAllTaskRewardCollector(collector, viewModel))
        }
    }

    private class ClaimAllTaskRewardCollector(
        private val collector: FlowCollector<RepoApiResult<BaseResponseData>>,
        private val viewModel: BaseViewModel
    ) : FlowCollector<ApiResponse<BaseResponseData>> {
        override suspend fun emit(value: ApiResponse<BaseResponseData>) {
            // Same mapping as the join collector, except that failure bodies are parsed as
            // ClaimAllTaskRewardData.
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

    private class LoadBitmapTask(private val url: String?): Effect<Bitmap?> {
        override suspend fun invoke(scope: CoroutineScope): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // submit().get() blocks the calling thread until Glide finishes. Load and
                // interrupt failures are logged and yield null.
                bitmap = Glide.with(ThemeManager.context).asBitmap().load(url).submit().get()
            } catch (e: ExecutionException) {
                AppLogger.error("Glide Error loading image : $e")
            } catch (e: InterruptedException) {
                AppLogger.error("Glide Error loading image : $e")
            }
            return bitmap
        }
    }
}
