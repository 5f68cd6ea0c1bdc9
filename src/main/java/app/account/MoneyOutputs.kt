/*
 * Only aliases, so none of these names is a type of its own. Names that share a target, such as
 * the three on RechargeAddOutput, can be used in place of each other, and two overloads that
 * differ only by those names would clash.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.HistoryResultOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RechargeAddOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserCommissionListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserBillOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserWdActivityOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.Get88PayLobbyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.OnChainWalletAddressOutput
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/* The replies MoneyViewModel's flows carry, under the names it gives them: the types its repositories return. */
typealias MoneyHistoryExtraOutput = MoneyHistoryOutput
/**
 * Same type as MoneyHistoryExtraOutput; wallet history and money history are read the same way.
 */
typealias WalletHistoryExtraOutput = MoneyHistoryOutput
typealias DepositRecordOutput = RechargeAddOutput
typealias CryptoSaveOutput = RechargeAddOutput
typealias RechargeDetailOutput = RechargeAddOutput
/**
 * Recharge totals and withdraw totals share one reply type.
 */
typealias TotalRechargeOutput = HistoryResultOutput
typealias TotalWithdrawOutput = HistoryResultOutput
typealias WalletAddressOutput = OnChainWalletAddressOutput
typealias UserActivityOutput = UserWdActivityOutput
typealias UserCommissionOutput = UserCommissionListOutput
/**
 * The user's cards and the bank card list are both UserUwListOutput, the same type
 * WithdrawViewModel's accounts flow carries.
 */
typealias UserBankCardInfoOutput = UserUwListOutput
typealias BankCardListOutput = UserUwListOutput
/**
 * The generic reply type, the same one many AccountApi calls answer with.
 */
typealias DeleteUserBankCardOutput = BaseResponseData
typealias UserBillTypeOutput = UserBillOutput
/**
 * Differs from EasyPayOutput only in letter case; both names mean the same class.
 */
typealias EasypayOutput = EasyPayOutput
typealias Fast88PayData = Get88PayLobbyOutput
