/*
 * ViewModel behind the game-vendor screens: it decides how a tapped game opens, runs the wallet,
 * balance, transfer and record calls, and publishes each result into its own StateFlow of
 * RepoApiResult, which stays null until the first call. openThirdGame routes by vendor config and
 * login kind to a closed-game dialog, a guest login, the login screen, a plain game login, or
 * autoTransferAndEmit. autoTransferAndEmit publishes the wallet transfer's state and then calls
 * loginThirdGame once that flow completes, so loginStateFlow gets a result whether or not the
 * transfer worked. Most fetch methods only wrap one repository call in collectApiResult from
 * BaseViewModel. The paged calls pair the caller's loading flag with the response, so a collector
 * can tell a first page from a further one.
 */
package app.account

import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import app.common.NavigationHelper
import fx.IoDispatcher
import app.dialog.CustomDialog
import res.StringResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.OtherTaldaTorNewInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.AutoTransferOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetAllBalanceOutput as GameFirmBalance
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput as TransferListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorFirstOutput as OtherTaldaTorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OtherTaldaTorSecondOutput as TaldaTorNewOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdTransferOutput as TransferOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.LotteryRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.ThirdGameRepository

class ThirdGameViewModel(
    private val thirdGameRepository: ThirdGameRepository,
    private val lotteryRepository: LotteryRepository
) : BaseViewModel() {
    /**
     * Guest and regular game logins both publish here, so a collector tells them apart only by the
     * firmType, firmCode and gameCode fields copied onto each output.
     */
    private val _loginState = MutableStateFlow<RepoApiResult<ThirdGameLoginOutput>?>(null)
    val loginStateFlow: StateFlow<RepoApiResult<ThirdGameLoginOutput>?> = _loginState.asStateFlow()

    private val _balanceState = MutableStateFlow<RepoApiResult<List<GameFirmBalance?>?>?>(null)
    val balanceFlow = _balanceState.asStateFlow()

    private val _gameListState = MutableStateFlow<RepoApiResult<List<ThirdGameOutput?>?>?>(null)
    val gameListFlow = _gameListState.asStateFlow()

    private val _transferState = MutableStateFlow<RepoApiResult<TransferOutput?>?>(null)
    val transferFlow = _transferState.asStateFlow()

    private val _allTransferOutState = MutableStateFlow<RepoApiResult<TransferOutput?>?>(null)
    val allTransferOutFlow = _allTransferOutState.asStateFlow()

    private val _autoTransferState = MutableStateFlow<RepoApiResult<AutoTransferOutput?>?>(null)
    val autoTransferFlow = _autoTransferState.asStateFlow()

    /**
     * The Boolean is the caller's loading flag, passed through unchanged. The second value is the
     * page returned by getTransferList.
     */
    private val _moneyHistoryState = MutableStateFlow<RepoApiResult<Pair<Boolean?, TransferListOutput?>>?>(null)
    val moneyHistoryFlow = _moneyHistoryState.asStateFlow()

    private val _firstTaldaTorState = MutableStateFlow<RepoApiResult<List<OtherTaldaTorOutput>?>?>(null)
    val firstTaldaTorFlow: StateFlow<RepoApiResult<List<OtherTaldaTorOutput>?>?> = _firstTaldaTorState.asStateFlow()

    private val _secondTaldaTorState = MutableStateFlow<RepoApiResult<Pair<Boolean?, TaldaTorNewOutput?>>?>(null)
    val secondTaldaTorFlow = _secondTaldaTorState.asStateFlow()

    /**
     * A MutableSharedFlow with default arguments keeps no replay, so a collector that subscribes
     * late misses events emitted before it.
     */
    private val autoTransferEvents = MutableSharedFlow<ThirdGameLoginOutput?>()
    val autoTransferEventFlow: SharedFlow<ThirdGameLoginOutput?> = autoTransferEvents.asSharedFlow()

    private val _guestLoginState = MutableStateFlow<RepoApiResult<ThirdGameLoginOutput>?>(null)
    val guestLoginFlow: StateFlow<RepoApiResult<ThirdGameLoginOutput>?> = _guestLoginState.asStateFlow()

    val items: MutableList<Any> = mutableListOf()
    /**
     * Public and replaceable as a whole, so any holder of the ViewModel may swap or edit the map
     * that links each GAME_ENUM kind to its string.
     */
    var recordMap: HashMap<GAME_ENUM, String> = hashMapOf()

    fun openThirdGame(
        context: Context,
        key: String?,
        firm: String?,
        gameCode: String?
    ) {
        // Both open and sysOpen must equal 1. A firm missing from the map gives null, so show is
        // false and the closed dialog appears; open=1 with sysOpen=0 does the same.
        val gameFirm = GameConfigManager.thirdGameData?.gameFirmMap?.get(firm)
        val show = gameFirm?.open == 1 && gameFirm.sysOpen == 1
        if (!show) {
            CustomDialog(context).apply {
                setTitleText(context.getString(StringResources.tipTitle))
                setMessage(context.getString(StringResources.gameClosedMessage))
                setNegativeText(null)
                show()
            }
            return
        }

        // Without any login, a firm whose guestOpen is 2 gets a guest game login. Any other value,
        // or a missing firm, opens the login screen.
        if (!LoginManager.isLogin()) {
            val gameFirm = GameConfigManager.thirdGameData?.gameFirmMap?.get(firm)
            if (gameFirm?.guestOpen == 2) {
                loginGuestThirdGame(key, firm, gameCode)
            } else {
                NavigationHelper.openLogin(context, true)
            }
        } else {
            // A guest reaches the regular loginThirdGame only when enableDemo is 2. Otherwise a
            // dialog shows that can't be cancelled by back or an outside touch, so only its
            // confirm button closes it.
            if (LoginManager.isGuestLogin()) {
                val gameFirm1 = GameConfigManager.thirdGameData?.gameFirmMap?.get(firm)
                if (gameFirm1?.enableDemo == 2) {
                    loginThirdGame(key, firm, gameCode)
                } else {
                    CustomDialog(context).apply {
                        setTitleText(context.getString(StringResources.tipTitle))
                        setMessage(context.getString(StringResources.guestNotAllowedMessage))
                        setNegativeText(null)
                        setOnConfirmClickListener { dismissDialog(this@apply, it) }
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        show()
                    }
                }
            } else if (LoginManager.isUserLogin()
                && AppConfigManager.getAppConfig().thirdTransferOpen == "1"
            ) {
                // Here the flag is compared to the string "1", while autoTransferAndEmit checks
                // AppConfigManager.isThirdTransferOpen(), so both must agree or the call returns
                // without logging in.
                autoTransferAndEmit(key, firm, gameCode)
            } else {
                // Reached by logged-in non-guests when either isUserLogin() is false or the
                // transfer flag isn't "1".
                loginThirdGame(key, firm, gameCode)
            }
        }
    }

    /** [openThirdGame] under the name the vendor menu uses. */
    fun enterThirdGame(context: Context, firmType: String?, firmCode: String?, gameCode: String?) =
        openThirdGame(context, firmType, firmCode, gameCode)

    /** The game logins' results ([loginStateFlow]). */
    fun thirdGameLoginResult(): StateFlow<RepoApiResult<ThirdGameLoginOutput>?> = loginStateFlow

    /** The wallet transfer that runs before a game login ([loadingStateFlow]). */
    fun loadingResult(): StateFlow<RepoApiResult<AutoTransferOutput?>?> = loadingStateFlow

    /**
     * When transfers apply, runs autoTransfer with the fixed key "CG", drops any failure through
     * runCatching, and then collects userMoney inside that launched job. That job belongs to
     * GlobalScope, not viewModelScope, so clearing the ViewModel does not cancel it. Otherwise
     * userMoney is only collected in viewModelScope.
     */
    fun refreshMoney() {
        if (AppConfigManager.isThirdTransferOpen() && !LoginManager.isGuestLogin() && LoginManager.isLogin()) {
            GlobalScope.launch(Dispatchers.IO + IoDispatcher.get()) {
                runCatching { thirdGameRepository.autoTransfer("CG") }
                UserDataManager.userMoney.launchIn(this)
            }
        } else {
            UserDataManager.userMoney.launchIn(viewModelScope)
        }
    }

    private fun autoTransferAndEmit(key: String?, firm: String?, gameCode: String?) {
        // If this guard fails, the method returns without touching _autoTransferState and without
        // starting any game login.
        if (!AppConfigManager.isThirdTransferOpen() || LoginManager.isGuestLogin() || !LoginManager.isLogin()) {
            return
        }

        // A null key becomes "" for the transfer call. The output is tagged with the game's
        // identifiers so collectors of autoTransferFlow know which game it was for.
        flow {
            val autoTransferOutput = thirdGameRepository.autoTransfer(key ?: "")
            autoTransferOutput.firmType = key
            autoTransferOutput.firmCode = firm
            autoTransferOutput.gameCode = gameCode
            emit(autoTransferOutput)
        }.onStart {
            _autoTransferState.emit(RepoApiResult.Loading)
        }.onEach {
            _autoTransferState.emit(RepoApiResult.Success(it))
        }.catch {
            _autoTransferState.emit(RepoApiResult.Error(it.toErrorOutput()))
        }.onCompletion {
            if (LoginManager.isUserLogin()) {
                UserDataManager.userMoney.launchIn(viewModelScope)
            }
            loginThirdGame(key, firm, gameCode)
        }.flowOn(Dispatchers.IO).launchIn(viewModelScope)
    }

    fun loginGuestThirdGame(key: String?, firm: String?, gameCode: String?) {
        collectApiResult(
            _loginState,
            null,
            suspend {
                // The second argument is gameCode if it isn't blank, else firm, else "". For
                // example, gameCode " " with firm "X" gives "X", and both null gives "".
                thirdGameRepository.loginGuestThirdGame(key ?: "", (gameCode ?: "").ifBlank { firm ?: "" })
                    .apply {
                        this.firmType = key
                        this.firmCode = firm
                        this.gameCode = gameCode
                    }
            },
        )
    }

    fun loginThirdGame(key: String?, firm: String?, gameCode: String?) {
        collectApiResult(
            _loginState,
            null,
            suspend {
                // Same argument rule as the guest login, but through loginThirdGame on the
                // repository. The result goes to the same _loginState.
                thirdGameRepository.loginThirdGame(key ?: "", (gameCode ?: "").ifBlank { firm ?: "" })
                    .apply {
                        this.firmType = key
                        this.firmCode = firm
                        this.gameCode = gameCode
                    }
            },
        )
    }

    fun fetchAllBalance() {
        collectApiResult(
            _balanceState,
            null,
            suspend {
                thirdGameRepository.getAllBalance()
            }
        )
    }

    fun transfer(firmType: String?, firm: String?, key: String?) {
        collectApiResult(
            _transferState,
            null,
            suspend {
                thirdGameRepository.transfer(firmType, firm, key)
            }
        )
    }

    fun fetchAllTransferOut() {
        collectApiResult(
            _allTransferOutState,
            null,
            suspend {
                thirdGameRepository.allTransferOut()
            }
        )
    }

    fun fetchMoneyHistory(loading: Boolean, moneyHistoryInput: MoneyHistoryInput) {
        collectApiResult(
            _moneyHistoryState,
            null,
            suspend {
                // Pairs the flag with the page so a collector can tell whether to replace the list
                // or append to it.
                loading to thirdGameRepository.getTransferList(moneyHistoryInput)
            }
        )
    }

    /** The records screen's names for the transfer records: (the page, whether it is a further page). */
    fun loadConversionHistory(isMoreLoading: Boolean, input: MoneyHistoryInput) = fetchMoneyHistory(isMoreLoading, input)

    /**
     * Each read of this getter builds a new mapped flow. filterNotNull skips the initial null.
     * Success swaps the pair and turns a null flag into false, so Success(null to page) becomes
     * Success(page to false).
     */
    val conversionHistoryResult: Flow<RepoApiResult<Pair<TransferListOutput?, Boolean>?>>
        get() = moneyHistoryFlow.filterNotNull().map { result ->
            when (result) {
                is RepoApiResult.Success -> RepoApiResult.Success(result.data.second to (result.data.first == true))
                is RepoApiResult.Error -> RepoApiResult.Error(result.error)
                RepoApiResult.Loading -> RepoApiResult.Loading
            }
        }

    fun fetchFirstTaldaTor(otherTaldaTorInput: OtherTaldaTorNewInput.FirstOtherTaldaTorInput) {
        collectApiResult(
            _firstTaldaTorState,
            null,
            suspend {
                thirdGameRepository.getFirstOtherTaldaTor(otherTaldaTorInput)
            }
        )
    }

    fun fetchSecondTaldaTor(loading: Boolean, otherTaldaTorInput: OtherTaldaTorNewInput.SecondOtherTaldaTorInput) {
        collectApiResult(
            _secondTaldaTorState,
            null,
            suspend {
                // Same pairing as fetchMoneyHistory, here for the second-level records.
                loading to thirdGameRepository.getSecondOtherTaldaTor(otherTaldaTorInput)
            }
        )
    }

    /**
     * Confirm handler for the dialog shown to guests when demo play is off. It only dismisses that
     * dialog.
     */
    private fun dismissDialog(dialog: CustomDialog, it: View) {
        dialog.dismiss()
    }

    /** The transfer into the game's wallet that runs before a user's game login (Loading while it runs). */
    val loadingStateFlow: StateFlow<RepoApiResult<AutoTransferOutput?>?> get() = autoTransferFlow
}

/** The kinds of game records kept in [ThirdGameViewModel.recordMap]. */
enum class GAME_ENUM
