/*
 * Gives screen ViewModels helpers for running Retrofit calls and handing their outcome back to the
 * caller. The do*Fun and doCallBack/doNetwork methods run the request in a fresh IO-dispatcher
 * scope and return its body. The collectApiResult overloads launch in viewModelScope and emit
 * results to a shared flow the screen collects. The next extensions collect a request Flow and
 * route each value to success or failure callbacks, using failureOf to decide. The only field,
 * job, is cancelled in onCleared.
 */
package app.account

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import app.appearance.ThemeManager as AppearanceManager
import yj.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.viewModelScope
import network.NetworkUtils
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import okhttp3.ResponseBody
import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.Response

open class BaseViewModel : ViewModel() {

    /**
     * Cancelled in onCleared, so a coroutine stored here stops when this ViewModel is cleared.
     */
    var job: Job? = null

    /**
     * Thrown by doNetwork and doCallBack before the request when NetworkUtils reports no network;
     * doOnException tells it apart from other failures.
     */
    class DoNoConnectException : Exception()

    /**
     * 异步请求，主要做网络请求，在子线程执行
     */
    suspend inline fun <reified T : BaseResponseData> doNetwork(
        context: Context = AppearanceManager.context,
        showErrorToast: Boolean = true,
        crossinline function: suspend () -> Response<T>
    ): T? {
        /**
         * Stays null when any exception is caught, so the caller sees the same null for a failure
         * as for an empty body.
         */
        var result: T? = null
        try {
            // The check comes first, so function is not invoked at all while offline.
            if (!NetworkUtils.isNetworkAvailable()) throw DoNoConnectException()
            // The async runs in a new scope, not the caller's, so cancelling the caller ends only
            // the await and not the request.
            result = CoroutineScope(Dispatchers.IO).async {
                val result = function.invoke()
                @Suppress("INACCESSIBLE_TYPE")
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    result.body()
                }
            }.await()
        } catch (e: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of being reported as a request
            // error.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // With showErrorToast false the exception is only printed and null is returned.
            if (showErrorToast) {
                Log.d("BaseViewModel", "doNetwork: " + T::class.java.name)
                doOnException(context, e)
            }
        }
        return result
    }

    /**
     * Like doNetwork, but with no network check and no catch, so every exception from function
     * reaches the caller.
     */
    suspend inline fun <reified T : BaseResponseData> doApiFun(
        crossinline function: suspend () -> Response<T>
    ): T? {
        return CoroutineScope(Dispatchers.IO).async {
            val result = function.invoke()
            @Suppress("INACCESSIBLE_TYPE")
            withContext(Dispatchers.Main + DispatcherProvider.get()) {
                result.body()
            }
        }.await()
    }

    /**
     * 不用写UI case判断 直接回调你需要的结果
     */
    suspend inline fun <reified T : Any> doCallBack(
        context: Context = AppearanceManager.context,
        showErrorToast: Boolean = true,
        crossinline function: suspend () -> Response<T>
    ): T? {
        // Same flow as doNetwork, but T may be any non-null type, not only BaseResponseData.
        var result: T? = null
        try {
            if (!NetworkUtils.isNetworkAvailable()) throw DoNoConnectException()
            result = CoroutineScope(Dispatchers.IO).async {
                val result = function.invoke()
                @Suppress("INACCESSIBLE_TYPE")
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    result.body()
                }
            }.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            if (showErrorToast) {
                Log.d("BaseViewModel", "doCallBack: " + T::class.java.name)
                doOnException(context, e)
            }
        }
        return result
    }

    // 异常分开处理
    fun doOnException(context: Context, exception: Exception) {
        // Only the no-network case is logged; other exceptions and the context are not used here.
        if (exception is DoNoConnectException) {
            Log.d("BaseViewModel", "doOnException: DoNoConnectException")
        }
    }

    /**
     * 在子线程执行请求，在主线程取出响应体
     */
    suspend inline fun <reified T> doCallFun(crossinline function: suspend () -> Response<T>): T? =
        CoroutineScope(Dispatchers.IO).async {
            // No catch here, so request and body errors propagate from await.
            val result = function.invoke()
            @Suppress("INACCESSIBLE_TYPE")
            withContext(Dispatchers.Main + DispatcherProvider.get()) {
                result.body()
            }
        }.await()

    /**
     * 获取错误Error中的code和msg
     */
    fun getErrorCodeAndMsg(errorBody: ResponseBody?, queryMsg: String?, queryCode: Int?): Pair<String, Int> {
        // The query values are fallbacks, kept only when reading or parsing the error body throws.
        var msg = queryMsg
        var code = queryCode

        try {
            // string() consumes the OkHttp body, so it can be read only once.
            val jsonObject = JSONObject(errorBody?.string())
            // optString and optInt give "" and 0 for missing keys, so parsed JSON always overrides
            // the fallbacks; for example {"msg":"x"} yields ("x", 0) even when queryCode is 5.
            msg = jsonObject.optString("msg")
            code = jsonObject.optInt("code")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null msg becomes "" and a null code becomes 0.
        return Pair(msg.orEmpty(), code ?: 0)
    }

    // ---- requests whose outcome goes to a flow that the screen collects ----

    /**
     * What a request gave, as a [RepoApiResult]: a Retrofit response or a reply with a
     * success flag becomes Success only when it succeeded (Error keeps the reply), any other value
     * is a Success, and a thrown exception is an Error.
     */
    fun toRepoApiResult(value: Any?): RepoApiResult<Any?> = when (value) {
        is RepoApiResult<*> -> value
        is Response<*> -> if (value.isSuccessful) toRepoApiResult(value.body()) else RepoApiResult.Error(value.toErrorOutput())
        is BaseResponseData -> if (value.isSuccess) RepoApiResult.Success(value) else RepoApiResult.Error(value.errorOutput, value)
        is BaseOutput -> if (value.success == true) RepoApiResult.Success(value) else RepoApiResult.Error(value.errorOutput, value)
        // A successful Response whose body is null recurses to here, so it becomes an Error with a
        // default ErrorOutput.
        null -> RepoApiResult.Error(ErrorOutput())
        else -> RepoApiResult.Success(value)
    }

    private fun launchResult(state: MutableSharedFlow<Any?>, loading: MutableStateFlow<Boolean>?, block: suspend () -> Any?) {
        // Runs on IO; the emits suspend while a shared flow with no spare buffer waits on its
        // collectors.
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is emitted before block runs, so the screen can show progress before any
            // result arrives.
            state.emit(RepoApiResult.Loading)
            loading?.value = true
            val result = try {
                // Exceptions thrown by block become an Error rather than ending the coroutine.
                toRepoApiResult(block())
            } catch (e: Exception) {
                RepoApiResult.Error(e.toErrorOutput())
            }
            // Reset on both the success and the exception path, and before the final emit.
            loading?.value = false
            state.emit(result)
        }
    }

    /** Runs block and sends Loading and then its [RepoApiResult] to state; loading, if given, is true meanwhile. */
    @Suppress("UNCHECKED_CAST")
    fun collectApiResult(state: MutableSharedFlow<*>, loading: MutableStateFlow<Boolean>? = null, block: suspend () -> Any?) =
        launchResult(state as MutableSharedFlow<Any?>, loading, block)

    /**
     * The JvmName values give these overloads distinct JVM names, because their receiver types
     * erase to the same signature.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("collectNullableApiResult")
    fun <T> MutableSharedFlow<RepoApiResult<T>?>.collectApiResult(block: suspend () -> Any?) =
        launchResult(this as MutableSharedFlow<Any?>, null, block)

    @Suppress("UNCHECKED_CAST")
    @JvmName("collectAnyApiResult")
    fun MutableSharedFlow<RepoApiResult<*>?>.collectApiResult(block: suspend () -> Any?) =
        launchResult(this as MutableSharedFlow<Any?>, null, block)

    @Suppress("UNCHECKED_CAST")
    @JvmName("collectApiResultValue")
    fun <T> MutableSharedFlow<RepoApiResult<T>>.collectApiResult(block: suspend () -> Any?) =
        launchResult(this as MutableSharedFlow<Any?>, null, block)

    /**
     * For a flow of plain replies: runs block and sends what it gave (a Retrofit response's
     * body), or null when it failed.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> MutableSharedFlow<T>.collectApiResult(block: suspend () -> Any?) {
        // Unlike launchResult, this emits no Loading value, and it sends null on failure instead
        // of an Error.
        val state = this as MutableSharedFlow<Any?>
        viewModelScope.launch(Dispatchers.IO) {
            val value = try {
                // A non-successful Response usually has a null body in Retrofit, so it also emits
                // null here.
                block().let { if (it is Response<*>) it.body() else it }
            } catch (e: Exception) {
                Log.e("BaseViewModel", "collectApiResult", e)
                null
            }
            state.emit(value)
        }
    }

    /** A flow of what block gives; a null answer fails the flow, so a catch can supply a fallback. */
    fun <T : Any> invokeFlow(block: suspend () -> T?): Flow<T> = flow {
        // A null from block throws inside the flow, so a downstream catch can emit a default
        // instead.
        emit(block() ?: throw NoSuchElementException("No data"))
    }

    /** Whether a request's answer is a failure: none, or a reply whose success flag is off. */
    private fun failureOf(value: Any?): ErrorOutput? = when (value) {
        // A null answer counts as a failure, so a successful Response with an empty body recurses
        // to here and fails.
        null -> ErrorOutput()
        is Response<*> -> if (value.isSuccessful) failureOf(value.body()) else value.toErrorOutput()
        is BaseResponseData -> if (value.isSuccess) null else value.errorOutput
        is BaseOutput -> if (value.success == false) value.errorOutput else null
        else -> null
    }

    /**
     * Collects a one-shot request flow in viewModelScope: loading first, then success/onSuccess with
     * the value, or error/onFailure when it is a failure (see failureOf) or the flow throws.
     */
    fun <T> Flow<T>.next(
        loading: (() -> Unit)? = null,
        error: ((ErrorOutput) -> Unit)? = null,
        onFailure: ((ErrorOutput) -> Unit)? = null,
        success: ((T) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null,
    ): Job = viewModelScope.launch {
        // viewModelScope runs on the main dispatcher, so all callbacks here run on the main
        // thread.
        loading?.invoke()
        try {
            // Every emitted value is checked separately, and for each one both paired callbacks
            // run in order: success then onSuccess, or error then onFailure.
            collect { value ->
                val failure = failureOf(value)
                if (failure == null) {
                    success?.invoke(value)
                    onSuccess?.invoke(value)
                } else {
                    error?.invoke(failure)
                    onFailure?.invoke(failure)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // This also covers exceptions thrown by the callbacks themselves, which then go to
            // error and onFailure.
            val failure = e.toErrorOutput()
            error?.invoke(failure)
            onFailure?.invoke(failure)
        }
    }

    /**
     * For a flow of Retrofit responses: onSuccess gets the body of a successful reply, onError the
     * failure with the body it carried, onException a thrown exception.
     */
    @JvmName("nextResponse")
    fun <T> Flow<Response<T>>.next(
        loading: (() -> Unit)? = null,
        onException: ((ErrorOutput) -> Unit)? = null,
        onError: ((ErrorOutput, T?) -> Unit)? = null,
        onSuccess: ((T?) -> Unit)? = null,
    ): Job = viewModelScope.launch {
        loading?.invoke()
        try {
            collect { response ->
                val failure = failureOf(response)
                // A successful reply with a null body fails in failureOf, so onError gets a
                // default ErrorOutput and a null body.
                if (failure == null) onSuccess?.invoke(response.body()) else onError?.invoke(failure, response.body())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onException?.invoke(e.toErrorOutput())
        }
    }

    /** For a flow of [RepoApiResult]s: onSuccess gets a Success's data, onError an Error's failure. */
    fun <T> next(
        flow: Flow<RepoApiResult<T>>,
        onError: (ErrorOutput) -> Unit,
        onSuccess: (T?) -> Unit,
    ): Job = viewModelScope.launch {
        try {
            // The else branch skips Loading values, so only Success and Error reach the callbacks.
            flow.collect { result ->
                when (result) {
                    is RepoApiResult.Success -> onSuccess(result.data)
                    is RepoApiResult.Error -> onError(result.error)
                    else -> Unit
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e.toErrorOutput())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Only this field is cancelled here. Coroutines started in viewModelScope are cancelled by
        // the ViewModel itself.
        job?.cancel()
    }
}
