package app.account

import app.appearance.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserBalanceData
import retrofit2.Response
import ss.EncryptUtils
import util.JsonParser

class AccountViewModel : BaseViewModel() {

    private suspend fun FlowCollector<Any>.registerOtpFlow(p1: String, p2: String, p3: String, p4: String, p5: String, p6: String, p7: String) { emit(getAccountRepository().registerWithOtp(p1, p2, p3, p4, p5, p6, p7)) }
    private suspend fun loginOutputPassthrough(o: LoginOutput) = o
    /**
     * A logged-out user gets a zero balance without a repository call; the flag is returned
     * unchanged alongside it.
     */
    private suspend fun balanceLoader(t: Boolean): Pair<Boolean, UserBalanceData> = t to (if (!LoginManager.isLogin()) UserBalanceData(0.0) else getUserRepository().getUserBalance())
    private suspend fun FlowCollector<Any>.validateCodeEnableFlow(s: String) { emit(getAccountRepository().getUserValidateCodeEnable(s)) }
    /**
     * The value is encoded before it is passed to hideInfo.
     */
    private suspend fun hideInfoCall(s: String): Any? { val cipher = EncryptUtils.encrypt(s); return getAccountRepository().hideInfo(cipher) }
    private suspend fun FlowCollector<Any>.thirdChannelRegisterFlow(i: RegisterInput) { emit(getAccountRepository().thirdChannelLoginRegister(i)) }
    private suspend fun FlowCollector<Any>.loginFlow(i: LoginInput) { emit(getAccountRepository().login(i)) }
    private suspend fun loginResultPassthrough(r: LoginOutput) = r

    // On an unsuccessful HTTP call the error body is parsed for both the error details and the response data.
    private fun Response<BaseResponseData>.toRepoApiResult(): RepoApiResult<BaseResponseData> {
        if (isSuccessful) {
            val body = body()
            // A 2xx response still counts as an error when the body is null or not marked
            // successful.
            if (body != null && body.isSuccess) return RepoApiResult.Success(body)
            // The body, possibly null, is kept with the error so callers can still read its data.
            return RepoApiResult.Error(toErrorOutput(), body)
        }
        // The error body is read into a string once and reused for both parses, since it can be
        // consumed only once.
        val raw = errorBody()?.string()
        // A null or blank error body gives a default ErrorOutput and null data.
        return RepoApiResult.Error(
            raw?.takeIf { it.isNotBlank() }?.let { JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java) as ErrorOutput? } ?: ErrorOutput(),
            raw?.takeIf { it.isNotBlank() }?.let { JsonParser.fromJson(it, AppConfig.gson(), CommonLoginOutput::class.java) as BaseResponseData? }
        )
    }

    private suspend fun FlowCollector<RepoApiResult<BaseResponseData>>.resultMappingFlow2(source: Flow<Response<BaseResponseData>>) = source.collect { emit(it.toRepoApiResult()) }

    private suspend fun emitErrorFlow(e: ErrorOutput) { getUserInfoState().emit(RepoApiResult.Error(e)) }
    private suspend fun dateOfBirthUpdate(s: String) = s to getUserRepository().updateDateOfBirth(s)
}
