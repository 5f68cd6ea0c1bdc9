package app.account

import app.appearance.AppConfig
import util.JsonParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import retrofit2.Response

class TaskViewModel : BaseViewModel() {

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
            val result = if (value.isSuccessful) {
                val data = value.body()
                // A 2xx reply still maps to Error when the body is null or isSuccess() is false,
                // and the body goes along as the payload.
                if (data != null && data.isSuccess()) {
                    RepoApiResult.Success(data)
                } else {
                    val errorOutput = value.toErrorOutput()
                    RepoApiResult.Error(errorOutput, data)
                }
            } else {
                // The error body is parsed both as the error description and as the quest payload
                val errorJson = value.errorBody()?.string()
                // A missing or blank error body yields a default ErrorOutput.
                val errorOutput = errorJson?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java)
                } ?: ErrorOutput()
                // Here a missing or blank error body leaves the payload null.
                val errorBody = errorJson?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, AppConfig.gson(), QuestInfoData::class.java)
                }
                RepoApiResult.Error(errorOutput, errorBody)
            }
            // Exactly one result is emitted per upstream response, so the mapping never adds or
            // drops items.
            collector.emit(result)
        }
    }

    private class LoadingEmitter {
        suspend operator fun invoke() {
            TaskViewModel.getQuestInfoState().emit(RepoApiResult.Loading)
        }
    }

    private class SuccessEmitter(
        private val data: QuestInfoData,
        private val viewModel: TaskViewModel,
        private val animate: Boolean
    ) {
        suspend operator fun invoke() {
            // Collectors of the quest state receive Success before applyQuestInfo runs.
            TaskViewModel.getQuestInfoState().emit(RepoApiResult.Success(data))
            TaskViewModel.applyQuestInfo(viewModel, data, animate)
        }
    }

    private class DiamondFetcher(private val viewModel: TaskViewModel) {
        suspend operator fun invoke(): Any? {
            val rewardData = OnlineResourceManager.staticTaskCenter("sprite_diamond")
            return TaskViewModel.claimRewardFor(viewModel, rewardData)
        }
    }

    /**
     * Differs from DiamondFetcher only in the resource key it looks up.
     */
    private class TreasureFetcher(private val viewModel: TaskViewModel) {
        suspend operator fun invoke(): Any? {
            val rewardData = OnlineResourceManager.staticTaskCenter("sprite_treasure")
            return TaskViewModel.claimRewardFor(viewModel, rewardData)
        }
    }
}
