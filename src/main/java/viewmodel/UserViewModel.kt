package viewmodel

import app.account.BaseViewModel
import app.api.VipApi
import kotlinx.coroutines.flow.MutableStateFlow
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BindingThirdChannelInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.SettingUserInfoInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdateFundPwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UpdatePwdNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.AccountRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UserRepository
import ss.EncryptUtils
import app.common.AppsFlyerEvents
import app.common.InputFilters
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.LoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.RegisterInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.ValidCodeInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VerifyThirdLoginInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckExistAccountOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CommonLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ValidCodeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VerifyThirdLoginOutput
import app.appearance.AppConfig
import retrofit2.Response
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import util.JsonParser

/**
 * The signed-in user's account: reads the profile (kept in UserDataManager), sets its details,
 * passwords, phone and linked sign-in channels. Each request reports Loading and then its result
 * on its own flow.
 */
class UserViewModel(
    private val accountRepository: AccountRepository,
    private val userRepository: UserRepository,
    private val vipApi: VipApi,
) : BaseViewModel() {

    private val _userInfo = MutableStateFlow<RepoApiResult<UserInfoOutput>?>(null)
    val userInfoFlow: Flow<RepoApiResult<UserInfoOutput>> = _userInfo.filterNotNull()
    val userInfoResult: Flow<RepoApiResult<UserInfoOutput>> get() = userInfoFlow
    fun userInfoResult(): Flow<RepoApiResult<UserInfoOutput>> = userInfoFlow

    private val _updateUserInfo = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    fun updateUserInfoResult(): Flow<RepoApiResult<BaseResponseData>> = _updateUserInfo.filterNotNull()

    private val _hideInfo = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val hideInfoFlow: Flow<RepoApiResult<BaseResponseData>> = _hideInfo.filterNotNull()

    private val _bindPhone = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    fun bindPhoneResult(): Flow<RepoApiResult<BaseResponseData>> = _bindPhone.filterNotNull()

    private val _bindThirdChannel = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val bindThirdChannelResult: Flow<RepoApiResult<BaseResponseData>> = _bindThirdChannel.filterNotNull()

    private val _updatePwd = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val updatePwdResult: Flow<RepoApiResult<BaseResponseData>> = _updatePwd.filterNotNull()

    /** Reads the profile; a successful answer is stored in UserDataManager before it is reported. */
    fun fetchUserInfo() {
        _userInfo.collectApiResult {
            userRepository.getUserInfo().also { if (it.success == true) UserDataManager.setUserInfo(it.t) }
        }
    }

    fun refreshUserInfo() = fetchUserInfo()

    fun refresh() = fetchUserInfo()

    private val _vipInfo = MutableStateFlow<RepoApiResult<QueryVipInfoOutput>?>(null)
    val vipInfoFlow: Flow<RepoApiResult<QueryVipInfoOutput>> = _vipInfo.filterNotNull()

    /** Reads the user's VIP level and the levels' privileges; a successful answer is kept in UserDataManager. */
    fun fetchVipInfo() {
        _vipInfo.collectApiResult {
            vipApi.queryVipInfo().also { if (it.success == true) UserDataManager.vipData = it.t }
        }
    }

    fun updateUserInfo(input: SettingUserInfoInput) {
        _updateUserInfo.collectApiResult { userRepository.updateUserWithdrawInfo(input) }
    }

    /** Turns on hiding of the personal details, confirmed with the fund password. */
    fun checkFundPassword(fundPassword: String) {
        _hideInfo.collectApiResult { accountRepository.hideInfo(EncryptUtils.encrypt(fundPassword)) }
    }

    /** Verifies the phone with the code sent to it. */
    fun bindPhone(phone: String, otp: String) {
        _bindPhone.collectApiResult { accountRepository.changeVerifiedPhone(phone, otp) }
    }

    fun bindThirdChannel(input: BindingThirdChannelInput) {
        _bindThirdChannel.collectApiResult { accountRepository.bindingThirdChannel(input) }
    }

    fun updateLoginPassword(input: UpdatePwdNewInput) {
        _updatePwd.collectApiResult { userRepository.updateLoginPwd(input) }
    }

    fun updateFundPassword(input: UpdateFundPwdNewInput) {
        _updatePwd.collectApiResult { userRepository.updateFundPwd(input) }
    }

    // ---- signing in and up (account's members) ----

    private val _login = MutableStateFlow<RepoApiResult<LoginOutput>?>(null)
    /** A login's answer, its login data read out of t. */
    val loginResult: Flow<RepoApiResult<LoginOutput>> = _login.filterNotNull()

    private val _guestLogin = MutableStateFlow<RepoApiResult<LoginOutput>?>(null)
    fun guestLoginResult(): Flow<RepoApiResult<LoginOutput>> = _guestLogin.filterNotNull()

    private val _register = MutableStateFlow<RepoApiResult<LoginOutput>?>(null)
    /** A registration's answer: the new user, logged in. */
    val registerResult: Flow<RepoApiResult<LoginOutput>> = _register.filterNotNull()
    fun registerResult(): Flow<RepoApiResult<LoginOutput>> = registerResult

    private val _phoneRegister = MutableStateFlow<RepoApiResult<LoginOutput>?>(null)
    fun phoneRegisterResult(): Flow<RepoApiResult<LoginOutput>> = _phoneRegister.filterNotNull()

    private val _bindAccount = MutableStateFlow<RepoApiResult<LoginOutput>?>(null)
    fun bindAccountResult(): Flow<RepoApiResult<LoginOutput>> = _bindAccount.filterNotNull()

    private val _validCode = MutableStateFlow<RepoApiResult<ValidCodeOutput>?>(null)
    /** The picture code (its identity and image). */
    val validCodeResult: Flow<RepoApiResult<ValidCodeOutput>> = _validCode.filterNotNull()
    fun validCodeResult(): Flow<RepoApiResult<ValidCodeOutput>> = validCodeResult

    private val _checkAccount = MutableStateFlow<RepoApiResult<Pair<String, CheckExistAccountOutput?>>?>(null)
    /** The name checked and the answer (success: the account exists). */
    fun checkAccountResult(): Flow<RepoApiResult<Pair<String, CheckExistAccountOutput?>>> = _checkAccount.filterNotNull()

    private val _sendSms = MutableStateFlow<RepoApiResult<BaseOutput>?>(null)
    fun sendSmsResult(): Flow<RepoApiResult<BaseOutput>> = _sendSms.filterNotNull()

    private val _sendOtp = MutableStateFlow<RepoApiResult<BaseResponseData>?>(null)
    val verifyResultFlow: Flow<RepoApiResult<BaseResponseData>> = _sendOtp.filterNotNull()

    private val _verifyLogin = MutableStateFlow<RepoApiResult<VerifyThirdLoginOutput>?>(null)
    /** A third-party sign-in's check: status "1" logged in, "2" go on to register, "0" refused. */
    val verifyLoginFlow: Flow<RepoApiResult<VerifyThirdLoginOutput>> = _verifyLogin.filterNotNull()

    fun login(input: LoginInput) {
        _login.collectApiResult { accountRepository.login(input).toLoginOutput() }
    }

    fun guestLogin(input: LoginInput) {
        _guestLogin.collectApiResult { accountRepository.loginGuest(input).toLoginOutput() }
    }

    /** Registers; [from] names the screen for the registration event. */
    fun register(input: RegisterInput, from: String) {
        _register.collectApiResult { accountRepository.register(input).also { it.logRegistration(from) } }
    }

    /** Quick registration: the phone checked with the code sent to it. */
    fun phoneRegister(phone: String, otp: String) {
        _phoneRegister.collectApiResult {
            accountRepository.registerWithOtp("", "", phone, InputFilters.getCountryCallingCode(), otp, "", "")
        }
    }

    /** The account and password for a phone that passed quick registration; the user is then logged in. */
    fun bindAccount(account: String, password: String, phone: String, deviceSn: String, inviteCode: String?, superId: String?, from: String) {
        val input = RegisterInput().also {
            it.userName = account
            it.password = password
            it.phone = phone
            it.deviceSn = deviceSn
            it.inviteCode = inviteCode
            it.superId = superId
        }
        _bindAccount.collectApiResult { accountRepository.register(input).also { it.logRegistration(from) } }
    }

    fun getValidCode(input: ValidCodeInput) {
        _validCode.collectApiResult { accountRepository.getValidCode(input) }
    }

    fun checkAccount(account: String) {
        _checkAccount.collectApiResult { account to accountRepository.checkExistAccount(account.trim()).body() }
    }

    fun sendSms(phone: String) {
        _sendSms.collectApiResult { accountRepository.sendSms(phone) }
    }

    /** Sends an OTP to [phone] after the picture code ([identity], [code]) shown with it. */
    fun sendOtp(phone: String, identity: String, code: String) {
        _sendOtp.collectApiResult { accountRepository.sendOtp(phone, identity, code) }
    }

    fun verifyThirdLogin(input: VerifyThirdLoginInput) {
        _verifyLogin.collectApiResult { accountRepository.verifyThirdLoginChannel(input) }
    }

    /** A login answer with its data (JSON text in t) read out; a failed one keeps its message. */
    private fun Response<CommonLoginOutput>.toLoginOutput(): Any? {
        val body = body() ?: return this
        return LoginOutput().also {
            it.code = body.code
            it.isSuccess = body.isSuccess
            it.message = body.message
            it.total = body.total
            if (body.isSuccess && !body.t.isNullOrBlank()) {
                it.t = JsonParser.fromJson(body.t!!, AppConfig.gson(), LoginOutput.Data::class.java)
            }
        }
    }

    private fun Response<LoginOutput>.logRegistration(from: String) {
        val data = body()?.takeIf { it.isSuccess } ?: return
        AppsFlyerEvents.logCompleteRegister(hashMapOf("user_id" to (data.t?.userId ?: ""), "from" to from))
    }
}
