/*
 * Holds the state of the deposit, withdrawal, bank-card, bill and commission screens as Kotlin
 * flows, each filled by launching a repository call, and builds the deposit screen's tab and grid
 * model from the recharge config. Most requests pair a private mutable flow with a read-only view.
 * StateFlows start at null or a default and keep only the latest value; SharedFlows with replay 1
 * hand their last result to a later collector, and those without replay drop what is emitted while
 * nothing collects. parseRechargeConfig fills a map from pay type to config lists, and
 * buildPayTypeRows turns one entry into rows of at most six items, using the groupCount and
 * itemsInGroup fields as running counters that it resets when it finishes. A chat image upload
 * takes two steps: the file is sent first, then the returned path is posted with the order number,
 * and the outcome stays in resultState until emitNoneResult clears it.
 */
package app.account

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.appearance.ThemeManager
import ext.exceptionHandler
import fx.CoroutineLauncher
import app.deposit.DepositBankItemEntity
import app.deposit.DepositRowItemEntity
import logging.AppLogger
import app.payment.PayMethodMapper
import com.fuzh.vnsx3.vnsxv3.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.AddUserBankCardInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.CryptoSaveInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.DeleteUserBankCardInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.MoneyHistoryInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserBillInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.AddUserBankCardOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserBillOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechConfig
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechType
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RevealAccountOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.BankRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.CommissionRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.FundDetailRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.RechargeRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.UserRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.WithdrawRepository
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.fragment.FiatDepositFragment.PayType
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

