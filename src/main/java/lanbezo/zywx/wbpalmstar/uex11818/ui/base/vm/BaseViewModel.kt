package lanbezo.zywx.wbpalmstar.uex11818.ui.base.vm

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import app.appearance.ThemeManager as AppearanceManager
import yj.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import network.NetworkUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.Response

open class BaseViewModel : ViewModel() {

    var job: Job? = null

    class DoNoConnectException : Exception()

    /**
     * 异步请求，主要做网络请求，在子线程执行
     */
    suspend inline fun <reified T : BaseResponseData> doNetwork(
        context: Context = AppearanceManager.context,
        showErrorToast: Boolean = true,
        crossinline function: suspend () -> Response<T>
    ): T? {
        var result: T? = null
        try {
            // Throwing here routes the offline case through the same catch, so doOnException sees
            // it.
            if (!NetworkUtils.isNetworkAvailable()) throw DoNoConnectException()
            result = CoroutineScope(Dispatchers.IO).async {
                val result = function.invoke()
                @Suppress("INACCESSIBLE_TYPE")
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    result.body()
                }
            }.await()
        } catch (e: Exception) {
            e.printStackTrace()
            // With showErrorToast false, a failure only prints its stack trace and returns null.
            if (showErrorToast) {
                // T is reified, so the response class name can be logged.
                Log.d("BaseViewModel", "doNetwork: " + T::class.java.name)
                doOnException(context, e)
            }
        }
        /**
         * Null on any caught failure, and also when the response has no body, as Retrofit gives
         * for non-2xx responses.
         */
        return result
    }

    suspend inline fun <reified T : BaseResponseData> doApiFun(
        crossinline function: suspend () -> Response<T>
    ): T? {
        // No try here, so network and parse exceptions reach the caller.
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
        // Only the offline case is logged; other exceptions do nothing further here.
        if (exception is DoNoConnectException) {
            Log.d("BaseViewModel", "doOnException: DoNoConnectException")
        }
    }

    /**
     * 在子线程执行请求，在主线程取出响应体
     */
    suspend inline fun <reified T> doCallFun(crossinline function: suspend () -> Response<T>): T? =
        CoroutineScope(Dispatchers.IO).async {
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
        var msg = queryMsg
        var code = queryCode

        try {
            // Reading errorBody consumes it, so it can only be parsed once. A null body makes the
            // constructor throw, so the query values are kept. If the JSON parses, missing keys
            // still replace them with "" and 0, e.g. {"code":5} gives ("", 5).
            val jsonObject = JSONObject(errorBody?.string())
            msg = jsonObject.optString("msg")
            code = jsonObject.optInt("code")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null message becomes "" and a null code becomes 0.
        return Pair(msg.orEmpty(), code ?: 0)
    }

    override fun onCleared() {
        super.onCleared()
        // This cancels only the stored job, not the scopes the helpers create.
        job?.cancel()
    }
}
