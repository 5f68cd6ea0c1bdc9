/*
 * Runs account and profile calls through AccountRepository and UserRepository, and gives each kind
 * of result its own flow. Each of these flows starts at null and later holds a RepoApiResult. Each
 * public call starts a coroutine in viewModelScope, either through collectApiResult or through a
 * hand-built flow whose repository call runs on Dispatchers.IO, and ends by emitting Success or
 * Error into its private MutableStateFlow. Some flows are shared: register, registerVisitor and
 * loginWithPassword all write _registerState, both password updates write _passwordState, and both
 * OTP checks write _otpState, so an observer cannot tell which call produced a value. Logout and
 * login events use a MutableSharedFlow with no replay and no extra buffer, so an event sent while
 * nobody collects is lost.
 */
package app.account

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.appearance.AppConfig
import app.common.AppsFlyerEvents
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindingThirdChannelInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterAgentInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdateFundPwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdatePwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VisitorDataInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserBalanceData
import org.sytavik.wbpalmstar.uex11818.base.model.repository.AccountRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UserRepository
import retrofit2.Response
import ss.EncryptUtils
import util.JsonParser
/**
 * Login/Register ViewModel
 */
class AccountViewModel(
    val accountRepository: AccountRepository,
    val userRepository: UserRepository
) : BaseViewModel() {

    /** The account calls, as the flow helpers of this view model name them. */
    val repository: AccountRepository get() = accountRepository

    // Login attempt counter
    var loginFailCount = 0
        /**
         * The setter gets its own JVM name because the default setter name would clash with the
         * explicit setLoginFailCount(Int) below.
         */
        @JvmName("assignLoginFailCount") set

    /**
     * Has the same effect as assigning the property; isLoginFailLimitReached reads the stored
     * value.
     */
    fun setLoginFailCount(count: Int) {
        loginFailCount = count
    }

    // Valid code send
    private val _validCodeState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    /**
     * A read-only view with a star-projected type, so observers must cast the payload to use it.
     */
    val validCodeState: StateFlow<RepoApiResult<*>?> = _validCodeState.asStateFlow()

    // Agent valid code
    private val _agentValidCodeState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val agentValidCodeState: StateFlow<RepoApiResult<*>?> = _agentValidCodeState.asStateFlow()

    // Register
    private val _registerState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val registerState: StateFlow<RepoApiResult<*>?> = _registerState.asStateFlow()

    // Agent register
    private val _agentRegisterState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val agentRegisterState: StateFlow<RepoApiResult<*>?> = _agentRegisterState.asStateFlow()

    // Login
    private val _loginState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val loginState: StateFlow<RepoApiResult<*>?> = _loginState.asStateFlow()

    // Guest login
    private val _guestLoginState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val guestLoginState: StateFlow<RepoApiResult<*>?> = _guestLoginState.asStateFlow()

    // Logout event
    private val _logoutEvents = MutableSharedFlow<Any>(extraBufferCapacity = 0)
    val logoutEvents: SharedFlow<Any> = _logoutEvents.asSharedFlow()

    // User name check
    private val _userNameCheckState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val userNameCheckState: StateFlow<RepoApiResult<*>?> = _userNameCheckState.asStateFlow()

    // SMS send
    private val _smsState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val smsState: StateFlow<RepoApiResult<*>?> = _smsState.asStateFlow()

    // User info
    private val _userInfoState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    /**
     * The mutable flow itself is exposed, not a read-only view, so outside code can emit into it;
     * emitErrorFlow also writes through this property.
     */
    val userInfoState: MutableStateFlow<RepoApiResult<Any?>?> = _userInfoState

    // Notifications
    private val _notificationState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val notificationState: StateFlow<RepoApiResult<*>?> = _notificationState.asStateFlow()

    // Update fund / login password
    private val _passwordState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val passwordState: StateFlow<RepoApiResult<*>?> = _passwordState.asStateFlow()

    // Update nick name
    private val _nickNameState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val nickNameState: StateFlow<RepoApiResult<*>?> = _nickNameState.asStateFlow()

    // Update date of birth
    private val _dateOfBirthState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val dateOfBirthState: StateFlow<RepoApiResult<*>?> = _dateOfBirthState.asStateFlow()

    // User withdraw info
    private val _withdrawInfoState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val withdrawInfoState: StateFlow<RepoApiResult<*>?> = _withdrawInfoState.asStateFlow()

    // User recharge info
    private val _rechargeInfoState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val rechargeInfoState: StateFlow<RepoApiResult<*>?> = _rechargeInfoState.asStateFlow()

    // Avatar
    private val _avatarState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val avatarState: StateFlow<RepoApiResult<*>?> = _avatarState.asStateFlow()

    // OTP send
    private val _sendOtpState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val sendOtpState: StateFlow<RepoApiResult<*>?> = _sendOtpState.asStateFlow()

    // OTP check
    private val _otpState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val otpState: StateFlow<RepoApiResult<*>?> = _otpState.asStateFlow()

    // Change phone
    private val _changePhoneState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val changePhoneState: StateFlow<RepoApiResult<*>?> = _changePhoneState.asStateFlow()

    // Quick register check
    private val _quickRegisterState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val quickRegisterState: StateFlow<RepoApiResult<*>?> = _quickRegisterState.asStateFlow()

    // Reset password
    private val _resetPasswordState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val resetPasswordState: StateFlow<RepoApiResult<*>?> = _resetPasswordState.asStateFlow()

    // Agent negative profit
    private val _agentNegativeProfitState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val agentNegativeProfitState: StateFlow<RepoApiResult<*>?> = _agentNegativeProfitState.asStateFlow()

    private val _balanceState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    /**
     * A read-only SharedFlow view over a StateFlow, so a new collector still gets the latest value
     * at once.
     */
    private val balanceState: SharedFlow<RepoApiResult<*>?> = _balanceState.asSharedFlow()

    // Fund password check
    private val _fundCheckState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val fundCheckState: StateFlow<RepoApiResult<*>?> = _fundCheckState.asStateFlow()

    // Whether user info is hidden
    private val _hideInfoState = MutableStateFlow<Boolean?>(null)
    /**
     * Null means unknown or cleared. fetchUserInfo sets true or false, and resetHideInfo sets it
     * back to null.
     */
    val hideInfoState: StateFlow<Boolean?> = _hideInfoState.asStateFlow()

    // Guest visitor data
    private val _guestDataState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    /**
     * Private, so visitor data results are held here but cannot be observed from outside.
     */
    private val guestDataState: StateFlow<RepoApiResult<*>?> = _guestDataState.asStateFlow()

    // User visitor data
    private val _userDataState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    private val userDataState: StateFlow<RepoApiResult<*>?> = _userDataState.asStateFlow()

    // Third party login verify
    private val _thirdLoginState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val thirdLoginState: StateFlow<RepoApiResult<*>?> = _thirdLoginState.asStateFlow()

    // Bind third party channel
    private val _bindChannelState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    val bindChannelState: StateFlow<RepoApiResult<*>?> = _bindChannelState.asStateFlow()

    // Valid code requirement for a user name, paired with the ticket
    private val _validCodeEnableState = MutableStateFlow<RepoApiResult<Any?>?>(null)
    /**
     * On success the payload is a Pair of the reply body and the ticket given to loginWithCode.
     */
    val validCodeEnableState: StateFlow<RepoApiResult<*>?> = _validCodeEnableState.asStateFlow()

    // Login event
    private val _loginEvents = MutableSharedFlow<Any>(extraBufferCapacity = 0)
    /**
     * Exposed as mutable, so outside code can also emit login events; with no buffer, emit waits
     * for active collectors and drops the value when there are none.
     */
    val loginEvents: MutableSharedFlow<Any> = _loginEvents

    init {
        // Collects _registerState with an empty action for the life of viewModelScope; a
        // StateFlow's value does not depend on collectors, so this changes no state.
        _registerState.onEach { }.launchIn(viewModelScope)
    }

    /**
     * The limit counts as reached at three failures or more: a count of 2 gives false and 3 gives
     * true.
     */
    fun isLoginFailLimitReached(): Boolean = loginFailCount >= 3

    fun login(loginInput: LoginInput) {
        // The repository call runs on Dispatchers.IO, so the network request stays off the main
        // thread.
        val responseFlow = flow { emit(accountRepository.login(loginInput)) }
            .flowOn(Dispatchers.IO)
        // The identity map and the second flowOn leave each value unchanged. next receives three
        // handlers, and each handler launches separate coroutines, so the emits they start are not
        // ordered against each other.
        responseFlow
            .map { response -> response }
            .flowOn(Dispatchers.IO)
            .next(
                onException = { error ->
                    viewModelScope.launch { _loginState.emit(RepoApiResult.Error(error)) }
                },
                onError = { error, output ->
                    viewModelScope.launch { _loginState.emit(RepoApiResult.Error(error, output)) }
                    // The failure count in t, then the error, reach the login observers.
                    viewModelScope.launch { LoginResultEmitter(this@AccountViewModel, output, error).invoke(this) }
                },
                onSuccess = { output ->
                    viewModelScope.launch { _loginState.emit(RepoApiResult.Success(output)) }
                    // The login data (JSON text in t) reaches the login observers as a LoginOutput.
                    LaunchLoginHandler(this, output)()
                }
            )
    }

    /**
     * The ticket is not sent to the server; it is only returned with a successful reply, so the
     * observer holds it for the next login step.
     */
    fun loginWithCode(userName: String, ticket: String) {
        flow { emit(accountRepository.getValidCodeEnable(userName)) }
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                if (!response.isSuccessful) {
                    // A non-2xx reply becomes an Error before the body is read.
                    _validCodeEnableState.emit(RepoApiResult.Error(response.toErrorOutput()))
                } else {
                    val data = response.body()
                    // A 2xx reply with no body is also an Error.
                    if (data == null) {
                        _validCodeEnableState.emit(RepoApiResult.Error(response.toErrorOutput()))
                        return@onEach
                    }
                    // For example, loginWithCode("a", "tk") with a good reply emits Success(body
                    // to "tk").
                    _validCodeEnableState.emit(RepoApiResult.Success(data to ticket))
                }
            }
            .catch { e -> _validCodeEnableState.emit(RepoApiResult.Error(e.toErrorOutput())) }
            .launchIn(viewModelScope)
    }

    /**
     * Follows the same path as login, but passes only onError and onSuccess. A thrown exception is
     * therefore left to next's default for onException, and a failure does not go through
     * LoginResultEmitter.
     */
    fun loginWithValidCode(
        validAccount: String,
        securityCode: String,
        captchaToken: String,
        deviceSn: String
    ) {
        val responseFlow = flow {
            emit(
                accountRepository.loginWithValidCode(
                    validAccount,
                    securityCode,
                    captchaToken,
                    deviceSn
                )
            )
        }.flowOn(Dispatchers.IO)
        responseFlow
            .map { response -> response }
            .flowOn(Dispatchers.IO)
            .next(
                onError = { error, output ->
                    viewModelScope.launch { _loginState.emit(RepoApiResult.Error(error, output)) }
                },
                onSuccess = { output ->
                    viewModelScope.launch { _loginState.emit(RepoApiResult.Success(output)) }
                }
            )
    }

    fun loginWithPassword(
        userName: String,
        password: String,
        validAccount: String,
        deviceSn: String,
        captchaToken: String?,
        captchaIdentity: String?,
        ticket: String?,
        from: String
    ) {
        // Only the body decides the outcome. Retrofit gives no body for a non-2xx reply, so a
        // failed HTTP call, or a 2xx with an empty body, emits an Error to _registerState and
        // returns early. The result goes to _registerState, not _loginState.
        flow {
            // The optional captcha and ticket values are passed on as given, nulls included.
            emit(
                accountRepository.loginWithPassword(
                    userName,
                    password,
                    validAccount,
                    deviceSn,
                    captchaToken,
                    captchaIdentity,
                    ticket
                )
            )
        }
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                val res = response.body() ?: run {
                    _registerState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                // The registration report is sent before the result is published, and only when
                // the body reports success.
                if (res.isSuccess()) {
                    recordRegisterAppsFlyer(response, from)
                }
                // The block returns the body already fetched, so collectApiResult works on this
                // reply without a second network call.
                _registerState.collectApiResult { res }
            }
            .catch { e -> _registerState.emit(RepoApiResult.Error(e.toErrorOutput())) }
            .launchIn(viewModelScope)
    }

    /**
     * The HTTP status is checked before the body. For example, a 500 reply emits an Error and
     * returns; a 200 reply whose body is not a success skips the report and is still handed to
     * collectApiResult.
     */
    fun register(registerInput: RegisterInput, from: String) {
        flow { emit(accountRepository.register(registerInput)) }
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                if (!response.isSuccessful) {
                    _registerState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                val res = response.body()
                if (res == null) {
                    _registerState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                if (res.isSuccess()) {
                    recordRegisterAppsFlyer(response, from)
                }
                _registerState.collectApiResult { res }
            }
            .catch { e -> _registerState.emit(RepoApiResult.Error(e.toErrorOutput())) }
            .launchIn(viewModelScope)
    }

    /**
     * Runs the same checks as register against registerVisitor, and writes to the same
     * _registerState.
     */
    fun registerVisitor(registerInput: RegisterInput, from: String) {
        flow { emit(accountRepository.registerVisitor(registerInput)) }
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                if (!response.isSuccessful) {
                    _registerState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                val res = response.body()
                if (res == null) {
                    _registerState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                if (res.isSuccess()) {
                    recordRegisterAppsFlyer(response, from)
                }
                _registerState.collectApiResult { res }
            }
            .catch { e -> _registerState.emit(RepoApiResult.Error(e.toErrorOutput())) }
            .launchIn(viewModelScope)
    }

    /**
     * Runs the same sequence as register, but every outcome goes to _agentRegisterState, so agent
     * registrations do not mix with normal ones.
     */
    fun registerAgent(registerInput: RegisterAgentInput, from: String) {
        flow { emit(accountRepository.registerAgent(registerInput)) }
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                if (!response.isSuccessful) {
                    _agentRegisterState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                val res = response.body()
                if (res == null) {
                    _agentRegisterState.emit(RepoApiResult.Error(response.toErrorOutput()))
                    return@onEach
                }
                if (res.isSuccess()) {
                    recordRegisterAppsFlyer(response, from)
                }
                _agentRegisterState.collectApiResult { res }
            }
            .catch { e -> _agentRegisterState.emit(RepoApiResult.Error(e.toErrorOutput())) }
            .launchIn(viewModelScope)
    }

    /**
     * Clears the hidden user info flag.
     */
    fun resetHideInfo() {
        viewModelScope.launch {
            // Setting null returns the flag to its starting unknown value; observers holding true
            // or false see null next.
            _hideInfoState.emit(null)
        }
    }

    // Reports a completed registration to AppsFlyer
    private fun recordRegisterAppsFlyer(
        response: Response<LoginOutput>, from: String
    ) {
        // Nothing is reported when the reply has no body.
        val data = response.body() ?: return
        // This is the URL of the request behind the final raw OkHttp response, so after a redirect
        // it is the redirected address. It is stored as an HttpUrl object, not as a string.
        val domain = response.raw().request.url
        val map = hashMapOf<String, Any>()
        // Falls back to an empty string when the body carries no user id, so the key is always
        // present.
        map["user_id"] = data.t?.userId ?: ""
        map["domain"] = domain
        map["from"] = from
        Log.v("recordRegisterAppsFlyer", "${map["user_id"]}, ${map["domain"]}, ${map["from"]}")
        // The map holds exactly three keys: user_id, domain and from.
        AppsFlyerEvents.logCompleteRegister(map)
    }

    fun getValidCode(validCodeInput: ValidCodeInput) {
        // The request input is passed to the repository unchanged; success or failure lands in
        // validCodeState.
        _validCodeState.collectApiResult {
            accountRepository.getValidCode(validCodeInput)
        }
    }

    fun getAgentValidCode(validCodeInput: ValidCodeInput) {
        // Kept apart from getValidCode so agent and normal code requests do not overwrite each
        // other.
        _agentValidCodeState.collectApiResult {
            accountRepository.getAgentValidCode(validCodeInput)
        }
    }

    fun fetchAgentNegativeProfit() {
        _agentNegativeProfitState.collectApiResult {
            accountRepository.getAgentNegativeProfit()
        }
    }

    /**
     * The fund password string goes to the repository as given; the result lands in
     * fundCheckState.
     */
    fun checkFundPassword(fundPwdStr: String) {
        _fundCheckState.collectApiResult {
            accountRepository.checkFundPassword(fundPwdStr)
        }
    }

    /**
     * Shares _passwordState with updateLoginPassword, so only the latest of the two results stays
     * visible.
     */
    fun updateFundPassword(updateFundPwdNewInput: UpdateFundPwdNewInput) {
        _passwordState.collectApiResult {
            userRepository.updateFundPwd(updateFundPwdNewInput)
        }
    }

    fun updateLoginPassword(updatePwdNewInput: UpdatePwdNewInput) {
        _passwordState.collectApiResult {
            userRepository.updateLoginPwd(updatePwdNewInput)
        }
    }

    fun updateNickName(nickName: String) {
        _nickNameState.collectApiResult {
            // pairResult keeps the nickname sent with the reply, so nicknameUpdateResult observers
            // can see which value was saved or refused.
            pairResult(NicknameUpdater(nickName, this).invoke())
        }
    }

    fun updateDateOfBirth(dateOfBirth: String) {
        _dateOfBirthState.collectApiResult {
            // dateOfBirthUpdate pairs the date with the reply, and pairResult turns a refused
            // reply into an Error that still carries both.
            pairResult(dateOfBirthUpdate(dateOfBirth))
        }
    }

    // The value sent and the server's reply; a refused reply is an Error that keeps both.
    private fun pairResult(sent: Pair<String, BaseResponseData>): RepoApiResult<Pair<String, BaseResponseData>> =
        if (sent.second.isSuccess) RepoApiResult.Success(sent) else RepoApiResult.Error(sent.second.errorOutput, sent)

    /** Results of updateNickName: the nickname sent and the reply. */
    @Suppress("UNCHECKED_CAST")
    fun nicknameUpdateResult(): StateFlow<RepoApiResult<Pair<String, BaseResponseData>>?> =
        nickNameState as StateFlow<RepoApiResult<Pair<String, BaseResponseData>>?>

    /** Results of updateDateOfBirth: the date sent and the reply. */
    @Suppress("UNCHECKED_CAST")
    fun birthdayUpdateResult(): StateFlow<RepoApiResult<Pair<String, BaseResponseData>>?> =
        dateOfBirthState as StateFlow<RepoApiResult<Pair<String, BaseResponseData>>?>

    /** Results of updateUserWithdrawInfo. */
    fun getUpdateUserInfoState(): StateFlow<RepoApiResult<*>?> = withdrawInfoState

    // Refreshes the stored user info and the hidden info flag
    fun fetchUserInfo() {
        // The block stores the user info and updates the hide flag before it returns, so these
        // side effects happen before collectApiResult sees the response.
        _userInfoState.collectApiResult {
            val response = userRepository.getUserInfo()
            // Passed on even when the reply has no user info, in which case null is stored.
            UserDataManager.setUserInfo(response.t)
            // Only the exact string "1" gives true. For example, "0", any other value, or a
            // missing value gives false.
            val newHide = response.t?.hideInfo == "1"
            // Emitted from inside the block, so hideInfoState changes before userInfoState
            // receives the response.
            _hideInfoState.emit(newHide)
            response
        }
    }

    fun fetchNotifications(isNotification: Boolean) {
        // The flag is passed through to the repository unchanged; the result lands in
        // notificationState.
        _notificationState.collectApiResult {
            accountRepository.getNotifications(isNotification)
        }
    }

    fun sendUserVisitorData(visitorDataInput: VisitorDataInput) {
        // Results go to a private flow, so callers send the data without observing the outcome.
        _userDataState.collectApiResult {
            accountRepository.sendUserVisitorData(visitorDataInput)
        }
    }

    fun sendGuestVisitorData(visitorDataInput: VisitorDataInput) {
        _guestDataState.collectApiResult {
            accountRepository.sendGuestVisitorData(visitorDataInput)
        }
    }

    fun checkQuickRegister(phoneNumber: String) {
        // The phone number is passed unchanged; the outcome lands in quickRegisterState.
        _quickRegisterState.collectApiResult {
            accountRepository.checkQuickRegister(phoneNumber)
        }
    }

    fun resetPassword(password: String, phoneNumber: String) {
        _resetPasswordState.collectApiResult {
            accountRepository.resetPassword(password, phoneNumber)
        }
    }

    fun checkOtpForResetPassword(validAccount: String, securityCode: String) {
        // Shares _otpState with checkOtp, so the latest of either check replaces the other.
        _otpState.collectApiResult {
            accountRepository.checkOtpForResetPassword(validAccount, securityCode)
        }
    }

    fun checkUserName(userName: String) {
        // Each call replaces the previous check's result in userNameCheckState.
        _userNameCheckState.collectApiResult {
            accountRepository.checkUserName(userName)
        }
    }

    fun sendSms(phoneNumber: String) {
        // The result lands in smsState, separate from the OTP flows.
        _smsState.collectApiResult {
            accountRepository.sendSms(phoneNumber)
        }
    }

    fun sendOtp(validAccount: String, validCodeIdentity: String, validCode: String) {
        // The three values are passed in this order; the outcome lands in sendOtpState, apart from
        // OTP checks.
        _sendOtpState.collectApiResult {
            accountRepository.sendOtp(validAccount, validCodeIdentity, validCode)
        }
    }

    fun checkOtp(validAccount: String, securityCode: String) {
        // Writes the same _otpState as checkOtpForResetPassword.
        _otpState.collectApiResult {
            accountRepository.checkOtp(validAccount, securityCode)
        }
    }

    fun changeVerifiedPhone(validAccount: String, securityCode: String) {
        _changePhoneState.collectApiResult {
            accountRepository.changeVerifiedPhone(validAccount, securityCode)
        }
    }

    fun loginGuest(loginInput: LoginInput) {
        // Unlike login, the result goes to _guestLoginState and no failure handler runs.
        _guestLoginState.collectApiResult {
            accountRepository.loginGuest(loginInput)
        }
    }

    fun uploadAvatar(file: File) {
        // Uploads through userRepository; the result lands in avatarState.
        _avatarState.collectApiResult {
            userRepository.uploadImage(file)
        }
    }

    fun updateUserRechargeInfo(settingUserInfoInput: SettingUserInfoInput) {
        // The recharge and withdraw updates use separate flows, so their results do not overwrite
        // each other.
        _rechargeInfoState.collectApiResult {
            userRepository.updateUserRechargeInfo(settingUserInfoInput)
        }
    }

    fun updateUserWithdrawInfo(settingUserInfoInput: SettingUserInfoInput) {
        // Also readable through getUpdateUserInfoState.
        _withdrawInfoState.collectApiResult {
            userRepository.updateUserWithdrawInfo(settingUserInfoInput)
        }
    }

    fun verifyThirdLogin(verifyThirdLoginInput: VerifyThirdLoginInput) {
        // The result lands in thirdLoginState; bindThirdChannel reports to its own flow.
        _thirdLoginState.collectApiResult {
            accountRepository.verifyThirdLoginChannel(verifyThirdLoginInput)
        }
    }

    // Logs out when logged in; a logout event is sent whether the call succeeds or fails
    fun logout() {
        // flowOn(Dispatchers.IO) sits after onEach and catch, so the repository call and both
        // event emits run on the IO dispatcher.
        flow {
            // When not logged in, no network call is made and a placeholder object is emitted
            // instead.
            val result: Any? = if (LoginManager.isLogin()) {
                accountRepository.logout()
            } else {
                Any()
            }
            emit(result)
        }
            .onEach { _logoutEvents.emit(Any()) }
            .catch { _logoutEvents.emit(Any()) }
            .flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }

    fun bindThirdChannel(bindingThirdChannelInput: BindingThirdChannelInput) {
        _bindChannelState.collectApiResult {
            // Binding results are kept apart from verifyThirdLogin results.
            accountRepository.bindingThirdChannel(bindingThirdChannelInput)
        }
    }

    fun setContext(context: Context) {

    }

    fun setLoginFlag(flag: Boolean) {
        // Stores the flag in isLoginFlag, which starts as true.
        this.isLoginFlag = flag
    }

    private var isLoginFlag: Boolean = true


    /**
     * Emits the registerWithOtp reply into the receiving collector, with the seven strings passed
     * in order and unchanged.
     */
    private suspend fun FlowCollector<Any>.registerOtpFlow(p1: String, p2: String, p3: String, p4: String, p5: String, p6: String, p7: String) { emit(accountRepository.registerWithOtp(p1, p2, p3, p4, p5, p6, p7)) }
    private suspend fun loginOutputPassthrough(o: LoginOutput) = o
    /**
     * Pairs the given flag with a balance. When not logged in, no call is made and
     * UserBalanceData(0.0) is used; for example, balanceLoader(true) while logged out gives (true,
     * UserBalanceData(0.0)).
     */
    private suspend fun balanceLoader(t: Boolean): Pair<Boolean, UserBalanceData> = t to (if (!LoginManager.isLogin()) UserBalanceData(0.0) else userRepository.getUserBalance())
    /**
     * Emits the getUserValidateCodeEnable reply for the given string into the receiving collector.
     */
    private suspend fun FlowCollector<Any>.validateCodeEnableFlow(s: String) { emit(accountRepository.getUserValidateCodeEnable(s)) }
    /**
     * Only the encrypted form of the string reaches accountRepository.hideInfo.
     */
    private suspend fun hideInfoCall(s: String): Any? { val cipher = EncryptUtils.encrypt(s); return accountRepository.hideInfo(cipher) }
    /**
     * Emits the thirdChannelLoginRegister reply into the receiving collector.
     */
    private suspend fun FlowCollector<Any>.thirdChannelRegisterFlow(i: RegisterInput) { emit(accountRepository.thirdChannelLoginRegister(i)) }
    /**
     * Emits the login reply into the receiving collector, as login's own flow does.
     */
    private suspend fun FlowCollector<Any>.loginFlow(i: LoginInput) { emit(accountRepository.login(i)) }
    private suspend fun loginResultPassthrough(r: LoginOutput) = r

    // On an unsuccessful HTTP call the error body is parsed for both the error details and the response data.
    private fun Response<BaseResponseData>.toRepoApiResult(): RepoApiResult<BaseResponseData> {
        // A 2xx reply counts as Success only when the body is present and reports success;
        // otherwise it is an Error carrying toErrorOutput and whatever body came back, possibly
        // null.
        if (isSuccessful) {
            val body = body()
            if (body != null && body.isSuccess) return RepoApiResult.Success(body)
            return RepoApiResult.Error(toErrorOutput(), body)
        }
        // OkHttp's string() consumes the error body, so the text is read once into raw and both
        // parses use that copy. A missing or blank body gives a default ErrorOutput and null data;
        // for example, a 500 reply with an empty body gives Error(ErrorOutput(), null).
        val raw = errorBody()?.string()
        return RepoApiResult.Error(
            raw?.takeIf { it.isNotBlank() }?.let { JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java) } ?: ErrorOutput(),
            raw?.takeIf { it.isNotBlank() }?.let { JsonParser.fromJson(it, AppConfig.gson(), CommonLoginOutput::class.java) as BaseResponseData? }
        )
    }

    /**
     * Emits exactly one mapped result for each response, in the same order.
     */
    private suspend fun FlowCollector<RepoApiResult<BaseResponseData>>.resultMappingFlow2(source: Flow<Response<BaseResponseData>>) = source.collect { emit(it.toRepoApiResult()) }

    /**
     * Writes an Error straight into userInfoState, replacing whatever fetchUserInfo last
     * published.
     */
    private suspend fun emitErrorFlow(e: ErrorOutput) { userInfoState.emit(RepoApiResult.Error(e)) }
    /**
     * Returns the date string paired with the server's reply, which is the shape pairResult
     * expects.
     */
    private suspend fun dateOfBirthUpdate(s: String) = s to userRepository.updateDateOfBirth(s)
}