class MoneyViewModel(
    private val rechargeRepository: RechargeRepository,
    private val withdrawRepository: WithdrawRepository,
    private val fundDetailRepository: FundDetailRepository,
    private val commissionRepository: CommissionRepository,
    private val bankRepository: BankRepository,
    private val userRepository: UserRepository
) : BaseViewModel() {
    /**
     * Starts at null, so a collector can tell that no recharge history has been loaded yet.
     */
    private val rechargeHistoryStateMutable = MutableStateFlow<MoneyHistoryExtraOutput?>(null)
    val rechargeHistoryState = rechargeHistoryStateMutable.asStateFlow()

    /**
     * isRecharge is passed to the repository unchanged. The same output type also backs
     * commissionHistoryState.
     */
    fun fetchRechargeHistory(isRecharge: Boolean, moneyHistoryInput: MoneyHistoryInput) {
        rechargeHistoryStateMutable.collectApiResult(
            block = {
                rechargeRepository.getRechargeHistory(isRecharge, moneyHistoryInput)
            },
        )
    }

    private val depositRecordStateMutable = MutableStateFlow<RepoApiResult<DepositRecordOutput>?>(null)
    val depositRecordState = depositRecordStateMutable.asStateFlow()
    /**
     * time must be in "yyyy/MM/dd HH:mm:ss" form, because parseTimeMillis reads it with that
     * pattern before the request. The other fields are sent as given.
     */
    fun submitDepositRecord(
        id: String,
        time: String,
        money: String,
        playerName: String,
        rechAcId: String
    ) {
        depositRecordStateMutable.collectApiResult(block = {
            rechargeRepository.submitDepositRecord(id, parseTimeMillis(time), money, playerName, rechAcId)
        })
    }

    private val totalRechargeStateMutable = MutableStateFlow<TotalRechargeOutput?>(null)
    val totalRechargeState = totalRechargeStateMutable.asStateFlow()
    fun fetchTotalRecharge(moneyHistoryInput: MoneyHistoryInput) {
        totalRechargeStateMutable.collectApiResult(block = {
            rechargeRepository.getTotalRecharge(moneyHistoryInput)
        })
    }

    private val _cryptoSaveState = MutableStateFlow<CryptoSaveOutput?>(null)
    val cryptoSaveState = _cryptoSaveState.asStateFlow()
    /**
     * The input is flattened with toMap before it reaches the repository.
     */
    fun saveCrypto(cryptoSaveInput: CryptoSaveInput) {
        _cryptoSaveState.collectApiResult(block = {
            rechargeRepository.saveCrypto(cryptoSaveInput.toMap())
        })
    }

    /**
     * Unlike most states here, it holds the wrapped RepoApiResult rather than the bare output, so
     * collectors get the status of the call as well as its data.
     */
    private val _rechargeConfigState = MutableStateFlow<RepoApiResult<RechargeConfigOutput>?>(null)
    val rechargeConfigState = _rechargeConfigState.asStateFlow()

    /** The deposit screen's config load: Loading, then the reply's result. */
    val rechargeConfigFlow: Flow<RepoApiResult<RechargeConfigOutput>>
        get() = rechargeConfigState.filterNotNull()
    fun fetchRechargeConfig() {
        _rechargeConfigState.collectApiResult(block = {
            rechargeRepository.getRechargeConfig()
        })
    }

    private val _onChainWalletState = MutableStateFlow<WalletAddressOutput?>(null)
    val onChainWalletState = _onChainWalletState.asStateFlow()

    fun fetchOnChainWalletAddress(chain: String, token: String) {
        _onChainWalletState.collectApiResult(block = {
            rechargeRepository.getOnChainWalletAddress(chain, token)
        })
    }

    private val _moneyHistoryState = MutableStateFlow<WalletHistoryExtraOutput?>(null)
    val moneyHistoryState = _moneyHistoryState.asStateFlow()

    /**
     * The request always goes through withdrawRepository. isRecharge is only passed along as a
     * flag.
     */
    fun fetchMoneyHistory(isRecharge: Boolean, moneyHistoryInput: MoneyHistoryInput) {
        _moneyHistoryState.collectApiResult(block = {
            withdrawRepository.getWithdrawHistory(isRecharge, moneyHistoryInput)
        })
    }

    private val _rechargeDetailState = MutableStateFlow<RechargeDetailOutput?>(null)
    val rechargeDetailState = _rechargeDetailState.asStateFlow()

    private val _userActivityState = MutableStateFlow<UserActivityOutput?>(null)
    val userActivityState = _userActivityState.asStateFlow()

    /**
     * Takes no parameters, so each call repeats the same request and replaces the previous value.
     */
    fun fetchUserActivity() {
        _userActivityState.collectApiResult(block = {
            withdrawRepository.getUserActivity()
        })
    }

    private val _bankCardListState = MutableStateFlow<BankCardListOutput?>(null)
    val bankCardListState = _bankCardListState.asStateFlow()

    private val _totalWithdrawState = MutableStateFlow<TotalWithdrawOutput?>(null)
    val totalWithdrawState = _totalWithdrawState.asStateFlow()

    fun fetchTotalWithdraw(moneyHistoryInput: MoneyHistoryInput) {
        _totalWithdrawState.collectApiResult(block = {
            withdrawRepository.getTotalWithdraw(moneyHistoryInput)
        })
    }

    private val _userBillTypeState = MutableStateFlow<UserBillTypeOutput?>(null)
    val userBillTypeState = _userBillTypeState.asStateFlow()

    fun fetchUserBillType() {
        _userBillTypeState.collectApiResult(block = {
            fundDetailRepository.getUserBillType()
        })
    }

    private val _userBillState = MutableStateFlow<UserBillOutput?>(null)
    val userBillState = _userBillState.asStateFlow()

    /**
     * isOutput is handed to the repository unchanged. The same repository call also feeds
     * queryFunding's fundingResult below, but the two flows are filled separately.
     */
    fun fetchUserBill(userBillInput: UserBillInput, isOutput: Boolean) {
        _userBillState.collectApiResult(block = {
            fundDetailRepository.getUserBill(userBillInput, isOutput)
        })
    }

    private val _userCommissionState = MutableStateFlow<UserCommissionOutput?>(null)
    val userCommissionState = _userCommissionState.asStateFlow()

    fun fetchUserCommission() {
        _userCommissionState.collectApiResult(block = {
            commissionRepository.getUserCommissionDataList()
        })
    }

    private val _walletHistoryState = MutableStateFlow<WalletHistoryExtraOutput?>(null)
    val walletHistoryState = _walletHistoryState.asStateFlow()

    /**
     * The isOutput flag is passed through to fundDetailRepository unchanged.
     */
    fun fetchWalletHistory(isOutput: Boolean, moneyHistoryInput: MoneyHistoryInput) {
        _walletHistoryState.collectApiResult(block = {
            fundDetailRepository.getWalletHistory(isOutput, moneyHistoryInput)
        })
    }

    private val _commissionHistoryState = MutableStateFlow<MoneyHistoryExtraOutput?>(null)
    val commissionHistoryState = _commissionHistoryState.asStateFlow()

    fun fetchCommissionHistory(isOutput: Boolean, moneyHistoryInput: MoneyHistoryInput) {
        _commissionHistoryState.collectApiResult(block = {
            commissionRepository.getCommissionHistory(isOutput, moneyHistoryInput)
        })
    }

    private val _userBankCardInfoState = MutableStateFlow<UserBankCardInfoOutput?>(null)
    val userBankCardInfoState = _userBankCardInfoState.asStateFlow()

    fun fetchBankCardInfo() {
        _userBankCardInfoState.collectApiResult(block = {
            bankRepository.getUserBankCardInfo()
        })
    }

    private val _addBankCardState = MutableStateFlow<AddUserBankCardOutput?>(null)
    val addBankCardState = _addBankCardState.asStateFlow()

    /**
     * The card data is turned into a map with toMap. A result with the same fields as the previous
     * one does not notify StateFlow collectors again.
     */
    fun addBankCard(addUserBankCardInput: AddUserBankCardInput) {
        _addBankCardState.collectApiResult(block = {
            bankRepository.addUserBankCard(addUserBankCardInput.toMap())
        })
    }

    /**
     * Wrapped in RepoApiResult, like the config state. deleteBankCardFlow exposes the same flow
     * without the initial null.
     */
    private val _deleteBankCardState = MutableStateFlow<RepoApiResult<DeleteUserBankCardOutput>?>(null)
    val deleteBankCardState = _deleteBankCardState.asStateFlow()

    fun deleteBankCard(deleteInput: DeleteUserBankCardInput) {
        _deleteBankCardState.collectApiResult(block = {
            bankRepository.deleteUserBankCard(deleteInput.toMap())
        })
    }

    /**
     * The quick-deposit offer keeps its last answer for a collector that starts later (the home tab
     * asks for it before its view is started). The 88Pay lobby has no replay: a value emitted
     * while nothing collects is lost.
     */
    private val _easypayState = MutableSharedFlow<RepoApiResult<EasypayOutput>>(replay = 1)
    val easypayState = _easypayState.asSharedFlow()
    fun easyPayFlow() = easypayState
    /**
     * The login token is read when this method is called, not when the view model is created, so a
     * later login is picked up.
     */
    fun loadEasyPay() {
        _easypayState.collectApiResult(block = {
            rechargeRepository.easypay(LoginManager.loadToken())
        })
    }

    private val _payLobbyState = MutableSharedFlow<Fast88PayData>()
    val payLobbyState = _payLobbyState.asSharedFlow()
    /**
     * With no replay and no buffer, a lobby reply that arrives before a collector subscribes is
     * dropped.
     */
    fun fetch88PayLobby() {
        _payLobbyState.collectApiResult(block = {
            rechargeRepository.get88PayLobby(LoginManager.loadToken())
        })
    }

    private val _firstPixelState = MutableStateFlow<String?>(null)
    val firstPixelState = _firstPixelState.asStateFlow()

    /**
     * The first-pixel and later pixel notifications have separate states, so one reply never
     * overwrites the other.
     */
    fun notifyFirstPixel(orderNo: String) {
        _firstPixelState.collectApiResult(block = {
            rechargeRepository.notifyFirstPixel(orderNo)
        })
    }

    private val _pixelState = MutableStateFlow<String?>(null)
    val pixelState = _pixelState.asStateFlow()

    fun notifyPixel(orderNo: String) {
        _pixelState.collectApiResult(block = {
            rechargeRepository.notifyPixel(orderNo)
        })
    }

    private val _payTypeState = MutableSharedFlow<Pair<PayType, Boolean>>()
    val payTypeState = _payTypeState.asSharedFlow()
    /**
     * The Boolean is always true here. Because the flow has no replay, a selection made while
     * nothing collects is lost.
     */
    fun selectPayType(type: PayType) {
        viewModelScope.launch {
            _payTypeState.emit(Pair(type, true))
        }
    }

    private val _walletBindState = MutableSharedFlow<Boolean>()
    val walletBindState = _walletBindState.asSharedFlow()

    private val _selectedCardState = MutableStateFlow<Pair<PayType, RechConfig>?>(null)
    val selectedCardState = _selectedCardState.asStateFlow()
    /**
     * The pair is emitted on the IO dispatcher. A pair equal to the current one (same type and an
     * equal config) does not reach collectors again.
     */
    fun selectCard(type: PayType, config: RechConfig) {
        viewModelScope.launch(Dispatchers.IO) {
            _selectedCardState.emit(Pair(type, config))
        }
    }

    private val _chargeConfigListState = MutableStateFlow<MutableList<Any>>(arrayListOf())
    val chargeConfigListState = _chargeConfigListState.asStateFlow()
    /**
     * The given list itself is stored, not a copy. Emitting the same list instance again, even
     * after changing it, is equal to the current value and does not notify collectors.
     */
    fun emitActions(actions: MutableList<Any>) {
        viewModelScope.launch {
            _chargeConfigListState.emit(actions)
        }
    }

    private val _amountState = MutableStateFlow("0")
    val amountState = _amountState.asStateFlow()
    /**
     * Starts at "0". Emitting the current amount again does not notify collectors, because
     * StateFlow skips equal values.
     */
    fun emitAmount(amount: String) {
        viewModelScope.launch {
            _amountState.emit(amount)
        }
    }

    private val _lastOrderNoState = MutableStateFlow("")
    val lastOrderNoState = _lastOrderNoState.asStateFlow()
    /**
     * Only uploadChatImage calls this, once the file upload has returned a path. The repository
     * call runs on the IO dispatcher through flowOn. onFailure posts Failure and onSuccess posts
     * Success carrying imagePath, the path that was sent, rather than anything taken from the
     * reply.
     */
    private fun uploadImage(imagePath: String, orderNo: String) {
        flow {
            emit(rechargeRepository.uploadRechargeImage(mapOf("orderNo" to orderNo, "imageUrl" to imagePath)))
        }.flowOn(Dispatchers.IO)
            .map { it }
            .flowOn(Dispatchers.IO)
            .next(
                onFailure = {
                    viewModelScope.launch {
                        _resultState.emit(
                            UploadResult.Failure
                        )
                    }
                },
                onSuccess = {
                    viewModelScope.launch {
                        _resultState.emit(
                            UploadResult.Success(imagePath)
                        )
                    }
                }
            )
    }


    /**
     * The three outcomes of a chat image upload. The toString overrides give short labels such as
     * "FAIL" or "SUCCESS(path=…)".
     */
    sealed class UploadResult {
        data object NoneResult: UploadResult() {override fun toString() = "NONE"}
        data object Failure: UploadResult() {override fun toString() = "FAIL"}
        data class Success(val path: String): UploadResult() {override fun toString() = "SUCCESS(path=$path)"}
    }

    /**
     * Starts at NoneResult, so a new collector sees no outcome until an upload finishes.
     */
    private val _resultState = MutableStateFlow<UploadResult>(UploadResult.NoneResult)
    val resultState = _resultState.asStateFlow()

    /**
     * Resetting to NoneResult lets a repeat of the same outcome reach collectors. Without it, a
     * second Failure (or Success with the same path) equals the current value and StateFlow would
     * drop it.
     */
    fun emitNoneResult() {
        viewModelScope.launch {
            _resultState.emit(UploadResult.NoneResult)
        }
    }

    private val _countState = MutableStateFlow<Int>(0)
    val countState = _countState.asStateFlow()

    private val _revealAccountState = MutableStateFlow<RevealAccountOutput?>(null)
    val revealAccountFlow = _revealAccountState.asStateFlow()
    /**
     * The password goes straight to bankRepository.revealAccount. The reply replaces any earlier
     * one in revealAccountFlow.
     */
    fun revealAccount(password: String) {
        _revealAccountState.collectApiResult(block = {
            bankRepository.revealAccount(password)
        })
    }

    /**
     * Running counters shared by buildPayTypeRows and addToRows. groupCount is the index of the
     * row being built, and itemsInGroup is how many items that row already holds. buildPayTypeRows
     * sets both back to 0 when it finishes, so the next build starts at row 0.
     */
    private var groupCount = 0
    private var itemsInGroup = 0
    /**
     * Reads time with the slash pattern, writes it again with dashes, and parses that into epoch
     * milliseconds. Both patterns carry the same fields, so only the separators change before
     * parsing.
     */
    private fun parseTimeMillis(time: String): Long =
        TimeUtil.stringToMillis(
            TimeUtil.dateToString(TimeUtil.stringToDate(time, "yyyy/MM/dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"),
            "yyyy-MM-dd HH:mm:ss"
        )

    /**
     * CoroutineLauncher.requestFlow runs the chat upload. onError sets Failure directly. On a
     * reply whose success flag is true, the returned path (or "" if it is null) is posted with the
     * order number through uploadImage. When the flag is not true, resultState keeps its value.
     */
    fun uploadChatImage(file: File, orderNo: String) {
        CoroutineLauncher.requestFlow(
            onError = { _, _ ->
                _resultState.value = UploadResult.Failure
            },
            doWork = {
                userRepository.uploadImageForChat(file)
            },
            onSuccess = { output ->
                if (output.success == true) {
                    val data = output.t
                    if (data != null) {
                        uploadImage(data.path ?: "", orderNo)
                    } else {
                        // A successful reply with no data still counts as a failed upload.
                        _resultState.emit(UploadResult.Failure)
                    }
                }
            }
        ).launchIn(viewModelScope)
    }

    /**
     * Builds the grid rows for one pay-type tab. Wallet tabs (EWALLET, C2CWALLET) show one item
     * per wallet type; every other tab shows one item per config. A null type or a type missing
     * from payTypeMap finds no list and yields no rows.
     */
    fun buildPayTypeRows(
        type: PayType?,
        isHot: Boolean = false,
        payTypeMap: Map<PayType, MutableList<RechConfig>>
    ): List<DepositRowItemEntity> {
        val rows = ArrayList<DepositRowItemEntity>()
        val rowItems = ArrayList<DepositBankItemEntity>()
        // The list is taken from payTypeMap itself, so the hot sort below reorders the caller's
        // list in place.
        val configs = payTypeMap[type] ?: ArrayList()
        if (isHot) {
            // The sort compares the hot values themselves, and it runs before grouping, so hot
            // configs come first both in plain tabs and in the wallet groups.
            configs.sortByDescending { it.hot }
        }
        // Wallet tabs show one item per wallet type
        val walletMap: Map<String?, List<RechConfig>> = when (type) {
            // groupBy keeps the order in which each wallet type first appears. A config with a
            // null walletType gets its own group, shown with an empty wallet type.
            PayType.EWALLET, PayType.C2CWALLET -> configs.groupBy { it.walletType }
            else -> HashMap()
        }
        if (walletMap.isNotEmpty()) {
            var index = 0
            for ((walletType, walletConfigs) in walletMap) {
                // An item takes its rechType and onlineType from the first config of its group. An
                // empty group would fall back to "" and 0.
                val rechType = walletConfigs.firstOrNull()?.rechType ?: ""
                val onlineType = walletConfigs.firstOrNull()?.onlineType ?: 0
                // The item is created with the current groupCount before addToRows can advance it,
                // so its group index is the row it lands in.
                addToRows(
                    index,
                    createWalletItem(rechType, onlineType, groupCount, index, walletType ?: "", isHot, walletConfigs),
                    walletMap.size,
                    rows,
                    rowItems
                )
                index++
            }
        } else {
            // The config count is the total handed to addToRows, so the last config always closes
            // the final row.
            configs.forEachIndexed { index, config ->
                addToRows(index, createPayTypeItem(type, config, index, groupCount), configs.size, rows, rowItems)
            }
        }
        // Resetting here keeps the counters from carrying into the next tab's build, whose first
        // row must again be row 0.
        itemsInGroup = 0
        groupCount = 0
        return rows
    }

    /**
     * ONLINEPAY, TRANSFERPAY and any other type build the item from rechType and onlineType.
     * CRYPTOPAY uses the payee name with 0 and the rebate fee. SCRATCH_CARD uses a display name.
     * Each kind passes its own fixed fourth argument.
     */
    fun createPayTypeItem(type: PayType?, config: RechConfig, index: Int, groupIndex: Int): DepositBankItemEntity {
        val item = when (type) {
            PayType.ONLINEPAY, PayType.TRANSFERPAY ->
                DepositBankItemEntity(config.rechType, config.onlineType, groupIndex, 1)
            PayType.CRYPTOPAY ->
                DepositBankItemEntity(config.payeeName, 0, groupIndex, 2, config.rebateFee)
            PayType.SCRATCH_CARD -> {
                val displayName = config.frontendDisplayName
                DepositBankItemEntity(
                    if (displayName.isNullOrBlank()) {
                        // A blank or null display name falls back to the localized scratch-card
                        // label plus the 1-based position, so the card at index 2 is labelled with
                        // " 3".
                        ThemeManager.context.getString(R.string.scratch_card) + " " + (index + 1)
                    } else {
                        config.frontendDisplayName
                    },
                    0,
                    groupIndex,
                    3
                )
            }
            else -> DepositBankItemEntity(config.rechType, config.onlineType, groupIndex, 1)
        }
        // Only the first item of the list starts selected.
        item.selected = index == 0
        return item
    }

    fun createWalletItem(
        rechType: String,
        onlineType: Int,
        groupIndex: Int,
        index: Int,
        walletType: String,
        isHot: Boolean,
        configs: List<RechConfig>
    ): DepositBankItemEntity {
        // The group index comes from groupCount, so it matches the row the item is placed in.
        val item = DepositBankItemEntity(rechType, onlineType, groupIndex)
        item.walletType = walletType
        item.selected = index == 0
        // The hot mark shows only when the hot sort was requested and at least one config in the
        // group has hot equal to "1".
        item.hot = isHot && configs.firstOrNull { it.hot == "1" } != null
        return item
    }

    /**
     * Adds the item to the current row and closes the row after six items or at the last item.
     */
    fun addToRows(
        index: Int,
        item: DepositBankItemEntity,
        total: Int,
        rows: MutableList<DepositRowItemEntity>,
        rowItems: MutableList<DepositBankItemEntity>
    ): List<DepositRowItemEntity> {
        // With 8 items, items 0 to 4 are held (itemsInGroup goes from 1 to 5). Item 5 finds
        // itemsInGroup at 5 and closes a row of 6, moving groupCount to 1. Item 6 is held, and
        // item 7 is the last, so it closes a row of 2.
        if (itemsInGroup < 5 && index != total - 1) {
            rowItems.add(item)
            itemsInGroup++
        } else {
            rowItems.add(item)
            // A copy is needed because rowItems is cleared just below. Storing rowItems itself
            // would leave every row empty.
            val rowCopy = ArrayList<DepositBankItemEntity>()
            rowCopy.addAll(rowItems)
            rows.add(DepositRowItemEntity(rowCopy))
            groupCount++
            itemsInGroup = 0
            rowItems.clear()
        }
        return rows
    }

    /**
     * Returns the config's onlineType only if its rechType is one of the listed rechTypes,
     * onlineList holds no config with the same rechType and onlineType, and PayMethodMapper knows
     * the pair. Otherwise it returns null and the config is skipped.
     */
    fun findOnlineType(rechTypes: List<RechType>?, config: RechConfig, onlineList: List<RechConfig>): Int? {
        val type = rechTypes?.firstOrNull { it.value == config.rechType }
        if (type != null) {
            val existing = onlineList.firstOrNull {
                // The duplicate check looks only at onlineList. Configs already routed to the
                // scratch-card or wallet lists are not compared here.
                config.rechType == it.rechType && config.onlineType == it.onlineType
            }
            if (existing == null && PayMethodMapper.find(config.rechType, config.onlineType) != null) {
                return config.onlineType
            }
            return null
        }
        return null
    }

    /**
     * Sorts each config in data into a per-tab list and writes into tabMap only the tabs that
     * appear in rechTypes and have at least one config. Null data, or data with no configs, leaves
     * tabMap untouched.
     */
    fun parseRechargeConfig(data: RechargeConfigOutput.Data?, tabMap: MutableMap<PayType, MutableList<RechConfig>>) {
        try {
            val rechTypes = data?.rechTypes
            val onlineList = ArrayList<RechConfig>()
            val transferList = ArrayList<RechConfig>()
            val scratchCardList = ArrayList<RechConfig>()
            val c2cWalletList = ArrayList<RechConfig>()
            val eWalletList = ArrayList<RechConfig>()
            val cryptoList = ArrayList<RechConfig>()
            ArrayList<RechConfig>()
            data?.rechCfgs?.forEach { config ->
                when (config.rechType) {
                    // An online config is kept only if findOnlineType accepts it. Online types 108
                    // and 112 go to scratch cards, 110 to C2C wallets, 111 to e-wallets, and any
                    // other accepted type to the online tab.
                    PayType.ONLINEPAY.value -> {
                        // Online configs go to a tab chosen by their online type
                        val onlineType = findOnlineType(rechTypes, config, onlineList)
                        if (onlineType != null) {
                            when (onlineType) {
                                108, 112 -> scratchCardList.add(config)
                                110 -> c2cWalletList.add(config)
                                111 -> eWalletList.add(config)
                                else -> onlineList.add(config)
                            }
                        }
                    }
                    // Crypto configs are added without the rechType, duplicate or PayMethodMapper
                    // checks the other branches apply.
                    PayType.CRYPTOPAY.value -> cryptoList.add(config)
                    else -> {
                        // Any other rechType becomes a transfer config. It is kept only if
                        // rechTypes lists it, no transfer with the same rechType and onlineType
                        // was kept already, and PayMethodMapper knows the rechType with online
                        // type 0.
                        val type = rechTypes?.firstOrNull { it.value == config.rechType }
                        if (type != null) {
                            val existing = transferList.firstOrNull {
                                it.rechType == config.rechType && it.onlineType == config.onlineType
                            }
                            if (existing == null && PayMethodMapper.find(config.rechType, 0) != null) {
                                transferList.add(config)
                            }
                        }
                    }
                }
            }
            // The online, transfer and C2C wallet lists are ordered by onlineType. The e-wallet,
            // scratch-card and crypto lists keep the order of the reply.
            onlineList.sortBy { it.onlineType }
            transferList.sortBy { it.onlineType }
            c2cWalletList.sortBy { it.onlineType }
            // Looping over rechTypes means a tab is written only if the server lists its type. A
            // list filled for a type the server does not list is dropped.
            rechTypes?.forEach { type ->
                if (type.value == PayType.ONLINEPAY.value && onlineList.isNotEmpty()) {
                    tabMap[PayType.ONLINEPAY] = onlineList
                }
                if (type.value == PayType.TRANSFERPAY.value && transferList.isNotEmpty()) {
                    tabMap[PayType.TRANSFERPAY] = transferList
                }
                if (type.value == PayType.CRYPTOPAY.value && cryptoList.isNotEmpty()) {
                    tabMap[PayType.CRYPTOPAY] = cryptoList
                }
                if (type.value == PayType.SCRATCH_CARD.value && scratchCardList.isNotEmpty()) {
                    tabMap[PayType.SCRATCH_CARD] = scratchCardList
                }
                if (type.value == PayType.EWALLET.value && eWalletList.isNotEmpty()) {
                    tabMap[PayType.EWALLET] = eWalletList
                }
                if (type.value == PayType.C2CWALLET.value && c2cWalletList.isNotEmpty()) {
                    tabMap[PayType.C2CWALLET] = c2cWalletList
                }
            }
        } catch (e: Exception) {
            // Any exception during parsing is only logged. Tabs already written into tabMap before
            // it stay there.
            AppLogger.error(e.toString())
        }
    }

    /**
     * Sends the check-bet-and-recharge request in the background when chat is open.
     * The result is only logged.
     */
    fun sendCheckBetAndRecharge() {
        // When chat is not open, no request is made and nothing is logged.
        if (!AppConfigManager.isChatOpen()) {
            return
        }

        viewModelScope.launch(Dispatchers.IO + exceptionHandler()) {
            // runCatching catches failures from the request itself, so they are logged here at
            // debug level rather than passed to the coroutine's exception handler.
            runCatching {
                rechargeRepository.sendCheckBetAndRecharge()
                Log.d(javaClass.simpleName, "sendCheckBetAndRecharge onResult: success")
            }.exceptionOrNull()?.let {
                Log.d(javaClass.simpleName, "sendCheckBetAndRecharge onResult: error: " + it.message)
            }
        }
    }

    // ---- The wallet screens' calls under their names (BankActivity, AddBankActivity, MoneyHistoryActivity,
    // FundingDetailActivity call this view model FinanceViewModel): Loading, then the result of each request;
    // the last result is replayed to a collector that starts later. ----

    private val bankListResult = MutableSharedFlow<RepoApiResult<UserBankCardInfoOutput>>(replay = 1)
    /**
     * Returns the replaying flow itself, so each new collector first gets the last bank-list
     * result.
     */
    fun bankListFlow(): Flow<RepoApiResult<UserBankCardInfoOutput>> = bankListResult
    fun fetchBankList() = collectApiResult(bankListResult) { bankRepository.getUserBankCardInfo() }

    /**
     * Drops the initial null of deleteBankCardState, so collectors receive only actual results of
     * deleteBankCard.
     */
    fun deleteBankCardFlow(): Flow<RepoApiResult<DeleteUserBankCardOutput>> = deleteBankCardState.filterNotNull()

    /** Success carries (the reply's message, the reply) whether or not the account was added; Error a failed call. */
    private val addUserBankCardState = MutableSharedFlow<RepoApiResult<Pair<String?, AddUserBankCardOutput?>>>(replay = 1)
    val addUserBankCardResult: Flow<RepoApiResult<Pair<String?, AddUserBankCardOutput?>>> = addUserBankCardState
    /**
     * The request runs on the IO dispatcher. Loading is emitted first, then one Success or Error.
     * With replay 1, a collector that starts after both sees only the final result.
     */
    fun addUserBankCard(input: AddUserBankCardInput) {
        viewModelScope.launch(Dispatchers.IO) {
            addUserBankCardState.emit(RepoApiResult.Loading)
            addUserBankCardState.emit(
                try {
                    // Any exception from toMap or the repository call becomes an Error through
                    // toErrorOutput instead of ending the coroutine.
                    bankRepository.addUserBankCard(input.toMap()).let { RepoApiResult.Success(it.msg to it) }
                } catch (e: Exception) {
                    RepoApiResult.Error(e.toErrorOutput())
                }
            )
        }
    }

    /** The recharge config (for the bank lists of the add-account screen), without the initial null. */
    val rechargeConfigResult: Flow<RepoApiResult<RechargeConfigOutput>> get() = rechargeConfigFlow.filterNotNull()

    /**
     * Despite its name, this flow carries the bill types that fetchUserBill loads.
     */
    private val userBillTypeResult = MutableSharedFlow<RepoApiResult<UserBillOutput>>(replay = 1)
    fun getUserBillResult(): Flow<RepoApiResult<UserBillOutput>> = userBillTypeResult
    /** The bill types of the funding details. */
    fun fetchUserBill() = collectApiResult(userBillTypeResult) { fundDetailRepository.getUserBillType() }

    /**
     * Filled by queryFunding. Its replay of 1 gives a later collector the last funding page
     * result.
     */
    private val fundingResult = MutableSharedFlow<RepoApiResult<org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FundingOutput>>(replay = 1)
    fun getFundingResult(): Flow<RepoApiResult<org.sytavik.wbpalmstar.uex11818.base.data.remote.response.FundingOutput>> = fundingResult
    /** A page of funding details; isOperation asks for the activity reward log. */
    fun queryFunding(input: UserBillInput, isOperation: Boolean) =
        collectApiResult(fundingResult) { fundDetailRepository.getUserBill(input, isOperation) }

    /**
     * A function, not a shared value: each call creates a new flow, so each of the four histories
     * keeps its own replayed result and never shows another's.
     */
    private fun historyState() = MutableSharedFlow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>>(replay = 1)
    private val rechargeHistory = historyState()
    private val withdrawHistory = historyState()
    private val redPacketHistory = historyState()
    private val rebateHistory = historyState()
    val rechargeHistoryResult: Flow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>> = rechargeHistory
    val withdrawHistoryResult: Flow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>> = withdrawHistory
    val redPacketHistoryResult: Flow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>> = redPacketHistory
    val rebateHistoryResult: Flow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>> = rebateHistory

    /** A page of records: Success carries (the page, whether it is a further page) whatever the reply's success flag. */
    private fun loadHistory(
        state: MutableSharedFlow<RepoApiResult<Pair<MoneyHistoryExtraOutput?, Boolean>?>>,
        isMoreLoading: Boolean,
        block: suspend () -> MoneyHistoryExtraOutput,
    ) {
        // Loading goes out before the request, so a collector sees the page load start. The result
        // is then either the page paired with isMoreLoading, or an Error built from the exception.
        viewModelScope.launch(Dispatchers.IO) {
            state.emit(RepoApiResult.Loading)
            state.emit(
                try {
                    // isMoreLoading is not sent with the request. It only comes back next to the
                    // page.
                    RepoApiResult.Success(block() to isMoreLoading)
                } catch (e: Exception) {
                    RepoApiResult.Error(e.toErrorOutput())
                }
            )
        }
    }

    /**
     * Recharge history passes true to getRechargeHistory, and withdraw history passes false to
     * getWithdrawHistory.
     */
    fun loadRechargeHistory(isMoreLoading: Boolean, input: MoneyHistoryInput) =
        loadHistory(rechargeHistory, isMoreLoading) { rechargeRepository.getRechargeHistory(true, input) }

    fun loadWithdrawHistory(isMoreLoading: Boolean, input: MoneyHistoryInput) =
        loadHistory(withdrawHistory, isMoreLoading) { withdrawRepository.getWithdrawHistory(false, input) }

    /**
     * Red-packet and rebate history use the same commission call, with false and true for its
     * flag.
     */
    fun loadRedPacketHistory(isMoreLoading: Boolean, input: MoneyHistoryInput) =
        loadHistory(redPacketHistory, isMoreLoading) { commissionRepository.getCommissionHistory(false, input) }

    fun loadRebateHistory(isMoreLoading: Boolean, input: MoneyHistoryInput) =
        loadHistory(rebateHistory, isMoreLoading) { commissionRepository.getCommissionHistory(true, input) }

    /**
     * Each total has its own replaying flow, so loading one total never replaces the other's last
     * result.
     */
    private val rechargeTotal = MutableSharedFlow<RepoApiResult<TotalWithdrawOutput?>>(replay = 1)
    private val withdrawTotal = MutableSharedFlow<RepoApiResult<TotalWithdrawOutput?>>(replay = 1)
    val rechargeTotalResult: Flow<RepoApiResult<TotalWithdrawOutput?>> = rechargeTotal
    val withdrawTotalResult: Flow<RepoApiResult<TotalWithdrawOutput?>> = withdrawTotal
    fun loadRechargeTotal(input: MoneyHistoryInput) = collectApiResult(rechargeTotal) { rechargeRepository.getTotalRecharge(input) }
    fun loadWithdrawTotal(input: MoneyHistoryInput) = collectApiResult(withdrawTotal) { withdrawRepository.getTotalWithdraw(input) }
}
