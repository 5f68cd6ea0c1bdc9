/*
 * Caches withdrawal-type data fetched from the API, along with counts of the user's already added
 * withdrawal accounts, in one object shared by every caller. getUwType requests the types,
 * rebuilds the per-type limit sums, the crypto currency list and map, and the bank card currency,
 * then calls back on the main dispatcher. getBankCardCurrency answers from the cached currency or
 * runs getUwType first. The getters return the cached objects themselves, which stay null or empty
 * until a fetch succeeds.
 */
package lanbezo.zywx.wbpalmstar.uex11818.data.manager

import android.util.Log
import bt.AppComponent
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import kotlinx.coroutines.Dispatchers
import yj.callbackContext
import yj.qRequest

object BankManager {
  /**
   * These keys are vars, so reassigning one changes what both when blocks match.
   */
  var TYPE_BANK = "bankCard"
  var TYPE_CRYPTO = "crypto"
  var TYPE_EWALLET = "ewallet"
  var TYPE_C2CWALLET = "c2cWallet"

  private var mGetUwTypeOutput: UwTypeOutput? = null
  private var mVirtualCurrencyList: java.util.ArrayList<String>? = null
  private var mVirtualCurrencyMap: HashMap<String, UwTypeOutput.CurrencyData>? = null
  /**
   * Maps each uwType to the sum of its currencies' num, with null counted as 0; nums 3, null and 2
   * give 5.
   */
  private var mLimitMap: HashMap<String, Int>? = HashMap()

  private var mAlreadyAddHashMap: HashMap<String, Int>? = HashMap()

  private var mBankCardCurrency = ""

  suspend fun getBankCardCurrency(onGetCurrencyListener: OnGetCurrencyListener) {
    // A blank value means not loaded yet, so a fetch that finds no bank row leads to a new fetch
    // on every call.
    if (mBankCardCurrency?.isNotBlank() == true) {
      onGetCurrencyListener.onSuccess(mBankCardCurrency)
    } else {
      // Loads the withdrawal types first; they fill in the bank card currency
      getUwType(object : OnResponseListener {
        override fun onResult(response: UwTypeOutput?) {
          onGetCurrencyListener.onSuccess(mBankCardCurrency)
        }

        // Errors still go to onSuccess, passing whatever currency is cached, possibly blank.
        override fun onError(error: ErrorOutput?) {
          onGetCurrencyListener.onSuccess(mBankCardCurrency)
        }
      })
    }
  }

  fun getUwType(onResponseListener: OnResponseListener) = qRequest<UwTypeOutput>(
    { error ->
      withContext(Dispatchers.Main + callbackContext()) {
        Log.e("BankManager", "获取 提现方式 失敗!!!")
        onResponseListener.onError(error.toErrorOutput())
      }
    },
    {
      AppComponent.instance.apiService.getUwType(emptyMap())
    },
    {
      try {
        mGetUwTypeOutput = it
        // A new map on each fetch means types missing from the latest response drop out.
        mLimitMap = HashMap()
        mGetUwTypeOutput?.rows?.forEach { data ->
          if (data.uwType?.isNotBlank() == true) {
            // If two rows share a uwType, the later row's sum wins.
            mLimitMap!![data.uwType.orEmpty()] = data.currencys.sumOf { it.num ?: 0 }
          }
          when (data.uwType) {
            TYPE_CRYPTO -> {
              // 虚拟币的 可用币种
              mVirtualCurrencyList = java.util.ArrayList()
              mVirtualCurrencyMap = HashMap()
              data.currencys.forEach { currency ->
                mVirtualCurrencyMap?.put(currency.currency.toString(), currency)
                currency.currency?.let { mVirtualCurrencyList?.add(it) }
              }
            }

            TYPE_BANK -> {
              // Only the first currency of the bank row is kept.
              data.currencys.firstOrNull()?.let { mBankCardCurrency = it.currency.toString() }
            }

            TYPE_EWALLET -> {

            }
          }
        }
        withContext(Dispatchers.Main + callbackContext()) {
          onResponseListener.onResult(mGetUwTypeOutput)
        }
      } catch (ex: Exception) {
        ex.printStackTrace()
        withContext(Dispatchers.Main + callbackContext()) {
          Log.e("BankManager", "获取 提现方式 失敗!!!")
          onResponseListener.onError(ex.toErrorOutput())
        }
      }
    }
  )

  val uwTypeOutput get() = mGetUwTypeOutput
  val virtualCurrencyList get() = mVirtualCurrencyList
  val virtualCurrencyMap get() = mVirtualCurrencyMap
  val uwTypeMap get() = mLimitMap
  val alreadyAddMap get() = mAlreadyAddHashMap

  fun setAlreadyAddData(rows: List<UserUwListOutput.BankList>?) {
    // Null input keeps the earlier counts.
    if (rows == null) return

    var bankCardCount = 0
    var cryptoCount = 0
    var ewalletCount = 0
    var c2CWalletCount = 0

    // All four keys are always written, with 0 for absent types, and other types are ignored; rows
    // bankCard, bankCard, crypto give 2, 1, 0, 0.
    mAlreadyAddHashMap = HashMap()

    rows.forEach {
      when (it.uwType) {
        TYPE_BANK -> bankCardCount++
        TYPE_CRYPTO -> cryptoCount++
        TYPE_EWALLET -> ewalletCount++
        TYPE_C2CWALLET -> c2CWalletCount++
      }
    }

    mAlreadyAddHashMap?.put(TYPE_BANK, bankCardCount)
    mAlreadyAddHashMap?.put(TYPE_CRYPTO, cryptoCount)
    mAlreadyAddHashMap?.put(TYPE_EWALLET, ewalletCount)
    mAlreadyAddHashMap?.put(TYPE_C2CWALLET, c2CWalletCount)
  }

  interface OnGetCurrencyListener {
    fun onSuccess(currency: String?)
  }

  interface OnResponseListener {
    fun onResult(response: UwTypeOutput?)
    fun onError(error: ErrorOutput?)
  }
}
